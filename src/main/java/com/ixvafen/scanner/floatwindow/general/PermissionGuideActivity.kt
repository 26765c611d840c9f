/*
 * Shows a small transparent window that loops a Lottie animation named by the ANIM_FILE extra,
 * which GeneralActivity opens over the system settings page as a permission guide. It closes when
 * the animation or the area outside the window is tapped.
 */
package com.ixvafen.scanner.floatwindow.general

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.core.BaseActivity
import app.core.DensityUtils
import app.core.R
import app.core.StatusBarUtil

/**
 * 权限引导弹窗
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = "/float_window/PermissionGuideActivity")
class PermissionGuideActivity : BaseActivity() {
    /**
     * The transition is cleared after super.finish so closing is instant, matching the
     * zero-transition open in GeneralActivity.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtil.setColor(this, 0)

        // Both the decor view and the window background are made transparent so only the animation
        // shows.
        window.decorView.setBackgroundColor(resources.getColor(R.color.transparent))
        window.setBackgroundDrawableResource(R.color.transparent)

        // 限制窗口大小
        window.setLayout(
            DensityUtils.dp2px(this, 320f),
            DensityUtils.dp2px(this, 200f)
        )

        // 获取传递过来的动画文件名
        val animFile = intent.getStringExtra("ANIM_FILE")

        // 代码动态创建 Lottie 视图
        val animationView = com.airbnb.lottie.LottieAnimationView(this).apply {
            imageAssetsFolder = "lottie/permission_guide/images"
            // The JSON and its images (imageAssetsFolder) both come from the
            // lottie/permission_guide folder.
            setAnimation("lottie/permission_guide/$animFile")
            repeatCount = com.airbnb.lottie.LottieDrawable.INFINITE
            layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            )

            // 添加点击事件使弹窗可被点击手动关闭
            setOnClickListener {
                finish()
            }
        }

        window.setGravity(android.view.Gravity.CENTER)
        setContentView(animationView)

        // 允许触摸外部时关闭弹窗
        setFinishOnTouchOutside(true)
        // Playback starts only once the activity is resumed, and the animation then repeats
        // without end.
        lifecycleScope.launchWhenResumed {
            animationView.playAnimation()
        }
    }
}
