// Stand-in for the account SDK (com.veldatia.common): a third-party sign-in module ("wx" = WeChat).
package com.veldatia.common.i

interface ManagerCreator {
    fun getTag(): String
    fun bind()
}
