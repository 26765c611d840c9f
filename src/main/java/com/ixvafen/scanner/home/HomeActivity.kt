/*
 * Runs the app's three-page home screen. A ViewPager2 holds the file, scan and personal pages, and
 * a curved bottom navigation bar stays in step with it: swiping sets the selected tab, and the tab
 * listener sets the page and shows or hides the pulsing scan button. onCreate wires the views,
 * then handleIntent reads the SHOW_TAB, DOC_OPEN_SUB_DIR and ROUTER_INTENT extras, and onNewIntent
 * runs it again for later intents. The companion flag shouldRestartSplash is set by the home-key
 * receiver and goToLauncher, cleared by onNewIntent, and read in onRestart to relaunch a splash
 * activity. Stored preference values decide whether the scan guide and the countdown widget
 * appear.
 */
package com.ixvafen.scanner.home

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import com.ixvafen.scanner.home.me.XmbChangeIconActivity
import com.ixvafen.scanner.router.interfaces.ICameraService
import com.ixvafen.scanner.router.interfaces.IPopupService
import com.ixvafen.scanner.router.interfaces.IScreenShotService
import com.ixvafen.scanner.router.interfaces.ISplashService
import com.ixvafen.scanner.router.interfaces.IUpgradeService
import com.ixvafen.scanner.router.interfaces.IVipService
import com.ixvafen.scanner.ui.widget.CurvedBottomNavigationView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.veldatia.UserAccountManager
import pub.devrel.easypermissions.EasyPermissions

import app.core.Analytics
import app.core.AnimatorChain
import app.core.BaseActivity
import app.core.AppContext
import app.core.ChannelUtils
import app.core.EventName
import app.core.ImageLoader
import app.core.FunctionCodes
import app.core.PageName
import app.core.PendingRouteCache
import app.core.SpUtils
import app.core.TimeFormat
import app.core.WidgetState

/**
 * The home activity is reached through this ARouter path, and it receives EasyPermissions results
 * through the callbacks below.
 */
