/*
 * Returns the activity's ViewModelStore as a Function0, fetched on each invoke rather than when
 * this object is built.
 */
package com.ixvafen.scanner.camera.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
