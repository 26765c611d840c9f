/*
 * Implements NetWorkRequest as a singleton that makes blocking HttpURLConnection GET and POST
 * calls and exposes them as suspend functions. Both request methods encode the parameter map
 * through buildQuery, placing it in the URL for GET or in the body for POST. A 200 response body
 * is read as UTF-8 text through readStream. The blocking work runs directly inside the
 * suspendCancellableCoroutine block, so it occupies whatever thread the caller's coroutine is on.
 * Any other status resumes the caller with HttpResponseException holding the code, and any thrown
 * exception is passed on to the caller.
 */
package app.core

import com.veldatia.common.net.network.HttpResponseException
import com.veldatia.common.net.network.i.NetWorkRequest
import kotlinx.coroutines.suspendCancellableCoroutine

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object HttpNetWorkClient : NetWorkRequest {

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes as
     * UTF-8. Any exception yields null, so the caller receives a null result instead of an error.
     */
    private fun readStream(inputStream: InputStream): String? {
        return try {
            val bout = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var len = 0
            while (inputStream.read(buffer).also { len = it } != -1) {
                bout.write(buffer, 0, len)
            }
            bout.close()
            inputStream.close()
            String(bout.toByteArray(), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Joins entries as key=value separated by &, and only values are form-encoded in UTF-8. For
     * example, a mapped to "x y" gives a=x+y. A null or empty map yields an empty builder.
     */
    private fun buildQuery(params: Map<String, String>?): StringBuilder {
        val query = StringBuilder()
        if (params != null && params.isNotEmpty()) {
            var i = 0
            for (key in params.keys) {
                if (i > 0) {
                    query.append("&")
                }
                query.append(String.format("%s=%s", key, URLEncoder.encode(params[key], "utf-8")))
                i++
            }
        }
        return query
    }

    override suspend fun sendGetRequest(url: String, params: Map<String, String>): String? =
        suspendCancellableCoroutine { continuation ->
            try {
                val resultBuilder = buildQuery(params).toString()
                var httpUrl: URL
                httpUrl = if (url.indexOf("?") == -1) {
                    URL("$url?$resultBuilder")
                } else {
                    URL("$url&$resultBuilder")
                }
                val urlConnection = httpUrl.openConnection() as HttpURLConnection
                urlConnection.connectTimeout = 5000
                urlConnection.readTimeout = 5000
                urlConnection.useCaches = true
                urlConnection.requestMethod = "GET"
                urlConnection.addRequestProperty("Connection", "Keep-Alive")
                urlConnection.connect()
                // Only 200 counts as success; any other code, including other 2xx codes, resumes
                // with HttpResponseException.
                val code = urlConnection.responseCode
                if (code == HttpURLConnection.HTTP_OK) {
                    val inputStream = urlConnection.inputStream
                    continuation.resume(readStream(inputStream))
                } else {
                    continuation.resumeWithException(HttpResponseException(urlConnection.responseCode, "网络错误"))
                }
                urlConnection.disconnect()
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }

    override suspend fun sendPostRequest(url: String, params: Map<String, String>): String? =
        suspendCancellableCoroutine { continuation ->
            try {
                val data = buildQuery(params).toString().toByteArray(Charsets.UTF_8)
                val urlConnection = URL(url).openConnection() as HttpURLConnection
                urlConnection.connectTimeout = 5000
                urlConnection.readTimeout = 5000
                // doOutput has to be set before connect so that the body stream can be written.
                urlConnection.doOutput = true
                urlConnection.doInput = true
                urlConnection.useCaches = false
                urlConnection.requestMethod = "POST"
                urlConnection.instanceFollowRedirects = true
                urlConnection.connect()
                val outputStream = DataOutputStream(urlConnection.outputStream)
                outputStream.write(data)
                outputStream.flush()
                // The body is fully written and closed before responseCode is read, since reading
                // the code completes the exchange.
                outputStream.close()
                val code = urlConnection.responseCode
                if (code == HttpURLConnection.HTTP_OK) {
                    val inputStream = urlConnection.inputStream
                    continuation.resume(readStream(inputStream))
                } else {
                    continuation.resumeWithException(HttpResponseException(urlConnection.responseCode, "网络错误"))
                }
                urlConnection.disconnect()
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
}
