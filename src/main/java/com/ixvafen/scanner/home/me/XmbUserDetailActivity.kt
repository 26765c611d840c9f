/*
 * Shows the logged-in user's account screen: avatar, display name and the bind state of the
 * weChatInfo and mobileInfo accounts, with buttons to bind a missing account or log out. onCreate
 * registers this activity for login and bind callbacks before the login check, and onDestroy
 * removes them. If no user is logged in, onCreate finishes at once; otherwise it wires the back
 * and logout clicks and fills the views through updateUserInfo. updateUserInfo runs again from
 * onUserDataChanged whenever account data changes. It also sets loginType, which every trackEvent
 * call sends along with the current VIP flag.
 */
package com.ixvafen.scanner.home.me

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IVipService
import com.veldatia.UserAccountManager
import com.veldatia.common.i.BindCallback
import com.veldatia.common.i.LoginCallBack
import com.veldatia.common.model.User
import app.core.Analytics
import app.core.BaseActivity
import app.core.DialogUtils
import app.core.EventName
import app.core.PageName

class XmbUserDetailActivity : BaseActivity(), LoginCallBack, BindCallback {

    /**
     * Empty until updateUserInfo runs, and stays empty when neither account is bound.
     */
    private var loginType = ""
    /**
     * Resolved through the ARouter path on first use; the cast throws if the route yields null or
     * another type.
     */
    val vipService by lazy { ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService }

    override fun getPageName(): String {
        return PageName.USER_DETAIL.value
    }

    override fun getEventName(): String {
        return EventName.USER_DETAIL_EVENT.value
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    /**
     * Only the confirming button runs logout; the second listener is passed as null.
     */
    fun showLogoutDialog() {
        trackEvent("show", "logout_pop")
        DialogUtils.showConfirmDialog(this, getString(R.string.logout_confirm_tip), DialogInterface.OnClickListener{ _, _ ->
            logout()
        }, null)
    }

    private fun onWechatBindClick(view: View) {
        trackEvent("click", "Wechat")
        UserAccountManager.bindWx()
    }

    private fun onPhoneBindClick(view: View) {
        trackEvent("click", "phone")
        UserAccountManager.bindPhone()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * VIP users must confirm before logging out, while everyone else is logged out on the first
     * tap.
     */
    private fun onLogoutButtonClick(view: View) {
        if (vipService.isVip()) {
            showLogoutDialog()
        } else {
            logout()
        }
    }

    /**
     * Each call gets a fresh map unless the caller passes one; the vip and logon_type keys
     * overwrite any entries with the same names.
     */
    fun trackEvent(action: String? = null, target: String? = null, map: MutableMap<String, String> = mutableMapOf()) {
        map["vip"] = vipService.isVip().toString()
        map["logon_type"] = loginType
        Analytics.onEvent(EventName.USER_DETAIL_EVENT.value, getPageName(), getSource(),
            action, target, map)
    }

    /**
     * Both analytics events are sent before the account logout and finish.
     */
    fun logout() {
        trackEvent("click", "logout")
        Analytics.onEvent(getEventName(), getPageName(), getSource(),
            "longoff", params = mutableMapOf("vip" to vipService.isVip().toString()))
        Analytics.onLogout()
        UserAccountManager.logout()
        finish()
    }

    /**
     * A null user leaves every view as it was. An account counts as bound only when its unionid or
     * mobile is non-empty; when both are bound, loginType is logon_wx.
     */
    fun updateUserInfo(userInfo: User?) {
        val ivHeader = findViewById<ImageView> (R.id.iv_avatar)
        if (userInfo != null) {
            val wechatBound = userInfo.weChatInfo != null && !TextUtils.isEmpty(userInfo.weChatInfo?.unionid)
            val phoneBound = userInfo.mobileInfo != null && !TextUtils.isEmpty(userInfo.mobileInfo?.mobile)
            loginType = if (wechatBound) {
                "logon_wx"
            } else if (phoneBound) {
                "logon_iph"
            } else {
                ""
            }
            val tvBindWechat = findViewById<TextView> (R.id.tv_wechat_bind)

            // The views persist across calls, so a change from unbound to bound must clear the old
            // listener and drawables, or tapping would start binding again.
            if (!wechatBound) {
                tvBindWechat.text = "未绑定"
                tvBindWechat.setOnClickListener {
                    onWechatBindClick(it)
                }
            } else {
                tvBindWechat.text = "已绑定"
                tvBindWechat.setCompoundDrawables(null, null, null, null)
                tvBindWechat.setOnClickListener(null)
            }
            val tvBindPhone = findViewById<TextView> (R.id.tv_phone_bind)
            if (!phoneBound) {
                tvBindPhone.text = "未绑定"
                tvBindPhone.setOnClickListener {
                    onPhoneBindClick(it)
                }
            } else {
                tvBindPhone.text = "已绑定"
                tvBindPhone.setCompoundDrawables(null, null, null, null)
                tvBindPhone.setOnClickListener(null)
            }
            // The code falls back to avatars only when headImageUrl is null, so an empty
            // headImageUrl loads nothing; with no image to load, the previous avatar stays.
            val header = userInfo.weChatInfo?.headImageUrl ?: userInfo.avatars
            if (!TextUtils.isEmpty(header)) {
                Glide.with(this)
                    .load(header)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(ivHeader)
            }
            val userName = findViewById<TextView> (R.id.tv_user_name)
            // The name is chosen in order: the nickname, then the masked mobile number, then a
            // fixed label.
            if (!TextUtils.isEmpty(userInfo.nickName)) {
                userName.text = userInfo.nickName
            } else {
                if (!TextUtils.isEmpty(userInfo.mobileInfo?.mobile)) {
                    // An 11-digit number such as 12345678901 shows as 用户8901; a number of 7
                    // characters or fewer shows no digits.
                    userName.text = "用户${userInfo.mobileInfo?.mobile?.drop(7)}"
                } else {
                    userName.text = "游客"
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume. After the first onCreate, loginType has already been set by
        // updateUserInfo.
        trackEvent("show")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_detail)
        UserAccountManager.addLoginCallBack(this)
        UserAccountManager.addBindCallback(this)
        if (!UserAccountManager.isLogin()) {
            finish()
            return
        }
        findViewById<ImageView> (R.id.iv_back).setOnClickListener {
            onBackClick(it)
        }
        findViewById<TextView> (R.id.tv_logout).setOnClickListener {
            onLogoutButtonClick(it)
        }
        updateUserInfo(UserAccountManager.getUser())
    }

    override fun onDestroy() {
        super.onDestroy()
        UserAccountManager.removeCallBack(this)
        UserAccountManager.removeBindCallback(this)
    }

    override fun onUserDataChanged(userInfo: User?) {
        // Called back on data changes, so a successful bind shows up through this path, not
        // through onBindCallback.
        updateUserInfo(userInfo)
    }

    override fun onBindCallback(type: Int, result: Boolean) {
        // Only logs the outcome as attr success or fail; the view is not refreshed here.
        trackEvent("return", "bind_res", mutableMapOf("attr" to if (result) "success" else "fail"))
    }
}
