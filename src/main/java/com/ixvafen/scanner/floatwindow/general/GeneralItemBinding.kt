package com.ixvafen.scanner.floatwindow.general

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import app.core.GeneralAdapter
import app.core.R
import com.ixvafen.scanner.floatwindow.general.data.GeneralBean

/**
 * Binding of general_item (variables adapter, holder, item): the title and the switch. The row's
 * tap goes to the adapter; a switch change the user caused (a new value of the row's item) goes to
 * the adapter's checked listener, the first value is shown without it.
 */
class GeneralItemBinding(bindingComponent: Any?, root: View) : ViewDataBinding(bindingComponent, root, 1) {
    val title: TextView = root.findViewById(R.id.general_title)
    val switch: CompoundButton = root.findViewById(R.id.general_switch)
    private var adapter: GeneralAdapter? = null
    private var item: LiveData<GeneralBean>? = null
    private var shown: GeneralBean? = null

    fun setAdapter(adapter: GeneralAdapter) {
        this.adapter = adapter
    }

    fun setHolder(holder: GeneralViewHolder) {
        root.tag = holder
        root.setOnClickListener(adapter)
    }

    fun setItem(item: LiveData<GeneralBean>) {
        this.item?.removeObservers(lifecycleOwner!!)
        this.item = item
        shown = null
        item.observe(lifecycleOwner!!) { executeBindings() }
    }

    override fun executeBindings() {
        val bean = item?.value ?: return
        val changed = shown != null && shown!!.title == bean.title && shown!!.checked != bean.checked
        shown = bean
        title.text = bean.title
        switch.tag = bean
        switch.setOnCheckedChangeListener(if (changed) adapter else null)
        switch.isChecked = bean.checked
        switch.setOnCheckedChangeListener(null)
    }
}
