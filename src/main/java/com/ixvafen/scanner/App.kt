/*
 * Application entry that wires the app's SDKs together. attachBaseContext registers ARouter route
 * tables by reflection and initializes ARouter, which onCreate needs to reach the privacy and
 * webview services. onCreate sets up storage and analytics in every process. Only in the main
 * process does it also set up accounts, image loading, crash reporting, activity tracking and an
 * activation receiver. As the account LoginCallBack, onUserDataChanged updates tracking ids and
 * records the login kind.
 */
package com.ixvafen.scanner

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.ixvafen.scanner.router.interfaces.IPrivacyService
import com.ixvafen.scanner.router.interfaces.IWebViewService
import com.ixvafen.viewer.WordReaderHelper
import com.veldatia.ClientInfo
import com.veldatia.UserAccountManager
import com.veldatia.common.net.network.i.CommonRequestParamDeal
import com.veldatia.common.i.LoginCallBack
import com.veldatia.common.model.User
import com.veldatia.common.utils.ContextUtils
import app.core.Analytics
import app.core.AppContext
import app.core.SpUtils
import com.alibaba.android.arouter.core.LogisticsCenter
import core.CrashReporter
import core.HttpClient
import core.ImageLoaders
import core.LogSwitch
import core.OaidReceiverManager
import core.ReportHelper
import core.Sdk
import core.StartupTasks
import core.UserStatImpl
import core.UserStats
import core.UserTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Request

class App : Application(), LoginCallBack {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Tables must be registered before ARouter.init, and init has to finish here so the
        // navigation calls in onCreate can resolve their paths.
        registerRouteTables()
        ARouter.init(this)
    }

    /**
     * Hands ARouter the route tables through the entry its build plugin calls. ARouter.init then
     * resets the plugin flag (LogisticsCenter.loadRouterMap) and still looks for route classes in
     * the installed package (or its cached list); it finds none in the host, and the tables
     * registered here stay.
     */
    private fun registerRouteTables() {
        // register is private and static on LogisticsCenter, so it is looked up by reflection,
        // made accessible, and then invoked with a null receiver.
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (table in ROUTE_TABLES) {
            // Each entry becomes a full class name; for example, Root$$camera yields
            // com.alibaba.android.arouter.routes.ARouter$$Root$$camera.
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$table")
        }
    }

    /**
     * Set only when onCreate runs in the main process; it stays null in other processes.
     */
    var oaidReceiverManager: OaidReceiverManager? = null

    @SuppressLint("DiscouragedPrivateApi", "PrivateApi")
    fun isMainProcess(): Boolean {
        // From API 28 the framework gives the process name directly; older versions read it from
        // ActivityThread.currentProcessName by reflection. The main process is the one named after
        // the package.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName() == packageName
        } else {
            try {
                val clazz = Class.forName("android.app.ActivityThread")
                val method = clazz.getDeclaredMethod("currentProcessName")
                method.invoke(null) == packageName
            } catch (e: Exception) {
                packageName == packageName
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Computed once; the setup below is split between steps run in every process and steps run
        // only in the main process.
        val isMainProcess = isMainProcess()

        AppContext.init(this)

        SpUtils.init(this)

        Sdk.setup("1.2.12", 50, UserTracker)

        //组件服务
        val privacyUtilsService = ARouter.getInstance().build("/privacy/PrivacyService").navigation() as IPrivacyService

        //先初始化统计
        if(isMainProcess) {
            // Analytics gets true as its second argument while the privacy policy is not yet
            // agreed.
            Analytics.init(this, !privacyUtilsService.isPrivacyAgreed(), false, Sdk.isDebug(this))
        }

        privacyUtilsService.isPrivacyAgreed()

        if(isMainProcess) {
            ContextUtils.init(this, this)
            UserAccountManager.init(this, ClientInfo(), CommonRequestParamDeal { HashMap() })
            // Registering this App makes onUserDataChanged run whenever the account's user
            // changes.
            UserAccountManager.addLoginCallBack(this)
            UserAccountManager.setStatImpl(UserStatImpl())

            //注册图片加载能力
            ImageLoaders.getInstance().setLoader { context, url, imageView ->
                Glide.with(context).load(url).into(imageView)}

            StartupTasks.run()

            CrashReporter.init(this)

            WordReaderHelper.init(this)

            LogSwitch.setEnabled(false)

            // Lets PageTracker follow whichever activity is currently resumed.
            registerActivityLifecycleCallbacks(ActivityTracker())

            //隐私政策管理
            privacyUtilsService.setAgreed(privacyUtilsService.isPrivacyAgreed())

            oaidReceiverManager = OaidReceiverManager.getInstance(this)
            oaidReceiverManager?.register(object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // On this broadcast, reporting parameters are refreshed and the activation is
                    // sent at once, without the two-second wait.
                    if (intent != null && "cygnus_oaid" == intent.action) {
                        ReportHelper.refresh()
                        postActive(false)
                    }
                }
            }, IntentFilter("cygnus_oaid"))
        }
    }

    override fun onUserDataChanged(user: User?) {
        // With no user, a visitor login is started, and the tracker's user id becomes null.
        if (user == null) {
            UserAccountManager.loginByVisitor()
        }
        UserTracker.setUserId(user?.id?.toString())
        UserStats.reset()

        user?.let {
            // The login kind follows which account infos are present. Mobile only logs phone and
            // sets both privacy flags. WeChat only logs weixin and sets just the login flag. Both
            // sets both flags and logs no kind. Neither sets no flag.
            if (it.mobileInfo != null && it.weChatInfo == null) {
                Analytics.login(it.id.toString(), "phone")
                SpUtils.put("privacy_list_phnum", 1)
                SpUtils.put("privacy_list_login", 1)
            } else if (it.mobileInfo == null && it.weChatInfo != null) {
                Analytics.login(it.id.toString(), "weixin")
                SpUtils.put("privacy_list_login", 1)
            } else if (it.mobileInfo != null && it.weChatInfo != null) {
                Analytics.login(it.id.toString())
                SpUtils.put("privacy_list_phnum", 1)
                SpUtils.put("privacy_list_login", 1)
            } else {
                Analytics.login(it.id.toString())
            }
        }
        (ARouter.getInstance().build("/webview/WebViewServiceImpl").navigation() as IWebViewService).preloadVip()
    }

    //上报激活，可延迟 2 秒发送
    fun postActive(delayed: Boolean) {
        // GlobalScope keeps the report running regardless of any screen. The request is built
        // before the optional 2000 ms wait, the response is closed unread, and failures are only
        // printed.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val request = Request.Builder().url(
                    ReportHelper.buildUrl("https://stats.example/report/mi/newactive?action=1")
                ).build()
                if (delayed) delay(2000)
                HttpClient.getInstance().newCall(request).execute().close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /** The modules' route tables; each has a root table, and some a provider table. */
        private val MODULES = listOf(
            "arouterapi", "camera", "doc_convert", "exel", "float_window", "home_page", "image_processing", "joint", "ocr",
            "pdf", "pop_up", "privacy", "scene_preview", "screen_shot", "splash", "translate", "upgrade", "vip", "webview",
        )
        private val PROVIDER_MODULES = setOf(
            "arouterapi", "camera", "doc_convert", "exel", "float_window", "home_page", "image_processing", "joint", "ocr", "pdf",
        )
        /**
         * Root tables come first, then provider tables: 19 root and 10 provider names, 29 in all.
         */
        private val ROUTE_TABLES = MODULES.map { "Root\$\$$it" } +
            PROVIDER_MODULES.map { "Providers\$\$$it" }
    }
}
