/*
 * Keeps a draggable floating ball on screen. A ticker wakes a background loop every two seconds,
 * and that loop shows or cancels the ball on the main thread. The ball is visible only when the
 * bound client has not hidden it and FloatWindowChecker allows it. Window lifecycle callbacks move
 * ballState between opaque and dimmed. Clicks on the ball either brighten it again or open the
 * home screen with a camera intent. The first time the ball appears while the tip flag is set, a
 * short-lived tip window is shown beside it.
 */
package com.ixvafen.scanner.floatwindow

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.router.interfaces.ICameraService
import com.ixvafen.scanner.router.interfaces.IHomeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.ActivityStarter
import app.core.Analytics
import app.core.DensityUtils
import app.core.FloatWindow
import app.core.FloatWindowChecker
import app.core.FloatWindowManager
import app.core.R
import app.core.IFloatWindowService
import app.core.OnWindowClickListener
import app.core.OnWindowLifecycle
import app.core.RequestCodes
import app.core.WindowDraggable

class SpriteService : Service(), OnWindowLifecycle, OnWindowClickListener<View> {

    private val homeService by lazy {
        ARouter.getInstance().build("/home_page/HomeService")
            .navigation() as IHomeService
    }
    private val cameraService by lazy {
        ARouter.getInstance().build("/camera/CameraService")
            .navigation() as ICameraService
    }

    /**
     * Built on first access. The apply block stores the ball view, so ballView stays null until
     * something touches xToast. Taps on R.id.ball reach onClick.
     */
    private val xToast by lazy {
        FloatWindow<View>(application)
            .setContentView(R.layout.float_ball)
            .addWindowFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            .setDraggable(WindowDraggable())
            .setOnLifecycle(this)
            .setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
            .setOnClickListener(R.id.ball, this)
            .apply {
                ballView = findViewById(R.id.ball)
            }
    }

    /**
     * 0 after the window is dismissed, 2 while opaque, and 1 once it has faded to half alpha.
     * onClick ignores taps in state 0.
     */
    private var ballState: Int = 0
    private var ballChannel: ReceiveChannel<Unit>? = null
    /**
     * Starts true, so the ticker loop never shows the ball until a client calls show() through the
     * binder.
     */
    private var hidden = true
    private var ballJob: Job? = null
    private var ballView: View? = null
    private var floatToast: FloatWindow<*>? = null

    override fun onBind(intent: Intent?): IBinder {
        return FloatWindowBinder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!FloatWindowManager.isFloatEnabled()) return START_NOT_STICKY
        // Stops any ticker from an earlier start command before a new one replaces it.
        ballChannel?.cancel()
        // Emits immediately, then every 2000 ms.
        ballChannel = ticker(2000, 0)
        GlobalScope.launch(Dispatchers.Default) {
            while (FloatWindowManager.isFloatEnabled() && FloatWindowManager.isBallEnabled()) {
                // Receiving from a cancelled ticker throws a CancellationException, which ends
                // this coroutine; a null channel returns instead.
                ballChannel?.receive() ?: return@launch
                val visibility =
                    !hidden && FloatWindowChecker.canShow(this@SpriteService)
                // Window calls run on the main thread and act only when the current state differs
                // from the wanted one.
                withContext(Dispatchers.Main) {
                    if (xToast.isShowing() && !visibility) {
                        xToast.cancel()
                    } else if (!xToast.isShowing() && visibility) {
                        showToast()
                    }
                }
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        // The ticker is closed with the service, so its loop ends too.
        ballChannel?.cancel()
        super.onDestroy()
    }

    /**
     * Failures are dropped. The ball still reports not showing, so the next tick tries again.
     */
    private fun showToast() {
        try {
            createToast()
            xToast.show()
        } catch (ignore: Exception) {
            // 显示失败时忽略
        }
    }

    /**
     * 创建一个提示Toast
     */
    private fun createToast() {
        val floatRecommendManager = FloatWindowManager
        // Clearing the flag first limits the tip to one appearance. The offset puts the tip one
        // ball size plus 4 dp from the vertical center, and it closes itself after 5000 ms.
        if (floatRecommendManager.shouldShowTip()) {
            floatRecommendManager.setShowTip(false)
            floatToast = FloatWindow<View>(application)
                .setContentView(R.layout.float_tip)
                .addWindowFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                .setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
                .setYOffset(resources.getDimensionPixelOffset(R.dimen.ballSize) + DensityUtils.dp2px(this, 4f))
                .setOnClickListener(R.id.tip, this)
                .setDuration(5000)
                .show()
        }
    }

    override fun onDismiss(window: FloatWindow<*>?) {
        ballState = 0
        FloatWindowManager.setShown(false)
        // A tip that is still open goes away with the ball.
        floatToast?.cancel()
    }

    override fun onShow(floatWindow: FloatWindow<*>?) {
        ballState = 2
        FloatWindowManager.setShown(true)
        ballView?.alpha = 1f
        reportEvent("show", "suspend_ball_desk")
        floatWindow?.let {
            // After two seconds the ball drops to state 1 and animates to 0.5 alpha.
            MainScope().launch {
                delay(2000)
                ballState = 1
                ballView?.animate()?.alpha(0.5f)?.start()
            }
        }
    }

    override fun onClick(floatWindow: FloatWindow<*>?, view: View?) {
        view ?: return
        if (view.id == R.id.ball) {
            reportEvent("click", "suspend_ball_desk")
            when (ballState) {
                // A tap on the dimmed ball brightens it and opens a two-second window in state 2,
                // where a second tap opens the home screen.
                1 -> {
                    // 点击半透明悬浮球
                    ballJob = MainScope().launch {
                        view.animate().alpha(1.0f).start()
                        ballState = 2
                        delay(2000)
                        view.animate().alpha(0.5f).start()
                        ballState = 1
                    }
                }
                2 -> {
                    // 点击不透明悬浮球
                    ballJob?.cancel()
                    // The camera intent travels inside the home intent under "ROUTER_INTENT".
                    // NEW_TASK is needed because the start comes from a service context.
                    val intent = homeService.getHomeIntent(view.context)
                    val cameraIntent = cameraService.createIntent(view.context)
                    cameraIntent.putExtra("select_scene_index", view.context.getString(R.string.file_scan))
                    cameraIntent.putExtra("present_path", "")
                    intent.putExtra("ROUTER_INTENT", cameraIntent)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    ActivityStarter.start(this, intent, RequestCodes.deskBall)
                }
            }
        } else {
            // Any other clicked view, such as the tip, closes its own window.
            floatWindow?.cancel()
        }
    }

    private fun reportEvent(action: String, target: String) {
        Analytics.logEvent("_ksm_suspend_ball_desk", action = action, target = target)
    }

    /**
     * 控制页面是否显示浮动窗口
     */
    private inner class FloatWindowBinder : IFloatWindowService.Stub() {

        override fun show() {
            // Binder calls arrive off the main thread, so they switch to it before touching the
            // window.
            MainScope().launch {
                hidden = false
                if (!xToast.isShowing()) {
                    showToast()
                }
            }
        }

        override fun dismiss() {
            MainScope().launch {
                hidden = true
                if (xToast.isShowing()) {
                    xToast.cancel()
                }
            }
        }

        override fun cancel() {
            // Only ends the ticker loop; a ball already on screen stays as it is.
            ballChannel?.cancel()
        }
    }
}
