package com.ixvafen.scanner.router.interfaces

import com.alibaba.android.arouter.facade.template.IProvider

/** Marketing popups, route /pop_up/PopupService. */
interface IPopupService : IProvider {
    /** Remembers the function just opened; the popup on screen-on or unlock leads back to it. */
    fun saveLastUseFunction(function: String)
}
