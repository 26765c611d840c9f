/*
 * Builds one OkHttp client lazily on first use, with 10-second connect and read timeouts, and
 * returns that same client to every caller.
 */
package app.core

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The app's one HTTP client. */
object HttpHelper {
    private val client by lazy {
        OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()
    }

    @JvmStatic
    fun getDefaultHttpClient(): OkHttpClient = client
}
