// Stand-in for the account SDK (com.veldatia.common): outcome of a sign-in request.
package com.veldatia.common.i

interface SignCallBack {
    fun success()
    fun fail()
}
