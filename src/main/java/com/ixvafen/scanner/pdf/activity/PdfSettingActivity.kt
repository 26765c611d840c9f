/*
 * Shows the PDF settings list and applies the choices the user makes in it. Every setting is read
 * from and written to PdfPrefs under the key returned by pathFileName(). buildItems creates four
 * rows with item types 1000 to 1003, and onItemClick dispatches on those same numbers. The
 * password and page-number entries go through the VIP service first. The activity registers as a
 * preference listener in onCreate and unregisters in onDestroy. Between those calls, any change
 * with a non-empty key rebuilds the whole list, so the rows keep showing the stored values.
 */
package com.ixvafen.scanner.pdf.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import app.core.BaseSettingActivity
import app.core.DialogUtils
import app.core.PasswordDialog
import app.core.PdfPrefs
import app.core.PdfSettingItemBean
import app.core.ToastUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IVipService

/**
 * PDF 设置页。
 * 设置项:
 * 密码（受会员权限控制，可修改或删除）
 * 页码
 * 矩形
 * 页边距
 */
class PdfSettingActivity : BaseSettingActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    private val vipService: IVipService by lazy {
        ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this page from a non-activity context; the
         * target name travels under "KEY_PATH_FILE_NAME".
         */
        fun startActivity(context: Context, dirPathFileName: String) {
            val intent = Intent(context, PdfSettingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("KEY_PATH_FILE_NAME", dirPathFileName)
            context.startActivity(intent)
        }
    }

    override fun getTitleText(): String {
        return getString(R.string.pdf_setting)
    }

    override fun buildItems(): List<PdfSettingItemBean> {
        // A null or empty stored password shows the "unset" status; any other value shows "set".
        val pwdStatus = if (TextUtils.isEmpty(PdfPrefs.getPassword(pathFileName()))) {
            R.string.pdf_password_unset
        } else {
            R.string.pdf_password_set
        }
        // 页边距
        val marginItem = PdfSettingItemBean(
                1003,
                getString(R.string.pdf_page_margin_title),
                getString(R.string.pdf_page_margin_desc),
                "",
                2,
        )
        // The margin row's checked state mirrors the stored flag; type 1003 in onItemClick flips
        // it.
        marginItem.checked = PdfPrefs.isMarginEnabled(pathFileName())
        return listOf(
                // 密码设置
                PdfSettingItemBean(
                        1000,
                        getString(R.string.pdf_setting_password_title),
                        "",
                        getString(pwdStatus),
                        1,
                ),
                // 页码标记
                PdfSettingItemBean(
                        1001,
                        getString(R.string.pdf_page_num_title),
                        "",
                        PdfSettingItemBean.Companion.resolveTitle(PdfPrefs.getPageNum(pathFileName())),
                        1,
                ),
                // 矩形
                PdfSettingItemBean(
                        1002,
                        getString(R.string.pdf_rectangle_title),
                        PdfSettingItemBean.Companion.resolveTitle(PdfPrefs.getPageSize(pathFileName())),
                        PdfSettingItemBean.Companion.resolveTitle(PdfPrefs.getOrientation(pathFileName())),
                        1,
                ),
                marginItem,
        )
    }

    override fun onItemClick(item: PdfSettingItemBean) {
        when (item.itemType) {
            1000 -> {
                // 设置或移除操作密码
                showPasswordOptions()
            }
            1001 -> {
                // 设置页码
                requestPageNumAccess()
            }
            1002 -> {
                // 矩形设置
                PdfRectangleActivity.start(this, pathFileName())
            }
            1003 -> {
                // 页边距开关
                val on = !PdfPrefs.isMarginEnabled(pathFileName())
                // The new value is stored first, then the same row object is updated and the
                // adapter refreshed, so the switch matches storage without a rebuild.
                PdfPrefs.setMarginEnabled(pathFileName(), on)
                item.checked = on
                itemAdapter().refresh()
            }
            else -> {
                // 无操作
            }
        }
    }

    /**
     * 校验会员权限后进入页码设置。
     */
    private fun requestPageNumAccess() {
        // Opening the page-number screen is handed to the VIP dialog for the "pdf_num" function as
        // its callback, rather than being started directly.
        vipService.showFunctionVipDialog(this, "pdf_num") {
            PdfPageNumActivity.start(this, pathFileName())
        }
    }

    /**
     * 根据当前密码状态展示修改与移除选项。
     */
    private fun showPasswordOptions() {
        // For a non-VIP user, the callback re-enters this method, so the VIP check runs again
        // before any password option appears.
        if (!vipService.isVip()) {
            vipService.showFunctionVipDialog(this, "pdf_password") {
                showPasswordOptions()
            }
            return
        }
        if (!TextUtils.isEmpty(PdfPrefs.getPassword(pathFileName()))) {
            // 已有密码时提供修改与移除
            val items = arrayOf<CharSequence>(
                    getText(R.string.pdf_password_change),
                    getText(R.string.pdf_password_remove))
            // Index 0 (change) reopens the setup dialog; any other index, here remove, clears the
            // password by storing null.
            DialogUtils.showListDialog(this, getString(R.string.pdf_password_options_title), items) { _: DialogInterface?, which: Int ->
                if (which == 0) {
                    runPasswordSetup()
                } else {
                    PdfPrefs.setPassword(pathFileName(), null)
                }
            }
        } else {
            // 无密码时弹出设置弹窗
            runPasswordSetup()
        }
    }

    /**
     * 展示密码设置弹窗，并在确认后写入偏好。
     */
    private fun runPasswordSetup() {
        val dialog = PasswordDialog(this)
        dialog.setTitle(R.string.pdf_setting_password_title)
        // 设置确认后的处理逻辑，并展示弹窗
        dialog.setOnConfirm { password ->
            if (!TextUtils.isEmpty(password)) {
                PdfPrefs.setPassword(pathFileName(), password!!)
                ToastUtils.showToast(this, R.string.pdf_password_saved)
            }
        }
        dialog.show()
    }

    /**
     * A null or empty key is skipped; otherwise every row is rebuilt from PdfPrefs and the adapter
     * contents are replaced, not merged.
     */
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        if (!TextUtils.isEmpty(key)
        ) {
            // 当选项数据发生变化时，重新构建页面数据
            val items = buildItems()
            itemAdapter().clearItems()
            itemAdapter().addItems(items)
            itemAdapter().refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call in onDestroy, so refreshes only happen while this
        // activity is alive.
        PdfPrefs.getPreferences().registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        PdfPrefs.getPreferences().unregisterOnSharedPreferenceChangeListener(this)
    }
}
