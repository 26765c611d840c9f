// Stand-in for the account SDK (com.veldatia.common): the app supplies the common parameters
// (channel, version...) sent with every account request to the given path.
package com.veldatia.common.net.network.i

fun interface CommonRequestParamDeal {
    fun appendCommonParam(path: String): MutableMap<String, String>?
}
