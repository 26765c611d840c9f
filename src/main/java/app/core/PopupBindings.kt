/*
 * Declares three data-binding classes over popup roots that are already inflated. Each passes zero
 * local fields and binds nothing, so it only holds its root view.
 */
package app.core

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/** Bindings of the popup layouts (com.ixvafen.pop's mapper); the layouts have no variables. */
class ActivityPopupBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    /**
     * There are no variables, so a rebind leaves the views as they were inflated.
     */
    override fun executeBindings() {}
}

class LayoutPopupBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    override fun executeBindings() {}
}

class LayoutPopupBigBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    override fun executeBindings() {}
}
