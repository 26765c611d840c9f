/*
 * Returns the activity's default ViewModel factory as a Function0, so the factory is read when
 * invoked, not when this object is built.
 */
package com.ixvafen.scanner.camera.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
