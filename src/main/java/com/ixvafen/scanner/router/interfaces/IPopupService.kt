package com.ixvafen.scanner.router.interfaces

import com.alibaba.android.arouter.facade.template.IProvider

/** Marketing popups, route /pop_up/PopupService. */
interface IPopupService : IProvider {
    /** Shows the popup configured for a scene/page, if any. */
    fun showPopup(scene: String)
}
