/*
 * Declares the floating-window switches and shown state, plus a dialog that reports confirm,
 * cancel and dismiss through three separate callbacks.
 */
package com.ixvafen.scanner.router.interfaces

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/** Floating-ball settings, route /float_window/FloatWindowService. */
interface IFloatWindowService : IProvider {
    fun setFloatWindowEnabled(enabled: Boolean)
    fun getShowValue(): Boolean
    fun isFloatWindowShown(): Boolean
    fun setShowValue(show: Boolean)
    fun showFloatWindowDialog(activity: Activity, confirmListener: () -> Unit, cancelListener: () -> Unit, dismissListener: () -> Unit)
}
