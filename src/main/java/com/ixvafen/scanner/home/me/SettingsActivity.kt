/*
 * Shows a settings screen made of a fixed list of items, a cache-size label and a change-icon
 * entry. onCreate binds the views first and then builds the list adapter. Item clicks are
 * dispatched by each item's title string resource to one of four actions: the upgrade dialog, a
 * router-opened web page, the account cancellation dialog, or a background cancel-agreement HTTP
 * request. The cache label shows CacheManager's formatted size, and clearing the cache resets it
 * to the zero-cache string.
 */
package com.ixvafen.scanner.home.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IUpgradeService
import com.ixvafen.scanner.router.interfaces.IVipService
import com.veldatia.UserAccountManager
import app.core.AppContext
import app.core.AppUtils
import app.core.Analytics
import app.core.BaseActivity
import app.core.CacheManager
import app.core.CancelAccountDialog
import app.core.HttpHelper
import app.core.PageName
import app.core.SettingsAdapter
import app.core.SettingsBean
import app.core.SpUtils
import app.core.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response

class SettingsActivity : BaseActivity(), View.OnClickListener {
    
    // 路由服务实例
    private val vipService: IVipService by lazy {
        // Looked up through ARouter only the first time the cancel_agreement item is tapped; the
        // cast assumes this route yields an IVipService.
        ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
    }
    private lateinit var settingsAdapter: SettingsAdapter
    private lateinit var settingsBack: ImageView
    private lateinit var settingsListView: ListView
    private lateinit var settingsCacheSize: TextView

    override fun getPageName(): String = "_ksm_setup"

    override fun getPageId(): String = PageName.SETTING.value

    private fun clearCache() {
        val cacheManager = CacheManager()
        cacheManager.clearCache(this)
    }

