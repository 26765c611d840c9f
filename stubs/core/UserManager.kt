// Stand-in for the account SDK's user manager (core.UserManager): there is no account server, so
// the user is kept on the device, as JSON in the app's preferences. A visitor login makes a local
// visitor; a phone login takes the code as typed; logout and log-off clear the user.
package core

import app.core.SpUtils
import com.google.gson.Gson
import com.veldatia.common.i.BindCallback
import com.veldatia.common.i.LoginCallBack
import com.veldatia.common.model.User
import java.util.UUID
import kotlin.random.Random

object UserManager {

    private const val KEY_USER = "account_user"
    const val BIND_PHONE = 1
    const val BIND_WX = 2

    private var loginCallBack: LoginCallBack? = null
    private var bindCallback: BindCallback? = null

    /** Every change of the user goes to [login]; every bind result to [bind]. */
    @JvmStatic
    fun setCallbacks(login: LoginCallBack, bind: BindCallback) {
        loginCallBack = login
        bindCallback = bind
    }

    @JvmStatic
    fun getUser(): User? =
        SpUtils.getString(KEY_USER, null)?.let { Gson().fromJson(it, User::class.java) }

    @JvmStatic
    fun isUserInfoExist(): Boolean = getUser() != null

    /** A visitor is not logged in. */
    @JvmStatic
    fun isLogin(): Boolean = getUser()?.let { it.type != User.TYPE_VISITOR } ?: false

    @JvmStatic
    fun loginByVisitor() {
        saveUser(User().apply {
            id = newId()
            token = UUID.randomUUID().toString()
            type = User.TYPE_VISITOR
        })
    }

    /** Phone login: the visitor (if any) becomes the phone user, keeping its id. */
    @JvmStatic
    fun loginByPhone(mobile: String) {
        val user = getUser()?.takeIf { it.type == User.TYPE_VISITOR } ?: User().apply { id = newId() }
        user.token = UUID.randomUUID().toString()
        user.type = User.TYPE_PHONE
        user.mobileInfo = User.MobileInfo(mobile)
        saveUser(user)
    }

    @JvmStatic
    fun bindPhone(mobile: String) {
        val user = getUser()
        if (user == null) {
            bindCallback?.onBindCallback(BIND_PHONE, false)
            return
        }
        user.mobileInfo = User.MobileInfo(mobile)
        saveUser(user)
        bindCallback?.onBindCallback(BIND_PHONE, true)
    }

    /** WeChat cannot be reached from this build: the bind fails. */
    @JvmStatic
    fun bindFailed(type: Int) {
        bindCallback?.onBindCallback(type, false)
    }

    @JvmStatic
    fun saveUser(user: User) {
        SpUtils.putString(KEY_USER, Gson().toJson(user))
        loginCallBack?.onUserDataChanged(user)
    }

    @JvmStatic
    fun logout() {
        SpUtils.putString(KEY_USER, null)
        loginCallBack?.onUserDataChanged(null)
    }

    /** Cancelling the account deletes it; with no server that is the local copy. */
    @JvmStatic
    fun logOff() = logout()

    private fun newId(): Long = Random.nextLong(1, Long.MAX_VALUE)
}
