/*
 * Binds the general settings list to three variables. Each setter reruns executeBindings, which
 * hands the list, the current activity and the view model's items to BindingAdapters.
 */
package app.core

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.ixvafen.scanner.floatwindow.general.GeneralActivity
import com.ixvafen.scanner.floatwindow.general.GeneralViewModel

/** Binding of activity_general (variables activity, viewModel, adapter): the settings list (BindingAdapters). */
class ActivityGeneralBinding(bindingComponent: Any?, root: View) : ViewDataBinding(bindingComponent, root, 0) {
    val recyclerView: RecyclerView = root.findViewById(R.id.general_list)
    private var activity: GeneralActivity? = null
    private var viewModel: GeneralViewModel? = null
    private var adapter: GeneralAdapter? = null

    fun setActivity(activity: GeneralActivity) {
        this.activity = activity
        executeBindings()
    }

    fun setViewModel(viewModel: GeneralViewModel) {
        this.viewModel = viewModel
        executeBindings()
    }

    fun setAdapter(adapter: GeneralAdapter) {
        this.adapter = adapter
        executeBindings()
    }

    override fun executeBindings() {
        // A layout manager is created only when a new adapter is attached, so rebinding with the
        // same adapter keeps the list's layout state.
        if (adapter != null && recyclerView.adapter !== adapter) {
            recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(root.context)
            recyclerView.adapter = adapter
        }
        BindingAdapters.setAdapterListener(recyclerView, activity)
        // A null view model passes null items on to BindingAdapters.
        BindingAdapters.updateRecyclerView(recyclerView, viewModel?.items)
    }
}