@Route(path = "/home_page/HomeActivity")
class HomeActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    private lateinit var bottomNav: CurvedBottomNavigationView
    private lateinit var bottomBar: LinearLayout
    private lateinit var bottomView: View
    private lateinit var bottomBg: ImageView
    private lateinit var guideMark: View
    /**
     * fabBg and fabBgSecond are the two ring images behind fab; updateFabAnimation scales and
     * fades them.
     */
    private lateinit var fab: ImageView
    private lateinit var fabBg: ImageView
    private lateinit var fabBgSecond: ImageView

    private lateinit var widgetLayout: View
    private lateinit var widgetImage: ImageView

    private lateinit var viewPager: ViewPager2
    /**
     * At most one of these three flags is true after a tab selection. They make BOTTOM_TAB_EVENT
     * fire only when the selected tab changes, not when the same tab is selected again, for
     * example by onPageSelected after a tap.
     */
    private var fileTabSelected = false
    private var scanTabSelected = false
    private var personalTabSelected = false
    /**
     * This is null until updateFabAnimation builds the set. It is set back to null whenever the
     * guide is hidden, so the next call with the guide showing builds a new set.
     */
    private var fabAnimatorSet: AnimatorSet? = null
    /**
     * Each service is looked up through ARouter on first use and then reused. The cast throws if
     * the route returns a different type.
     */
    val vipService by lazy { ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService }
    val popupService by lazy { ARouter.getInstance().build("/pop_up/PopupService").navigation() as IPopupService }
    val upgradeService by lazy { ARouter.getInstance().build("/upgrade/UpgradeService").navigation() as IUpgradeService }
    private lateinit var widgetTime: TextView
    /**
     * refreshWidget replaces this timer. It is cancelled on pause and when the bottom UI is
     * hidden.
     */
    private var widgetTimer: CountDownTimer? = null


    /**
     * Both permission outcomes log the result against the current page and then call
     * showUpgradeDialog again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        trackPageEvent("return", "denied")
        upgradeService.showUpgradeDialog(this, false)
    }

    override fun isHomePage(): Boolean = true

    override fun getPageName(): String = ""

    override fun getSource(): String = ""

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        trackPageEvent("return", "granted")
        upgradeService.showUpgradeDialog(this, false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // This is a one-off step keyed by the "1.2.12" flag, which defaults to true. A VIP user
        // gets ICON_KEY set, which makes syncSplashComponent switch to the VIP splash. The flag is
        // then cleared, so this branch is skipped on later launches.
        if (SpUtils.getBoolean("1.2.12", true) && vipService.isVip()) {
            SpUtils.putBoolean(XmbChangeIconActivity.ICON_KEY, true)
            SpUtils.putBoolean("1.2.12", false)
        }
        // A visitor account is created when no user info is stored yet.
        if (!UserAccountManager.isUserInfoExist()) {
            UserAccountManager.loginByVisitor()
        }

        fab = findViewById(R.id.home_fab_scan)
        // This keeps the scan button drawn above the ring images and the bottom bar, which sit in
        // the same parent.
        fab.bringToFront()
        fabBg = findViewById(R.id.home_fab_scan_bg)
        fabBgSecond = findViewById(R.id.home_fab_scan_bg2)
        guideMark = findViewById<View>(R.id.guide_mark)
        guideMark.setOnClickListener(::onGuideMarkClick)
        bottomBar = findViewById(R.id.home_bnv_ll)
        bottomView = findViewById(R.id.bottom_view)
        bottomBg = findViewById(R.id.home_bnv_bg)
        bottomNav = findViewById(R.id.home_bnv)
        // A null tint list shows the menu icons in their own colours instead of a tint.
        bottomNav.itemIconTintList = null
        setNavIconSize(bottomNav)
        bottomNav.setOnNavigationItemSelectedListener(::onBottomTabSelected)
        fab.setOnClickListener(::onScanFabClick)
        viewPager = findViewById(R.id.home_vp)
        viewPager.adapter = HomePagerAdapter(this)
        // Positions map to tabs as 0 for file and 2 for personal; any other position maps to scan.
        // Setting selectedItemId runs onBottomTabSelected, so a swipe gets the same button and
        // curve changes as a tap.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                bottomNav.selectedItemId = when (position) {
                    0 -> R.id.home_tab_file
                    2 -> R.id.home_tab_personal
                    else -> R.id.home_tab_scan
                }
            }
        })
        // The opening page comes from SHOW_TAB and defaults to 1, the scan page, with no scroll
        // animation. handleIntent reads SHOW_TAB again below, but the page already matches, so it
        // does not move.
        viewPager.setCurrentItem(intent.getIntExtra("SHOW_TAB", 1), false)

        upgradeService.showUpgradeDialog(this, false)
        handleIntent(intent)
        updateFabAnimation()

        (ARouter.getInstance().build("/screen_shot/ScreenShotService")
            .navigation() as IScreenShotService).startMonitor()

        // Once the scan button has been clicked at least once, the screenshot listener preference
        // is switched on.
        if (SpUtils.getInt("home_guide_camera", 0) > 0) {
            SpUtils.putBoolean("KEY_SCREENSHOT_LISTENER_ENABLE", true)
        }

        // This must run before any refreshWidget or setBottomUiHidden call, because those use the
        // lateinit widget views set up here.
        initWidget()
        // 如果游客登录，没有弹绑定弹窗的也在这里增加绑定弹窗
        if(vipService.isVip() && !UserAccountManager.isLogin()) {
            showVipBindingDialog()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Skips the default state restore
    }

    /**
     * Keeps the launcher's splash entry matched to the current VIP and icon state when the
     * activity goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        syncSplashComponent()
    }

    /**
     * A single instance is shared so that the unregister call in onPause removes the same receiver
     * that onResume registered.
     */
    private val homeKeyReceiver = HomeKeyReceiver()

    /**
     * When the system reports that dialogs are closing for the reason "homekey" or "fs_gesture",
     * and the user is not VIP, this tells the splash service the app went to the background and
     * marks a splash restart as pending. TextUtils.equals handles null, so a missing action or
     * reason just fails to match.
     */
    class HomeKeyReceiver: BroadcastReceiver(){
        private val SYSTEM_DIALOG_REASON_KEY = "reason"
        private val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
        private val SYSTEM_DIALOG_REASON_GESTURE = "fs_gesture"
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                intent?.let {
                    val reason = it.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                    if(TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)
                        || TextUtils.equals(reason,SYSTEM_DIALOG_REASON_GESTURE)) {
                        // A nested class has no activity instance, so it looks up the VIP service
                        // itself instead of using the lazy property.
                        val vipService = (ARouter.getInstance().build("/vip/VipServiceImpl")
                            .navigation() as IVipService)
                        if(!vipService.isVip()) {
                            (ARouter.getInstance().build("/splash/SplashService").navigation()
                                    as ISplashService).onEnterBackground()
                            setRestartSplashPending(true)
                        }
                    }
                }
            }
        }
    }

    //监听Home键
    fun registerHomeKeyReceiver() {
        // Called from every onResume and paired with the unregister call in onPause.
        val mHomeKeyFilter = IntentFilter()
        mHomeKeyFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        registerReceiver(homeKeyReceiver, mHomeKeyFilter)
    }

    /**
     * Shows the launcher with a HOME intent instead of finishing the activity. Unlike the
     * receiver, it marks the splash restart as pending without checking VIP status.
     */
    fun goToLauncher() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
        setRestartSplashPending(true)
    }

    /**
     * Enables one of the two splash activity components and disables the other, following
     * ICON_KEY. For a non-VIP user on a restricted channel, the stored ICON_KEY is cleared and
     * treated as false. The package manager is only touched when the wanted state differs from
     * whether the VIP component is explicitly ENABLED. For example, if ICON_KEY is false and the
     * VIP component was never set, the state is DEFAULT, which counts as not enabled, so nothing
     * changes. The chosen component is enabled before the other is disabled, so both are never
     * disabled at once. DONT_KILL_APP keeps the process running.
     */
    fun syncSplashComponent() {
        val vipComponent = ComponentName(AppContext.get(), "com.ixvafen.scanner.splash.VipSplashActivity")
        val normalComponent = ComponentName(AppContext.get(), "com.ixvafen.scanner.splash.NormalSplashActivity")

        var vipBq = SpUtils.getBoolean(XmbChangeIconActivity.ICON_KEY, false)

        if(ChannelUtils.isRestrictedChannel(AppContext.get()) && !vipService.isVip()) {
            if(vipBq) {
                SpUtils.putBoolean(XmbChangeIconActivity.ICON_KEY, false)
            }
            vipBq = false
        }
        val currentVipSplashEnabled = packageManager.getComponentEnabledSetting(vipComponent) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        if(vipBq != currentVipSplashEnabled) {
            packageManager.setComponentEnabledSetting(if(vipBq) vipComponent else normalComponent,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            packageManager.setComponentEnabledSetting(if(vipBq) normalComponent else vipComponent,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        }
    }

    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        // The key is the target class name, or the action when there is no component. Any entry
        // under that key is dropped from PendingRouteCache.pending.
        val from = intent.component?.className ?: intent.action
        PendingRouteCache.pending.remove(from)

        // -1 means the extra is absent. Changing currentItem runs onPageSelected, which then
        // updates the bottom tab.
        var showTab: Int = intent.getIntExtra("SHOW_TAB", -1)
        if (showTab != -1 && viewPager.currentItem != showTab) {
            viewPager.currentItem = showTab
        }

        val subDirPath: String? = intent.getStringExtra("DOC_OPEN_SUB_DIR")
        // This is checked after the SHOW_TAB switch, so an intent carrying SHOW_TAB 0 and a
        // directory path can open it in one pass.
        if (subDirPath != null && viewPager.currentItem == 0) {
            (viewPager.adapter as HomePagerAdapter).filePage.openSubDirectory(subDirPath)
        }

        // A forwarded intent is started only if it resolves to an activity in this app's own
        // package. URI grant flags are removed and the component is pinned to the resolved
        // activity, so it starts at exactly that target with no grant flags.
        val targetIntent: Intent? = intent.getParcelableExtra<Intent>("ROUTER_INTENT")
        targetIntent?.let {
            val target = it.resolveActivity(packageManager)
            if (target != null && target.packageName == packageName) {
                it.removeFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                )
                it.component = target
                startActivity(it)
            }
        }
    }

    /**
     * Hiding also hides the widget and stops its countdown, and turns off swiping between pages.
     * Showing again does not show the widget directly; refreshWidget decides that from its own
     * conditions.
     */
    fun setBottomUiHidden(hidden: Boolean) {
        if (hidden) {
            if(widgetLayout.visibility == View.VISIBLE) {
                widgetLayout.visibility = View.GONE
                widgetTimer?.cancel()
            }
            bottomBar.visibility = View.GONE
            bottomView.visibility = View.GONE
            bottomBg.visibility = View.GONE
            viewPager.isUserInputEnabled = false
        } else {
            bottomBar.visibility = View.VISIBLE
            bottomView.visibility = View.VISIBLE
            bottomBg.visibility = View.VISIBLE
            viewPager.isUserInputEnabled = true
            refreshWidget()
        }
    }

    /**
     * The guide runs while the home_guide_camera counter is below 2. At 0 both the mark and the
     * halo show; at 1 both are hidden, but the pulse keeps running. The set is built only once:
     * the button's scale dips to 0.9 twice and then holds, while each ring grows to 2.2 and fades
     * to 0, the second ring with a start delay of 500. In every other case the guide is hidden and
     * the set is ended and discarded.
     */
    fun updateFabAnimation(showFab: Boolean = true) {
        val halo = findViewById<View>(R.id.home_guide_halo)
        if (showFab && shouldShowGuide()) {
            val counter = SpUtils.getInt("home_guide_camera", 0)
            if (counter == 0) { // 暂时从没有点击过扫描按钮
                guideMark.visibility = View.VISIBLE
                halo.visibility = View.VISIBLE
            } else {
                guideMark.visibility = View.GONE
                halo.visibility = View.INVISIBLE
            }
            if (fabAnimatorSet == null) {
                fabAnimatorSet = AnimatorChain.create()
                    .play(ObjectAnimator.ofFloat(fab, "ScaleX", 1f, 0.9f, 1f, 0.9f, 1f, 1f, 1f, 1f, 1f, 1f))
                    .repeatCount(ValueAnimator.INFINITE).duration(2000)
                    .withAnimator(ObjectAnimator.ofFloat(fab, "ScaleY", 1f, 0.9f, 1f, 0.9f, 1f, 1f, 1f, 1f, 1f, 1f))
                    .repeatCount(ValueAnimator.INFINITE)
                    .withAnimator(ObjectAnimator.ofFloat(fabBg, "ScaleX", 1f, 1.6f, 2.2f, 2.2f))
                    .repeatCount(ValueAnimator.INFINITE)
                    .withAnimator(ObjectAnimator.ofFloat(fabBg, "ScaleY", 1f, 1.6f, 2.2f, 2.2f))
                    .repeatCount(ValueAnimator.INFINITE)
                    .withAnimator(ObjectAnimator.ofFloat(fabBg, "Alpha", 1f, 0.5f, 0f, 0f))
                    .repeatCount(ValueAnimator.INFINITE)
                    .withAnimator(ObjectAnimator.ofFloat(fabBgSecond, "ScaleX", 1f, 1.6f, 2.2f, 2.2f))
                    .startDelay(500)
                    .repeatCount(ValueAnimator.INFINITE)
                    .withAnimator(ObjectAnimator.ofFloat(fabBgSecond, "ScaleY", 1f, 1.6f, 2.2f, 2.2f))
                    .startDelay(500)
                    .repeatCount(ValueAnimator.INFINITE)
                    .withAnimator(ObjectAnimator.ofFloat(fabBgSecond, "Alpha", 1f, 0.5f, 0f, 0f))
                    .startDelay(500)
                    .repeatCount(ValueAnimator.INFINITE).build()
                fabAnimatorSet?.start()
            } else {
                fabAnimatorSet?.start()
            }
        } else {
            halo.visibility = View.INVISIBLE
            guideMark.visibility = View.GONE
            fabAnimatorSet?.end()
            fabAnimatorSet = null
        }
    }

    /**
     * Clearing the pending flag means that returning through a new intent does not relaunch the
     * splash in onRestart.
     */
    override fun onNewIntent(intent: Intent?) {
        shouldRestartSplash = false
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * On the file page, back is passed to the page's navigateUp. On other pages the app goes to
     * the launcher instead of finishing, which marks a splash restart as pending and syncs the
     * splash component.
     */
    override fun onBackPressed() {
        if (viewPager.currentItem == 0) {
            (viewPager.adapter as HomePagerAdapter).filePage.navigateUp()
        } else {
            (ARouter.getInstance().build("/splash/SplashService")
                .navigation() as ISplashService).onEnterBackground()
            goToLauncher()
            syncSplashComponent()
        }
    }

    /**
     * This is the counterpart of onResume: the countdown stops and the home-key receiver is
     * removed.
     */
    override fun onPause() {
        super.onPause()
        widgetTimer?.cancel()
        unregisterReceiver(homeKeyReceiver)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions reads the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * When a restart is pending, the VIP splash is launched if its component is explicitly
     * ENABLED, and the normal splash otherwise. It is marked with isRestart, and this activity
     * finishes.
     */
    override fun onRestart() {
        super.onRestart()
        if(shouldRestartSplash) {
            var splashComponent = ComponentName(AppContext.get(), "com.ixvafen.scanner.splash.VipSplashActivity")
            if(packageManager.getComponentEnabledSetting(splashComponent) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                splashComponent = ComponentName(AppContext.get(), "com.ixvafen.scanner.splash.NormalSplashActivity")
            }
            Intent().let {
                it.component = splashComponent
                it.putExtra("isRestart", true)
                startActivity(it)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This resumes the set that onStop ended, if one exists; after the guide is done the field
        // is null and nothing starts.
        fabAnimatorSet?.start()
        refreshWidget()
        registerHomeKeyReceiver()
    }

    /**
     * The remaining time is the stored end time minus now; a missing end time reads as 0 and gives
     * a negative value. The widget is turned off through WidgetState, whose observer hides the
     * layout, in any of these cases: the user is VIP, the state is false, the bottom bar is
     * hidden, or no time is left. Otherwise the layout shows and a new one-second countdown starts
     * from the remaining time. For example, an end time 90,000 ms away ticks 90 times, and on
     * finish it sets the state to false.
     */
    fun refreshWidget() {
        val currentTimeMillis = System.currentTimeMillis()
        val diffTimeMillis = SpUtils.getLong("KEY_SP_SHOW_WIDGET_END_TIME", 0) - currentTimeMillis
        if(vipService.isVip() || !WidgetState.instance().value!! || bottomBar.visibility != View.VISIBLE || diffTimeMillis <= 0L) {
            WidgetState.instance().value = false
        } else {
            widgetTimer?.cancel()
            widgetLayout.visibility = View.VISIBLE
            val timeStr = TimeFormat.format(diffTimeMillis)
            widgetTime.text = timeStr

            widgetTimer = object: CountDownTimer(diffTimeMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val timeStr = TimeFormat.format(millisUntilFinished)
                    widgetTime.text = timeStr
                }

                override fun onFinish() {
                    WidgetState.instance().value = false
                }
            }
            widgetTimer?.start()
        }
    }

    /**
     * The observer is tied to this activity's lifecycle. Setting WidgetState to true anywhere runs
     * refreshWidget, and false hides the layout. A click logs the event and opens the VIP purchase
     * page from the "widget" source.
     */
    fun initWidget() {
        widgetLayout = findViewById(R.id.widget_layout)
        widgetImage = findViewById(R.id.widget)
        widgetTime = findViewById(R.id.widget_time)
        ImageLoader.loadPlaceholder(widgetImage, R.drawable.widget_placeholder)
        widgetLayout.visibility = View.GONE
        WidgetState.instance().observe(this) { visible ->
            if(visible) {
                refreshWidget()
            } else {
                widgetLayout.visibility = View.GONE
            }
        }
        widgetLayout.setOnClickListener {
            Analytics.trackEvent(EventName.SCAN_PAGER_EVENT.value, Analytics.currentPageType(), "click", "widget")
            vipService.openVipPurchase(this@HomeActivity, "widget")
        }
    }

    override fun onStop() {
        super.onStop()
        // The set is ended but kept, so onResume can start it again.
        fabAnimatorSet?.end()
    }

    /**
     * onScanFabClick raises this counter by one per guided click until it reaches 2.
     */
    fun shouldShowGuide() = SpUtils.getInt("home_guide_camera", 0) < 2

    fun trackPageEvent(
        eventType: String? = null,
        action: String? = null,
        extraParameters: MutableMap<String, String> = mutableMapOf()
    ) {
        // Kotlin evaluates the default map on each call, so adding "group" only changes the
        // caller's map or a new one. The page type uses the same position mapping as the tabs.
        extraParameters["group"] = Analytics.getGroup(this).toString()
        val pageType = when (viewPager.currentItem) {
            0 -> PageName.FILE_PAGE.value
            2 -> PageName.PERSONAL.value
            else -> PageName.SCAN_PAGE.value
        }
        Analytics.trackPageView(
            "_ksm_privacy", pageType, pageId,
            eventType, action, extraParameters, isFullPage = true
        )
    }

    private fun onGuideMarkClick(view: View) {
        // Intentionally does nothing
    }

    /**
     * The scan tab shows the button and rings and uses the curved bar. The file and personal tabs
     * hide them and stop the guide animation. Returning true keeps the tapped item shown as
     * selected.
     */
    private fun onBottomTabSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.home_tab_file -> {
                updateFabAnimation(false)
                bottomNav.setItemTextColor(resources.getColorStateList(R.color.home_bottom_tab_textcolor))
                fab.visibility = View.GONE
                fabBg.visibility = View.GONE
                fabBgSecond.visibility = View.GONE

                bottomNav.setCurvedMode(false)
                viewPager.setCurrentItem(0, true)
                if (!fileTabSelected) {
                    fileTabSelected = true
                    scanTabSelected = false
                    personalTabSelected = false
                    Analytics.trackEvent(EventName.BOTTOM_TAB_EVENT.value, PageName.FILE_PAGE.value, "click", "file")

                }
            }
            R.id.home_tab_scan -> {
                updateFabAnimation()
                bottomNav.setItemTextColor(resources.getColorStateList(R.color.home_bottom_text))
                fab.visibility = View.VISIBLE
                fabBg.visibility = View.VISIBLE
                fabBgSecond.visibility = View.VISIBLE
                bottomNav.setCurvedMode(true)
                viewPager.setCurrentItem(1, true)
                if (!scanTabSelected) {
                    scanTabSelected = true
                    fileTabSelected = false
                    personalTabSelected = false
                    Analytics.trackEvent(EventName.BOTTOM_TAB_EVENT.value, PageName.SCAN_PAGE.value, "click", "scan")
                }
            }
            R.id.home_tab_personal -> {
                updateFabAnimation(false)
                bottomNav.setItemTextColor(resources.getColorStateList(R.color.home_bottom_tab_textcolor))
                fab.visibility = View.GONE
                fabBg.visibility = View.GONE
                fabBgSecond.visibility = View.GONE

                bottomNav.setCurvedMode(false)
                viewPager.setCurrentItem(2, true)
                if (!personalTabSelected) {
                    personalTabSelected = true
                    fileTabSelected = false
                    scanTabSelected = false
                    Analytics.trackEvent(EventName.BOTTOM_TAB_EVENT.value, PageName.PERSONAL.value, "click", "me")

                }
            }
        }
        return true
    }

    private fun onScanFabClick(view: View) {
        // Counter trace: at 0 the mark is visible, so the counter becomes 1 and the key is "boot",
        // and updateFabAnimation hides the mark. At 1 the mark is gone, so the counter becomes 2
        // with the key "normal", and updateFabAnimation ends the animation. After that the guide
        // block is skipped.
        var key = "normal"

        if (shouldShowGuide()) {
            val counter = SpUtils.getInt("home_guide_camera", 0)
            if (guideMark.visibility == View.GONE) {
                SpUtils.putInt("home_guide_camera", counter + 1)
            } else {
                if (counter == 0) { // 首次达到0，跳过 0，直接1
                    SpUtils.putInt("home_guide_camera", counter + 1)
                }
                key = "boot"
            }
            updateFabAnimation()
        }
        Analytics.trackEvent(
            EventName.SCAN_PAGER_EVENT.value,
            PageName.SCAN_PAGE.value,
            "click",
            "camera",
            key
        )
        val cameraService =
            ARouter.getInstance().build("/camera/CameraService").navigation() as ICameraService
        // Every click opens the camera, resets the widget state and records the scan as the last
        // used function, whether or not the guide ran.
        cameraService.startCaptureWithImages(this, getString(R.string.take_photo), "", null)
        WidgetState.reset()
        popupService.saveLastUseFunction(FunctionCodes.Code.SCAN.value)
    }

    fun setNavIconSize(bottomNav: BottomNavigationView) {
        // Assumes the first child is a BottomNavigationMenuView and that each item holds
        // material's icon view. Otherwise the cast or layoutParams access throws.
        val bottomNavigationMenuView = bottomNav.getChildAt(0) as BottomNavigationMenuView
        for (i in 0 until bottomNavigationMenuView.childCount) {
            val iconView =
                bottomNavigationMenuView.getChildAt(i).findViewById<View>(com.google.android.material.R.id.icon)
            val layoutParams = iconView.layoutParams

            // The 20 dp icon size is converted to pixels using the screen density; at density 3.0
            // each side becomes 60 px.
            layoutParams.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                resources.displayMetrics
            ).toInt()
            layoutParams.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                resources.displayMetrics
            ).toInt()
            iconView.layoutParams = layoutParams
        }
    }

    /**
     * Shows a dialog with a single button; pressing it closes the dialog and starts
     * UserAccountManager.login.
     */
    fun showVipBindingDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("温馨提示")
        alertDialog.setMessage("您在游客状态下购买了VIP,\n登录后,VIP会员将跟登录的账号绑定。(若登录账号已有会员,绑定后会延长会员期限)")
        alertDialog.setPositiveButton("知道了") { dialog, _ ->
            dialog?.dismiss()
            UserAccountManager.login()
        }
        alertDialog.show()
    }

    /**
     * The flag lives in the companion, so it is shared by every HomeActivity instance and can be
     * reached by the nested receiver. It starts as false in each new process.
     */
    companion object {
        private var shouldRestartSplash: Boolean = false
        fun setRestartSplashPending(f: Boolean) {
            shouldRestartSplash = f
        }
    }
}
