// Stand-in for the androidx.databinding runtime (not served): the base of the generated binding
// classes. A binding holds its layout's root and views; setting the lifecycle owner re-runs the
// bindings so LiveData values are observed with it.
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {
    private final View mRoot;
    private LifecycleOwner mLifecycleOwner;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
        executePendingBindings();
    }

    public void executePendingBindings() {
        executeBindings();
    }

    /** Applies the current variables to the views. */
    protected abstract void executeBindings();
}
