package com.ixvafen.scanner.router.interfaces

import com.alibaba.android.arouter.facade.template.IProvider

/** Splash screen, route /splash/SplashService. */
interface ISplashService : IProvider {
    fun startSplash()
    /** The app went to the background from home (home key, back). */
    fun onEnterBackground()
}
