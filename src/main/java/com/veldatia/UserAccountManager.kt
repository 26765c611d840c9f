/*
 * Configures the user-center module and fronts its login, logout, account-removal and binding
 * actions. init must run first: it copies the ClientInfo fields into UserCenterConfig, registers
 * this object's two internal callbacks with UserManager, and sets the network client and the
 * parameter handler. The internal callbacks pass each event on, on the main dispatcher, to the
 * listeners registered through addLoginCallBack and addBindCallback. The other methods read login
 * and binding state from UserManager and show a short toast instead of going on when a
 * precondition fails.
 */
package com.veldatia

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.veldatia.common.i.BindCallback
import com.veldatia.common.i.IStat
import com.veldatia.common.i.LoginCallBack
import com.veldatia.common.i.ManagerCreator
import com.veldatia.common.model.User
import com.veldatia.common.net.network.i.CommonRequestParamDeal
import com.veldatia.common.utils.ContextUtils
import com.veldatia.phonesign.activity.LoginActivity
import app.core.HttpNetWorkClient
import core.NetworkConfig
import core.StatManager
import app.core.ToastUtils
import core.UserCenterConfig
import core.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object UserAccountManager {

    /**
     * 初始化方法
     * @param context Context
     * @param clientInfo 客户端配置信息
     * @param paramDealCommon 请求参数和请求URL拼装配置
     */
    @JvmStatic
    fun init(context: Context, clientInfo: ClientInfo, paramDealCommon: CommonRequestParamDeal) {
        // This runs before the config assignments; showToast, login and bindPhone later take their
        // context from ContextUtils.
        ContextUtils.init(context, context)
        UserCenterConfig.privacy = clientInfo.privacy
        UserCenterConfig.host = clientInfo.host
        UserCenterConfig.license = clientInfo.license
        UserCenterConfig.initThemeColor(clientInfo.theme_color)
        UserCenterConfig.netKey = clientInfo.net_key
        UserCenterConfig.netSecret = clientInfo.net_secret
        UserCenterConfig.wxId = clientInfo.wx_id
        UserCenterConfig.imei2 = clientInfo.imei2
        UserCenterConfig.initWxLogin(clientInfo.wx_id)
        UserManager.setCallbacks(loginCallBack, bindCallback)
        NetworkConfig.apply {
            setNetClient(HttpNetWorkClient)
            setParamDeal(paramDealCommon)
        }
    }


    /**
     * The contains check keeps a listener from being added twice; removing an absent or null
     * listener changes nothing.
     */
    internal val mLoginCallBacks: MutableList<LoginCallBack> = ArrayList()
    fun addLoginCallBack(loginCallBack: LoginCallBack) {
        if (!mLoginCallBacks.contains(loginCallBack)) {
            mLoginCallBacks.add(loginCallBack)
        }
    }

    fun removeCallBack(back: LoginCallBack?) {
        mLoginCallBacks.remove(back)
    }

    private val loginCallBack: LoginCallBack = object : LoginCallBack {
        override fun onUserDataChanged(user: User?) {
            CoroutineScope(Dispatchers.Main).launch {
                // The toList snapshot is taken when the coroutine runs, so a listener that removes
                // itself during the loop does not disturb iteration.
                for (back in mLoginCallBacks.toList()) {
                    back.onUserDataChanged(user)
                }
            }
        }
    }

    /**
     * 设置统计上报的实现
     */
    @JvmStatic
    fun setStatImpl(impl: IStat) {
        StatManager.setImpl(impl)
    }

    internal val mBindCallBacks: MutableList<BindCallback> = ArrayList()

    fun addBindCallback(callback: BindCallback) {
        if (!mBindCallBacks.contains(callback)) {
            mBindCallBacks.add(callback)
        }
    }

    fun removeBindCallback(callback: BindCallback) {
        mBindCallBacks.remove(callback)
    }

    private val bindCallback = object : BindCallback {
        override fun onBindCallback(type: Int, closeAll: Boolean) {
            CoroutineScope(Dispatchers.Main).launch {
                // Iterates a copy for the same reason as the login fan-out, so bind listeners can
                // unregister while being notified.
                for (callback in mBindCallBacks.toList()) {
                    callback.onBindCallback(type, closeAll)
                }
            }
        }
    }


    /**
     * 退出登录
     */
    fun logout() {
        UserManager.logout()
    }

    /**
     * 注销当前用户，未登录时给出提示
     */
    fun logOff() {
        // This checks getUser rather than isLogin; with a null user only the toast appears and
        // UserManager.logOff is not called.
        val user = getUser()
        if (user == null) {
            showToast("您还没有登录")
            return
        }
        UserManager.logOff()
    }

    /**
     * 是否登录
     */
    fun isLogin(): Boolean {
        return UserManager.isLogin()
    }

    /**
     * 调起登录页面
     */
    fun login() {
        LoginActivity.start(ContextUtils.getPluginAppContext())
    }

    /**
     * 以游客身份登录
     */
    fun loginByVisitor() {
        UserManager.loginByVisitor()
    }

    /**
     * 获取用户信息
     */
    fun getUser(): User? {
        return UserManager.getUser()
    }

    /**
     * 用户信息是否存在
     */
    fun isUserInfoExist(): Boolean {
        return UserManager.isUserInfoExist()
    }


    /**
     * 绑定手机号
     */
    fun bindPhone() {
        // The checks run in order: not logged in, then a phone already bound (non-null
        // mobileInfo); only when both pass does the bind screen open.
        if (!isLogin()) {
            showToast("您还没有登录")
            return
        }
        val user = getUser()
        if (user?.mobileInfo != null) {
            showToast("您已经绑定了手机号")
            return
        }
        val intent = Intent(ContextUtils.getPluginAppContext(), LoginActivity::class.java)
        // This start is marked with the BIND extra set to 1, unlike login(), which goes through
        // LoginActivity.start.
        intent.putExtra("BIND", 1)
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ContextUtils.getPluginAppContext().startActivity(intent)
    }

    /**
     * 绑定微信
     */
    fun bindWx() {
        // The configuration check runs before the login check, so without a creator tagged "wx"
        // the "not configured" toast appears even when logged out.
        val creator: ManagerCreator? = UserCenterConfig.getManagerCreators().firstOrNull { it.getTag() == "wx" }
        if (creator == null) {
            showToast("微信登录未配置")
            return
        }
        if (!isLogin()) {
            showToast("您还没有登录")
            return
        }
        val user = getUser()
        if (user?.weChatInfo != null) {
            showToast("您已经绑定了微信")
            return
        }
        // The bind flow itself is left to the matched creator.
        creator.bind()
    }

    private fun showToast(content: String) {
        ToastUtils.show(ContextUtils.getPluginAppContext(), content, Toast.LENGTH_SHORT)
    }

}
