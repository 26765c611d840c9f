/*
 * Decides where the app goes when it starts, then leaves the splash screen. onCreate reads the VIP
 * status and privacy consent from services looked up through ARouter, and saves whether the
 * VipSplashActivity component is enabled. It then reports one analytics event for the chosen path,
 * and either opens home at once or waits and opens the privacy page or home. Both exits pass on
 * the incoming "ROUTER_INTENT" parcelable and finish this activity.
 */
package com.ixvafen.scanner.splash

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IHomeService
import com.ixvafen.scanner.router.interfaces.IPrivacyService
import com.ixvafen.scanner.router.interfaces.IVipService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.core.Analytics
import app.core.AppContext
import app.core.BaseActivity
import app.core.PageName
import app.core.SpUtils
import app.core.StatusBarUtil

class XmbSplashActivity : BaseActivity() {

    /**
     * Each service is looked up by its route path on first access and then reused, so the lookup
     * happens only on the paths that use it.
     */
    private val vipService: IVipService by lazy {
        ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
    }

    private val homeService: IHomeService by lazy {
        ARouter.getInstance().build("/home_page/HomeService").navigation() as IHomeService
    }

    private val privacyService: IPrivacyService by lazy {
        ARouter.getInstance().build("/privacy/PrivacyService").navigation() as IPrivacyService
    }

    private lateinit var splashContainer: FrameLayout

    override fun getPageName(): String = PageName.SPLASH.value

    override fun getSubPageName(): String = PageName.SPLASH.value

    /**
     * Clears the home restart flag before asking the home service for its intent, so the flag is
     * already reset when the intent is built.
     */
    private fun launchHomeScreen() {
        // 启动首页
        homeService.setHomeRestart(false)
        
        val intent = homeService.getHomeIntent(this)
        
        // 透传路由数据
        val routerExtra = this.intent.getParcelableExtra<Parcelable>("ROUTER_INTENT")
        // Passes on whatever route data opened the splash, so home can continue that route. A
        // missing extra is forwarded as null.
        intent.putExtra("ROUTER_INTENT", routerExtra)
        
        startActivity(intent)
        // The fade replaces the default transition only because it is called right after
        // startActivity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    private fun bindContainer() {
        // 绑定UI容器
        splashContainer = this.findViewById(R.id.splash_container)
    }

    private fun skipAdAndOpenHome() {
        // 上报埋点
        Analytics.trackEvent(pageName, subPageName, "ad", "not_init")
        launchHomeScreen()
    }

    /**
     * Uses the same forwarded extra as the home path, so route data survives the privacy step too.
     */
    private fun openPrivacyPage() {
        ARouter.getInstance().build("/privacy/privacyActivity")
            .withParcelable("ROUTER_INTENT", intent.getParcelableExtra<Parcelable>("ROUTER_INTENT")).navigation()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        StatusBarUtil.setColor(this, 0)
        StatusBarUtil.setLightMode(this, true)
        bindContainer()

        // 是否为重启
        val isRestart = intent.getBooleanExtra("isRestart", false)

        // Read once here and reused in every later branch; true means a VIP user.
        val isVipClose = vipService.isVip()
        // True when the user has not yet agreed to the privacy terms.
        val isPrivacyClose = !privacyService.isPrivacyAgreed()
        val componentName = ComponentName(AppContext.applicationContext, "com.ixvafen.scanner.splash.VipSplashActivity")
        // Saves under "icon_vip" whether the VipSplashActivity component is currently enabled.
        if (
            this.packageManager.getComponentEnabledSetting(componentName) ==
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        ) {
            SpUtils.putBoolean("icon_vip", true)
        } else {
            SpUtils.putBoolean("icon_vip", false)
        }
        // Only a non-VIP user who has agreed to privacy and has splash ads enabled leaves at once.
        if (!isVipClose && !isPrivacyClose && vipService.isSplashAdEnabled()) {
            // 上报埋点
            Analytics.trackEvent(pageName, subPageName, "ad", "load")
            skipAdAndOpenHome()
        } else {
            // 上报埋点
            if (isVipClose) {
                Analytics.trackEvent(pageName, subPageName, "ad", "vip_off")
            } else if (isPrivacyClose) {
                Analytics.trackEvent(pageName, subPageName, "ad", "first_off")
            } else if (!vipService.isSplashAdEnabled()) {
                Analytics.trackEvent(pageName, subPageName, "ad", "cloud_off")
            }
            // The coroutine is tied to this activity's lifecycle, so if the activity is destroyed
            // during the delay, no navigation happens.
            lifecycleScope.launch {
                if (isVipClose) {
                    delay(1500) // VIP用户延迟1.5秒
                } else {
                    delay(1000) // 其他情况延迟1秒
                }
                
                // A missing privacy consent sends even a VIP user to the privacy page instead of
                // home.
                if (isPrivacyClose) {
                    openPrivacyPage()
                } else {
                    launchHomeScreen()
                }
                finish()
            }
        }

        // Runs on both branches, right away, before any delayed navigation fires.
        homeService.setHomeRestart(false)

        // 重启时交由VIP服务处理
        if (isRestart) {
            vipService.handleRestart()
        }
    }

    companion object {
        fun doNothing() {
        }

        /** Opens the splash from outside any screen, as a new task. */
        fun start() {
            // The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed
            // for startActivity to work from here.
            val context = AppContext.applicationContext
            context.startActivity(
                Intent(context, XmbSplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
