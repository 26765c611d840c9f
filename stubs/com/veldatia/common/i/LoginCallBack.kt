// Stand-in for the account SDK (com.veldatia.common): told of every change of the signed-in user.
package com.veldatia.common.i

import com.veldatia.common.model.User

interface LoginCallBack {
    fun onUserDataChanged(user: User?)
}