    /**
     * If CacheManager throws, the exception is only logged and an empty string is returned, so the
     * label then shows empty text rather than a size.
     */
    private fun getCacheSize(): String {
        var cacheSize: String = ""
        try {
            val cacheManager = CacheManager()
            cacheSize = cacheManager.getCacheSize(this).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cacheSize
    }

    /**
     * List order fixes each row's position, and the click handler rebuilds this same list to map a
     * position back to an item. A new entry therefore also needs a matching title branch in
     * setupListView. Only the first row has a subtitle, which is the app version name.
     */
    private fun getSettingsItems() = listOf(
        SettingsBean(R.string.check_update, AppUtils.getVersionName(), "", R.drawable.arrow),
        SettingsBean(R.string.privacy_agreement, "", "", R.drawable.arrow),
        SettingsBean(R.string.user_agreement, "", "", R.drawable.arrow),
        SettingsBean(R.string.personal_info_List, "", "", R.drawable.arrow),
        SettingsBean(R.string.third_List, "", "", R.drawable.arrow),
        SettingsBean(R.string.cancel_account, "", "", R.drawable.arrow),
        SettingsBean(R.string.cancel_agreement, "", "", R.drawable.arrow)
    )

    private fun setupListView() {
        settingsAdapter = SettingsAdapter(this, getSettingsItems())
        settingsListView.adapter = settingsAdapter

        // The tapped row is found by indexing a fresh copy of the item list and is then matched by
        // its title resource id. A title with no branch does nothing.
        settingsListView.setOnItemClickListener { parent, view, position, id ->
            val item = getSettingsItems().get(position)

            when (item.title) {
                R.string.check_update -> {
                    Analytics.trackEvent(getPageName(), getPageId(), "click", "check_update")
                    val checkUpgradeSvc =
                        ARouter.getInstance().build("/upgrade/UpgradeService").navigation() as IUpgradeService
                    checkUpgradeSvc.showUpgradeDialog(this, true)
                }

                R.string.privacy_agreement -> {
                    Analytics.trackEvent(getPageName(), getPageId(), "click", "privacy_agreement")

                    val title = getString(R.string.privacy_agreement)
                    openWebPage(this, title, "https://docs.scanner-app.example/scanner/privacy_statement.html")
                }

                R.string.user_agreement -> {
                    Analytics.trackEvent(getPageName(), getPageId(), "click", "user_agreement")
                    val title = getString(R.string.user_agreement)
                    openWebPage(this, title, "https://docs.scanner-app.example/scanner/user_license.html")
                }

                R.string.personal_info_List -> {
                    val title = getString(R.string.personal_info_List)
                    // Each flag defaults to 0 when unset and goes into the page query as is; for
                    // example, a stored login of 1 with nothing else set gives
                    // login=1&phnum=0&storage=0&camera=0&pay=0.
                    val login = SpUtils.getInt("privacy_list_login", 0)
                    val phnum = SpUtils.getInt("privacy_list_phnum", 0)
                    val storage = SpUtils.getInt("privacy_list_storage", 0)
                    val camera = SpUtils.getInt("privacy_list_camera", 0)
                    val pay = SpUtils.getInt("privacy_list_pay", 0)

                    val url = "https://docs.scanner-app.example/scanner/persion_infolist.html?login=$login&phnum=$phnum&storage=$storage&camera=$camera&pay=$pay"
                    openWebPage(this, title, url)
                }

                R.string.third_List -> {
                    val title = getString(R.string.third_List)
                    openWebPage(this, title, "https://docs.scanner-app.example/scanner/thirdList.html")
                }

                R.string.cancel_account -> {
                    Analytics.trackEvent(getPageName(), getPageId(), "click", "cancel")

                    // Only a logged-in user gets the confirmation dialog, and logOff runs only
                    // when that dialog is confirmed; otherwise a please-login toast is shown.
                    if (UserAccountManager.getUser() != null) {
                    CancelAccountDialog(this, object : CancelAccountDialog.OnConfirmListener {
                        override fun onConfirm() {
                            UserAccountManager.logOff()
                        }
                    }).show()
                    } else {
                        ToastUtils.showToast(this, R.string.please_login, 0)
                    }
                }
                
                R.string.cancel_agreement -> {
                    // 检查是否为VIP用户
                    if (vipService.isVip()) {
                        // 是VIP用户，发送解约请求
                        sendCancelAgreementRequest()
                    } else {
                        // 不是VIP用户，显示提示消息
                        ToastUtils.showToastMessage(this, "您还不是会员，如有疑问请联系客服")
                    }
                }
            }
        }
    }

    /**
     * initViews must run before setupListView, because setupListView uses the lateinit
     * settingsListView that initViews assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        initViews()
        setupListView()
    }

    private fun initViews() {
        settingsBack = findViewById(R.id.settings_back)
        settingsListView = findViewById(R.id.settings_listview)
        settingsCacheSize = findViewById(R.id.settings_cache_size)
        findViewById<View>(R.id.settings_icon).setOnClickListener(this)
        // The size text is compared literally: "0.0Byte" is replaced by the cache_zero string, and
        // any other text, including an empty one from a failed lookup, is shown as is.
        if(TextUtils.equals(getCacheSize(),"0.0Byte")){
            settingsCacheSize.setText(R.string.cache_zero)
        }else {
            settingsCacheSize.setText(getCacheSize())
        }
        settingsBack.setOnClickListener(this)
        findViewById<View>(R.id.settings_clear_cache).setOnClickListener {
            onClearCacheClick(it)
        }
    }

    /**
     * The success toast is shown before clearCache runs, and the label is set to cache_zero
     * without measuring the cache again.
     */
    private fun onClearCacheClick(view: View) {
        Analytics.trackEvent(getPageName(), getPageId(), "click", "clear_cache")
        Toast.makeText(this, "清理成功", Toast.LENGTH_SHORT).show()
        clearCache()
        settingsCacheSize.setText(R.string.cache_zero)
    }

    /**
     * Passes the page title and URL as string extras named "title" and "url" to the web view
     * activity behind this route.
     */
    fun openWebPage(context: Context, titleString: String, url: String) {
        ARouter.getInstance()
            .build("/webview/SimpleWebViewActivity")
            .withString("title", titleString)
            .withString("url", url)
            .navigation()
    }
    
    /**
     * 发送取消协议请求
     */
    private fun sendCancelAgreementRequest() {
        // Network work runs on the IO dispatcher. Results are posted back to the Main dispatcher
        // and use the application context, so showing the toasts does not depend on this activity.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // 构造请求URL，包含用户ID参数
                val url = "http://pay.scanner-app.example:9002/daikou/cancel?qihoo_id=" + UserAccountManager.getUser()?.id
                
                // 构造请求
                val request: Request = Request.Builder().url(url.toHttpUrl()).build()
                
                // 发送请求
                val call = HttpHelper.getDefaultHttpClient().newCall(request)
                // call.execute() blocks this IO coroutine until the server answers or the call
                // throws.
                val response: Response = call.execute()
                val body = response.body
                
                // 处理返回结果
                val result = body?.string() ?: ""
                // Only a body that is exactly "success" counts as success. An empty or missing
                // body, or any other text, shows the failure toast telling the user to contact
                // support.
                if ("success" == result) {
                    // 解约成功
                    GlobalScope.launch(Dispatchers.Main) {
                        ToastUtils.showToastMessage(AppContext.get(), "解约成功")
                    }
                } else {
                    // 解约失败
                    GlobalScope.launch(Dispatchers.Main) {
                        ToastUtils.showToastMessage(AppContext.get(), "解约失败，请联系客服")
                    }
                }
            } catch (e: Exception) {
                // Failures from URL parsing or the network are only logged, so the user sees no
                // toast in that case.
                e.printStackTrace()
            }
        }
    }

    /**
     * A null view or an unlisted id falls through with no action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.settings_back -> {
                finish()
            }
            R.id.settings_icon -> {
                Analytics.trackEvent(getPageName(), getPageId(), "click", "icon")
                startActivity(Intent(this, XmbChangeIconActivity::class.java))
            }
        }
    }

    companion object {
        /**
         * Starts this screen from any context with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
