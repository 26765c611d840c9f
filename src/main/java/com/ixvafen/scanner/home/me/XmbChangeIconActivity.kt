/*
 * Lets the user choose between the normal icon and the VIP icon, and keeps that choice as a
 * boolean in SpUtils under ICON_KEY. onCreate reads the stored flag and marks the matching image
 * as selected. Switching back to normal needs no check. Choosing VIP goes through vipService's
 * dialog, whose callback updates the flag and calls applyIcon to save the choice and redraw both
 * images.
 */
package com.ixvafen.scanner.home.me

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IVipService
import app.core.BaseActivity
import app.core.SpUtils
import app.core.ToastUtils
import app.core.VipSource

class XmbChangeIconActivity : BaseActivity(), View.OnClickListener {
    private lateinit var iconNormal: ImageView
    private lateinit var iconVip: ImageView
    /**
     * True means the VIP icon is currently selected; this flag does not record VIP membership.
     */
    private var isVip: Boolean = false // 是否已使用新图标
    
    // 路由服务实例
    private val vipService: IVipService by lazy {
        ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xmb_change_icon)
        
        // 加载图标状态
        isVip = SpUtils.getBoolean(ICON_KEY, false)
        
        val backButton = findViewById<View>(R.id.icon_back)
        backButton.setOnClickListener(this)
        
        iconNormal = findViewById(R.id.icon_normal)
        iconVip = findViewById(R.id.icon_vip)
        
        // 设置点击监听器
        iconVip.setOnClickListener(this)
        iconNormal.setOnClickListener(this)
        
        // 初始化图标选择状态
        iconVip.setImageResource(if (isVip) R.drawable.icon_selected else R.drawable.icon_unselected)
        iconNormal.setImageResource(if (!isVip) R.drawable.icon_selected else R.drawable.icon_unselected)
    }

    override fun getPageName(): String {
        return "changeIcon"
    }

    override fun getPageId(): String {
        return "changeIcon"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.icon_back -> {
                finish()
            }
            R.id.icon_normal -> {
                // Tapping the option that is already selected does nothing.
                if (isVip) {
                    // 切换到普通图标，不需要VIP验证
                    isVip = false
                    applyIcon(false)
                }
            }
            R.id.icon_vip -> {
                if (!isVip) {
                    // 使用VIP检查服务检查并要求VIP
                    vipService.showFunctionVipDialog(this, VipSource.ICON_CHANGE.value) {
                        // VIP检查通过后的回调
                        isVip = true
                        applyIcon(true)
                    }
                }
            }
        }
    }
    
    /**
     * Saves the choice first, then always marks exactly one of the two images as selected.
     */
    private fun applyIcon(useNewIcon: Boolean) {
        // 保存状态
        SpUtils.putBoolean(ICON_KEY, useNewIcon)
        
        // 更新UI
        iconVip.setImageResource(if (useNewIcon) R.drawable.icon_selected else R.drawable.icon_unselected)
        iconNormal.setImageResource(if (!useNewIcon) R.drawable.icon_selected else R.drawable.icon_unselected)
        
        ToastUtils.showMessage(this, getString(R.string.icon_changed))
    }
    
    companion object {
        /**
         * Unset storage reads as false, so renaming this key makes every user fall back to the
         * normal icon.
         */
        val ICON_KEY = "icon_vip"
    }
}
