// Stand-in for the account SDK (com.veldatia.common): the context the SDK shows its screens and toasts with.
package com.veldatia.common.utils

import android.content.Context

object ContextUtils {
    private lateinit var pluginContext: Context

    /** The SDK's own context (a plugin's, when loaded as one) and the host app's; here both are the app. */
    @JvmStatic
    fun init(pluginContext: Context, appContext: Context) {
        this.pluginContext = pluginContext.applicationContext ?: appContext
    }

    @JvmStatic
    fun getPluginAppContext(): Context = pluginContext
}
