// Stand-in for the stats SDK's HTTP client holder (core.HttpClient): one shared OkHttpClient.
package core

import okhttp3.OkHttpClient

object HttpClient {
    private val client by lazy { OkHttpClient() }

    @JvmStatic
    fun getInstance(): OkHttpClient = client
}
