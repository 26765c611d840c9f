/*
 * Holds optional client settings, nullable and defaulting to null, which UserAccountManager.init
 * copies into UserCenterConfig.
 */
package com.veldatia

data class ClientInfo(
    var imei2: String? = null,
    var host: String? = null,
    var license: String? = null,
    var privacy: String? = null,
    var net_key: String? = null,
    var net_secret: String? = null,
    var wx_id: String? = null,
    //界面的主题色
    var theme_color: String? = null,
)
