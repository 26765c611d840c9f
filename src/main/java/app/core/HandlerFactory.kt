/*
 * Builds Handlers for a Looper, asynchronous on request, and wraps an asynchronous main-looper one
 * as a coroutine dispatcher.
 */
package app.core

import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object HandlerFactory {
    /**
     * Null if building or wrapping the main-looper Handler throws.
     */
    val handler: HandlerDispatcher? = runCatching {
        HandlerFactory.createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
    }.getOrNull()

    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async) return Handler(looper)
        // API 28 and later use createAsync through reflection; older releases use the (Looper,
        // Callback, boolean) constructor, or a plain Handler if that constructor is absent.
        return if (Build.VERSION.SDK_INT >= 28) {
            val createAsync = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            createAsync.invoke(null, looper) as Handler
        } else {
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
            } catch (e: NoSuchMethodException) {
                return Handler(looper)
            }
            constructor.newInstance(looper, null, true)
        }
    }
}
