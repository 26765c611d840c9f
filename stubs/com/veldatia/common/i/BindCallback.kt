// Stand-in for the account SDK (com.veldatia.common): result of binding a phone or WeChat account.
package com.veldatia.common.i

interface BindCallback {
    fun onBindCallback(type: Int, closeAll: Boolean)
}
