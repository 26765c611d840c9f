/*
 * Shows a personal page: a list of menu entries, the user's avatar and name, and a VIP banner.
 * onViewCreated binds the views, registers the fragment as a login callback with
 * UserAccountManager and observes VIP status from the routed VIP service, so user changes flow
 * into updateUserInfo and VIP changes into updateVipView. Header clicks open the user detail
 * screen or start login, while banner and list clicks open purchase, web, settings and other
 * screens. All views are lateinit, so every callback depends on onViewCreated having bound them
 * first.
 */
package app.core

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ixvafen.scanner.home.me.SettingsActivity
import com.ixvafen.scanner.home.me.XmbUserDetailActivity
import com.ixvafen.scanner.router.interfaces.IVipService
import com.ixvafen.scanner.router.interfaces.IWebViewService
import com.veldatia.UserAccountManager
import com.veldatia.common.i.LoginCallBack
import com.veldatia.common.model.User

class MeFragment: BaseFragment(), LoginCallBack, View.OnClickListener, MeAdapter.Listener  {
    private lateinit var listView: ListView
    private lateinit var loginTextView: TextView
    private lateinit var nameTextView: TextView
    private lateinit var headImageView: ImageView
    private lateinit var loginArrowImageView: ImageView
    private lateinit var meAdapter: MeAdapter
    private lateinit var vipLogoView: ImageView
    private lateinit var vipNameView: TextView
    private lateinit var vipEnterView: ImageView
    private lateinit var vipTipsView: TextView

    /**
     * Resolved through ARouter on first access, which here is the observe call in onViewCreated;
     * the cast throws if the route yields something that is not an IVipService.
     */
    private val vipService: IVipService by lazy {
        ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
    }

    override fun onResume() {
        super.onResume()
        // Fires on every resume, so returning from any screen opened here counts as another show
        // event.
        Analytics.trackEvent("_ksm_me", getPageName(), "show", "")
    }

    override fun getPageName(): String {
        return PageName.PERSONAL.value
    }

    /**
     * Views are looked up before the listeners are registered and before updateUserInfo runs,
     * because both callbacks write to these lateinit fields. Observing with viewLifecycleOwner
     * ties the VIP updates to the view's lifetime rather than the fragment's.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        StatusBarUtil.adjust(view)
        listView = view.findViewById(R.id.home_me_listview)
        meAdapter = MeAdapter(context!!, getMeItems())
        listView.adapter = meAdapter
        loginTextView = view.findViewById(R.id.home_me_login_click)
        loginTextView.setOnClickListener(this)
        nameTextView = view.findViewById(R.id.home_me_nickname)
        nameTextView.setOnClickListener(this)
        headImageView = view.findViewById(R.id.home_me_icon)
        headImageView.setOnClickListener(this)
        loginArrowImageView = view.findViewById(R.id.home_me_login_arrows)
        loginArrowImageView.setOnClickListener(this)
        meAdapter.setListener(this)
        vipEnterView = view.findViewById(R.id.home_me_vip)
        vipEnterView.setOnClickListener(this)
        vipTipsView = view.findViewById(R.id.home_vip_discount_tips)
        vipTipsView.setOnClickListener(this)
        vipLogoView = view.findViewById(R.id.home_me_vip_logo)
        vipNameView = view.findViewById(R.id.home_me_vip_name)
        UserAccountManager.addLoginCallBack(this)
        vipService.observeVipStatus().observe(viewLifecycleOwner, ::onVipStateChanged)

        updateUserInfo(UserAccountManager.getUser())
    }

    /**
     * Builds a new list on each call; onItemClick calls this again and indexes it by position, so
     * this order must match what the adapter was given.
     */
    private fun getMeItems(): List<MeItem> {
        return listOf(
            MeItem(R.drawable.ic_me_vip, R.string.me_vip, R.drawable.ic_me_vip_tag, R.drawable.ic_me_vip_tag_active),
            MeItem(R.drawable.ic_me_course, R.string.me_course, -1),
            MeItem(R.drawable.ic_me_feedback, R.string.me_feedback, -1),
            MeItem(R.drawable.ic_me_settings, R.string.me_settings, -1),
            MeItem(R.drawable.ic_me_float_ball, R.string.me_float_ball, -1),
            MeItem(R.drawable.ic_me_screenshot, R.string.me_screenshot, -1)
        )
    }

