// Stand-in for the account SDK (com.veldatia.common): the HTTP client the app hands to the SDK.
package com.veldatia.common.net.network.i

interface NetWorkRequest {
    suspend fun sendGetRequest(url: String, params: Map<String, String>): String?
    suspend fun sendPostRequest(url: String, params: Map<String, String>): String?
}
