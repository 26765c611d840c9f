/*
 * Shows a RecyclerView list of rows, each backed by a LiveData holding a GeneralBean, using
 * data-bound item layouts. Each new binding receives this adapter, its own holder and the
 * lifecycle owner, so binding expressions can observe the LiveData and use the adapter as their
 * click and check-change handler. The adapter then turns those events into calls on the optional
 * GeneralItemListener. Each row's view type comes from the bean's current viewType.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ixvafen.scanner.floatwindow.general.GeneralItemBinding
import com.ixvafen.scanner.floatwindow.general.GeneralItemListener
import com.ixvafen.scanner.floatwindow.general.GeneralViewHolder
import com.ixvafen.scanner.floatwindow.general.data.GeneralBean

class GeneralAdapter(@JvmField val lifecycleOwner: LifecycleOwner, diffCallback: DiffUtil.ItemCallback<LiveData<GeneralBean>>) :
    ListAdapter<LiveData<GeneralBean>, GeneralViewHolder>(diffCallback), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * When null, row clicks and check changes are received but dropped.
     */
    @JvmField
    var listener: GeneralItemListener? = null


    override fun onBindViewHolder(holder: GeneralViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeneralViewHolder {
        val binding: GeneralItemBinding = DataBindingUtil.inflate<GeneralItemBinding>(
            LayoutInflater.from(parent.context),
            R.layout.general_item,
            parent,
            false
        )
        // The adapter is also the click and check-change listener, so the binding can route row
        // events back here.
        binding.setAdapter(this)
        // Data binding only observes LiveData in its expressions while a lifecycle owner is set,
        // so rows would not refresh without it.
        binding.lifecycleOwner = lifecycleOwner
        val holder = GeneralViewHolder(binding)
        binding.setHolder(holder)
        return holder
    }

    fun setListener(listener: GeneralItemListener?) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        // A row whose LiveData has no value yet gets the default type from super, which is 0.
        return getItem(position).value?.viewType ?: super.getItemViewType(position)
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // Only buttons tagged with a GeneralBean are forwarded; any other tag, or none, is
        // ignored.
        if (button?.tag is GeneralBean) {
            listener?.onItemCheckedChanged(button, button.tag as GeneralBean, isChecked)
        }
    }

    override fun onClick(view: View?) {
        if (view == null)
            return
        // Requires the clicked view's tag to be its GeneralViewHolder; any other tag fails this
        // cast.
        val holder = view.tag as GeneralViewHolder
        // A row being removed, or not yet laid out after a change, has no position.
        if (holder.adapterPosition == RecyclerView.NO_POSITION) return
        // A row whose LiveData has no value yet is not reported.
        val bean = getItem(holder.adapterPosition).value ?: return
        listener?.onItemClick(bean)
    }
}
