package com.ixvafen.scanner.popup

import android.content.Context
import app.core.PopupManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixvafen.scanner.router.interfaces.IPopupService

/**
 * Re-engagement popups: each function the user opens is remembered, and when the screen comes on
 * or is unlocked PopupManager shows a popup leading back to it.
 */
@Route(path = "/pop_up/PopupService")
class PopupServiceImpl : IPopupService {

    override fun init(context: Context) {
        PopupManager.registerScreenReceiver()
    }

    /** Remembers the function (a scene id or a FunctionCodes value) the user has just opened. */
    override fun saveLastUseFunction(function: String) {
        PopupManager.saveLastUseFunction(function, false)
    }

    companion object {
        /**
         * Fetches the VIP popups' background pictures from the marketing server. There is no such
         * server, so the popups keep their plain background.
         */
        @JvmStatic
        fun prepare() {
        }
    }
}
