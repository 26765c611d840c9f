package com.ixvafen.scanner.router.interfaces

import com.alibaba.android.arouter.facade.template.IProvider

/** Screenshot listener, route /screen_shot/ScreenShotService. */
interface IScreenShotService : IProvider {
    /** Starts watching for screenshots when the listener is enabled in settings. */
    fun startMonitor()
}
