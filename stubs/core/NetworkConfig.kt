// Stand-in for the account SDK's network setup (core.NetworkConfig): the HTTP client and the common
// parameters the app hands to the SDK.
package core

import com.veldatia.common.net.network.i.CommonRequestParamDeal
import com.veldatia.common.net.network.i.NetWorkRequest

object NetworkConfig {
    private var netClient: NetWorkRequest? = null
    private var paramDeal: CommonRequestParamDeal? = null

    fun setNetClient(client: NetWorkRequest) {
        netClient = client
    }

    fun setParamDeal(deal: CommonRequestParamDeal) {
        paramDeal = deal
    }

    fun request(): NetWorkRequest? = netClient

    fun paramDeal(): CommonRequestParamDeal? = paramDeal

    /** An API path on the account server. */
    fun buildPath(path: String): String = (UserCenterConfig.host ?: "") + path

    fun buildParams(params: Map<String, String>): Map<String, String> = params
}
