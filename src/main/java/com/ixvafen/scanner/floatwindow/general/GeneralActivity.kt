/*
 * Shows a settings screen with two toggles, the floating ball and the desktop entry, bound to
 * GeneralViewModel and a GeneralAdapter that calls back into this activity. A tap goes to
 * onItemClick. If the tap would switch a toggle on and the needed system permission is missing, it
 * shows a dialog that opens the system settings page with a PermissionGuideActivity animation on
 * top. Otherwise it asks the view model to flip the value. onItemCheckedChanged applies a switch's
 * new state to FloatWindowManager, and onActivityResult refreshes the view model on return from
 * settings, with Analytics events logged throughout.
 */
package com.ixvafen.scanner.floatwindow.general

import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import com.alibaba.android.arouter.facade.annotation.Route
import app.core.ActivityGeneralBinding
import app.core.Analytics
import app.core.BaseActivity
import app.core.FloatWindowManager
import app.core.GeneralAdapter
import com.ixvafen.scanner.floatwindow.general.data.GeneralBean
import app.core.R
import app.core.ToastUtils
import app.core.XPermission
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Route(path = "/float_window/GeneralActivity")
class GeneralActivity: BaseActivity(), GeneralItemListener {

    /**
     * Created on first access, which is initBinding during onCreate; ViewModelProvider(this) keeps
     * the instance across configuration changes.
     */
    val viewModel by lazy { ViewModelProvider(this).get(GeneralViewModel::class.java) }

    /**
     * Assigned in onCreate before initBinding; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataBinding: ActivityGeneralBinding

    override fun getPageId(): String {
        return "_ksm_suspend_ball_me"
    }

    override fun getPageName(): String {
        return "suspend_ball"
    }

    override fun onItemClick(data: GeneralBean) {
        // Items are told apart by comparing the title with the string resources, so an item whose
        // title matches neither is ignored.
        when (data.title) {
            getString(R.string.title_general_suspend_ball) -> {
                // data.checked is the state before the tap: an item that is on reports the off
                // event, and one that is off reports the open event.
                reportEvent("click", if(data.checked) "suspend_off" else "suspend_open")
                // Permission is only required when turning the ball on; turning it off goes
                // straight to the view model.
                if (!data.checked && !XPermission.canDrawOverlays(this)) {
                    // The first lambda starts the permission request and logs a click; the other
                    // two only log show and back events.
                    FloatWindowManager.showDialog(this, {
                        requestOverlay()
                        reportEvent("click", "power")
                    }, {
                        reportEvent("show", "power")
                    }, {
                        reportEvent("back", "power")
                    })
                } else {
                    viewModel.changeSuspendBall(!data.checked)
                }
            }
            getString(R.string.title_general_desk) -> {
                reportEvent("click", if(data.checked) "desk_off" else "desk_open")
                // Same flow as the ball, but gated on usage-stats access.
                if (!data.checked && !XPermission.hasUsageStatsPermission(this)) {
                    FloatWindowManager.showDialog(this, {
                        requestUsageStatus()
                        reportEvent("click", "power")
                    }, {
                        reportEvent("show", "power")
                    }, {
                        reportEvent("back", "power")
                    })
                } else {
                    viewModel.changeDesk(!data.checked)
                }
            }
        }
    }

    override fun onItemCheckedChanged(button: CompoundButton, data: GeneralBean, isChecked: Boolean) {
        when (data.title) {
            getString(R.string.title_general_suspend_ball) -> {
                // isChecked is the switch's new state and is written as is; only the ball toggle
                // shows a toast.
                FloatWindowManager.setSuspendBallEnabled(isChecked)
                ToastUtils.show(this, "桌面悬浮入口已${if (isChecked) "开启" else "关闭"}")
                reportEvent(if (isChecked) "suspend_open_success" else "suspend_off_success")
            }
            getString(R.string.title_general_desk) -> {
                FloatWindowManager.setDeskEnabled(isChecked)
                reportEvent(if (isChecked) "desk_open_success" else "desk_off_success")
            }
        }

    }

    fun initBinding() {
        dataBinding.setActivity(this)
        dataBinding.setViewModel(viewModel)
        dataBinding.lifecycleOwner = this
        // The adapter gets this activity as its GeneralItemListener, so taps and switch changes
        // come back to onItemClick and onItemCheckedChanged.
        dataBinding.setAdapter(GeneralAdapter(this, LiveDataDiffCallback()))
    }

    /**
     * Every event carries this page's id, name and source; name stays null for page-level events
     * such as the show in onCreate.
     */
    private fun reportEvent(action: String, name: String? = null) {
        Analytics.trackEvent(getPageId(), getPageName(), getSource(), action, name)
    }

    private fun requestOverlay() {
        lifecycleScope.launch {
            XPermission.requestOverlayPermission(this@GeneralActivity, REQUEST_CODE_OVERLAY)
            // 打开系统设置后再显示权限引导动画
            delay(200L)
            // The overlay guide plays data1.json, while the usage-stats guide plays data.json.
            openPermissionGuide("data1.json")
        }
    }

    private fun requestUsageStatus() {
        lifecycleScope.launch {
            XPermission.requestUsageStatsPermission(this@GeneralActivity, REQUEST_CODE_USAGE_STATS)
            // Waits for the settings screen to open, as in requestOverlay, so the guide appears
            // above it.
            delay(200L)
            openPermissionGuide("data.json")
        }
    }
    private fun openPermissionGuide(lottieFileName: String) {
        val intent = Intent(this, PermissionGuideActivity::class.java)
        // PermissionGuideActivity reads this key to choose the Lottie file under
        // lottie/permission_guide.
        intent.putExtra("ANIM_FILE", lottieFileName)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * areContentsTheSame treats two items as equal when their current GeneralBean values are equal; areItemsTheSame uses equals
     * on the LiveData objects themselves.
     */
    class LiveDataDiffCallback: DiffUtil.ItemCallback<androidx.lifecycle.LiveData<GeneralBean>>() {
        override fun areContentsTheSame(
            oldItem: androidx.lifecycle.LiveData<GeneralBean>,
            newItem: androidx.lifecycle.LiveData<GeneralBean>
        ): Boolean {
            // Two items with no value yet count as having the same content.
            return oldItem.value == newItem.value
        }

        override fun areItemsTheSame(
            oldItem: androidx.lifecycle.LiveData<GeneralBean>,
            newItem: androidx.lifecycle.LiveData<GeneralBean>
        ): Boolean {
            return oldItem == newItem
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // resultCode is not consulted; the permission is checked again to choose between the
            // success and fail events.
            REQUEST_CODE_OVERLAY -> {
                viewModel.refreshSuspendBall(true)
                reportEvent(if (XPermission.canDrawOverlays(this)) "xfc_success" else "xfc_fail")
            }
            REQUEST_CODE_USAGE_STATS -> {
                viewModel.refreshDesk(true)
                reportEvent(if (XPermission.hasUsageStatsPermission(this)) "yylb_success" else "yylb_fail")
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initBinding, which writes into dataBinding.
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_general)
        initBinding()
        reportEvent("show")
    }

    companion object {
        /**
         * Distinct codes let onActivityResult tell the two settings returns apart; any other code
         * goes to the base class.
         */
        private const val REQUEST_CODE_USAGE_STATS = 85
        private const val REQUEST_CODE_OVERLAY = 86
    }

}
