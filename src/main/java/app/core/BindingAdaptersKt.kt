/*
 * Static helpers, callable from data-binding layouts, that push a listener or a list into a
 * RecyclerView's adapter and show or hide a TextView depending on whether its text is empty.
 */
package app.core

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ixvafen.scanner.floatwindow.general.GeneralItemListener

object BindingAdapters {

    @JvmStatic
    fun setAdapterListener(view: RecyclerView, listener: GeneralItemListener?) {
        // Adapters of any other type are left untouched, so binding a listener before the adapter
        // is set does nothing.
        if (view.adapter is GeneralAdapter) {
            (view.adapter as GeneralAdapter).setListener(listener)
        }
    }

    @JvmStatic
    fun setTextOrHide(view: TextView, s: String?) {
        if (TextUtils.isEmpty(s)) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = s
        }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> updateRecyclerView(view: RecyclerView, list: List<T>?) {
        if (view.adapter is ListAdapter<*, *>) {
            (view.adapter as ListAdapter<T, *>).submitList(list)
        }
    }
}