    /**
     * Fills the header from the given user, or from guest defaults when it is null. The avatar
     * prefers the WeChat head image URL and falls back to getAvatars only when that URL is null,
     * so an empty WeChat URL falls through to the default drawable instead. The name prefers the
     * nickname, then the mobile-derived label, then the fixed guest text.
     */
    private fun updateUserInfo(user: User?) {
        // Logged on every call, including the guest case, before any branching.
        Analytics.trackEvent("_ksm_me", getPageName(), "logon", "Personal")
        if (user == null) {
            nameTextView.text = "游客"
            loginTextView.visibility = View.VISIBLE
            Glide.with(AppContext.get()).load(R.drawable.ic_default_avatar)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(headImageView)
        } else {
            val info =  user.getWeChatInfo()
            var url = info?.getHeadImageUrl()
            if (url == null) {
                url = user.getAvatars()
            }
            if (!TextUtils.isEmpty(url)) {
                Glide.with(AppContext.get()).load(url)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(headImageView)
            } else {
                Glide.with(AppContext.get()).load(R.drawable.ic_default_avatar)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(headImageView)
            }
            if (!TextUtils.isEmpty(user.getNickName())) {
                nameTextView.text = user.getNickName()
            } else {
                val phone = user.getMobileInfo()?.getMobile()
                if (!TextUtils.isEmpty(phone)) {
                    // Shows the mobile number from index 7 onward, so an 11-digit number such as
                    // 13812345678 becomes "用户5678"; a shorter one shows no digits.
                    nameTextView.text = "用户" + phone!!.drop(7)
                } else {
                    nameTextView.text = "游客"
                }
            }
            // The login prompt stays visible only when getType() returns 2; any other type hides
            // it.
            if (user.getType() == 2) {
                loginTextView.visibility = View.VISIBLE
            } else {
                loginTextView.visibility = View.GONE
            }

            // WeChat is checked first, so a user with both WeChat and mobile info is logged only
            // as a WeChat login.
            if (user.getWeChatInfo() != null) {
                Analytics.trackDetailed("_ksm_me", PageName.PERSONAL.value, action = "logon_wx")
            } else if (user.getMobileInfo() != null) {
                Analytics.trackDetailed("_ksm_me", PageName.PERSONAL.value, action = "logon_iph")
            }
        }
    }

    // Highlights every character except the first six and the last two.
    private fun buildColoredTips(context: Context, tips: String): SpannableString {
        val string = SpannableString(tips)
        for (index in 0 until tips.length) {
            // For a 10-character tip, indices 0–5 and 8–9 get the normal color and only 6–7 are
            // highlighted; a tip of eight characters or fewer has no highlighted part.
            if (index < 6 || index >= tips.length - 2) {
                string.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(AppContext.get(), R.color.vip_tips_normal)),
                    index,
                    index + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            } else {
                string.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(AppContext.get(), R.color.vip_tips_highlight)),
                    index,
                    index + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        return string
    }

    /**
     * Shown only to a guest who already holds a VIP purchase, before login starts; confirming runs
     * onVipTipConfirmed.
     */
    private fun showVipTipDialog() {
        val dialog = CommonDialog(activity!!)
        dialog.setTitle("温馨提示")
        dialog.setMessage("您在游客状态下购买了VIP,\n登录后,VIP会员将跟登录的账号绑定。(若登录账号已有会员,绑定后会延长会员期限)")
        dialog.setPositiveButton("知道了", ::onVipTipConfirmed)
        dialog.show()
    }

    /**
     * Dismisses the dialog, then starts the same login flow that onClick runs for guests without
     * VIP.
     */
    private fun onVipTipConfirmed(di: DialogInterface?, code : Int) {
        di?.dismiss()
        UserAccountManager.login()
    }

