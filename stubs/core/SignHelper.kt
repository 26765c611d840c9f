// Stand-in for the account SDK's request signing (core.SignHelper): adds "sign", the MD5 of the
// parameters sorted by name plus the app's net secret.
package core

import java.security.MessageDigest

object SignHelper {
    @JvmStatic
    fun sign(params: Map<String, String>?): MutableMap<String, String> {
        val signed = params.orEmpty().toSortedMap()
        val text = signed.entries.joinToString("&") { "${it.key}=${it.value}" } + (UserCenterConfig.netSecret ?: "")
        val md5 = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        signed["sign"] = md5.joinToString("") { "%02x".format(it) }
        return signed
    }
}