    /**
     * Toggles the VIP badge and banner and refreshes the list adapter so its rows can redraw for
     * the new state.
     */
    private fun updateVipView(isVip: Boolean) {
        if (isVip) {
            vipNameView.visibility = View.VISIBLE
            vipLogoView.visibility = View.VISIBLE
            vipEnterView.setImageResource(R.drawable.ic_me_vip_enter_member)
            meAdapter.notifyDataSetChanged()
            // This default member tip is kept only when getVipDay() is above 14; the branches
            // below replace both the image and the text.
            vipTipsView.setText(R.string.vip_member_tips)
            // A value of 0 uses the fixed vip0 tip; any value up to 14 is formatted into vip1, so
            // with 5 days the tip is built from vip1_enter_tips with 5. Each tip is colored by
            // buildColoredTips, and the text is left unchanged when the fragment has no context.
            if (vipService.getVipDay() == 0) {
                vipEnterView.setImageResource(R.drawable.ic_me_vip_enter_discount)
                vipTipsView.text = context?.let { buildColoredTips(it, getString(R.string.vip0_enter_tips)) }
            } else if (vipService.getVipDay() <= 14) {
                vipEnterView.setImageResource(R.drawable.ic_me_vip_enter_discount)
                vipTipsView.text = context?.let { buildColoredTips(it, getString(R.string.vip1_enter_tips, vipService.getVipDay())) }
            }
        } else {
            vipNameView.visibility = View.GONE
            vipLogoView.visibility = View.GONE
            vipEnterView.setImageResource(R.drawable.ic_me_vip_enter)
            meAdapter.notifyDataSetChanged()
            vipTipsView.setText(R.string.vip_discount_tips)
        }
    }

    private fun onVipStateChanged(isVip: Boolean) {
        updateVipView(isVip)
    }

    override fun onItemClick(position: Int) {
        // Matches the clicked entry by comparing its id with the title string resources used in
        // getMeItems.
        val id = getMeItems()[position].id
        if (id == R.string.me_vip) {
            Analytics.trackDetailed("_ksm_me", getPageName(), action = "click", label = "vip", extra = VipTrackParams.get())
            vipService.openVipPurchase(context!!, "me_vip")
        } else if (id == R.string.me_course) {
            Analytics.trackEvent("_ksm_me", getPageName(), "click", "course")
            ARouter.getInstance().build("/webview/SimpleWebViewActivity")
                .withString("title", getString(R.string.me_course))
                .withString("url", "http://scanner.example/html/scanner/usage.html")
                .navigation(context)
        } else if (id == R.string.me_feedback) {
            Analytics.trackEvent("_ksm_me", getPageName(), "click", "feedback")
            // The feedback service is looked up through ARouter on each click rather than cached
            // like vipService.
            val feedbackService =  ARouter.getInstance().build("/webview/WebViewServiceImpl").navigation() as IWebViewService
            feedbackService.openFeedback(context!!)
        } else if (id == R.string.me_float_ball) {
            Analytics.trackEvent("_ksm_me", getPageName(), "click", "suspend_ball")
            ARouter.getInstance().build("/float_window/GeneralActivity").navigation()
        } else if (id == R.string.me_settings) {
            Analytics.trackEvent("_ksm_me", getPageName(), "click", "setup")
            SettingsActivity.start(context!!)
        } else if (id == R.string.me_screenshot) {
            Analytics.trackEvent("_ksm_me", getPageName(), "click", "screen_shot")
            ARouter.getInstance().build("/screen_shot/ScreenshotSettingActivity").navigation()
        }
    }

    override fun onClick(v: View?) {
        // The banner image and the tips text both open the purchase screen and return early; every
        // other registered view (login text, name, avatar, arrow) falls through to the login-state
        // check.
        if (v?.id == R.id.home_vip_discount_tips || v?.id == R.id.home_me_vip) {
            vipService.openVipPurchase(requireActivity(), "me_banner")
            Analytics.trackDetailed("_ksm_me", getPageName(), action = "click", label = "vip_banner", extra = VipTrackParams.get())
            return
        }
        if (UserAccountManager.isLogin()) {
            val intent = Intent(activity, XmbUserDetailActivity::class.java)
            startActivity(intent)
            Analytics.trackEvent("_ksm_me", getPageName(), "click", "Personal")
        } else {
            Analytics.trackEvent("_ksm_me", getPageName(), "click", "logon")
            // A guest with a VIP purchase is warned first through the dialog; otherwise login
            // starts at once.
            if (vipService.hasGuestVip()) {
                showVipTipDialog()
            } else {
                UserAccountManager.login()
            }
        }
    }

    /**
     * Called by UserAccountManager when the account changes, and sends the new user, or null,
     * straight to updateUserInfo.
     */
    override fun onUserDataChanged(user: User?) {
        updateUserInfo(user)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_me, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the login callback that onViewCreated added, so UserAccountManager stops
        // calling back into this fragment.
        UserAccountManager.removeCallBack(this)
    }

    companion object
}
