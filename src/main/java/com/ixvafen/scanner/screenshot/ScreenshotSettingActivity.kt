/*
 * Shows one switch bound to the stored screenshot flag. It starts from the stored value, or off
 * when none is stored, and writes every change straight back. ScreenShotServiceImpl reads this
 * flag on each media change.
 */
package com.ixvafen.scanner.screenshot

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.core.BaseActivity
import app.core.SpUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixvafen.scanner.R

/** Turns the screenshot listener on or off. */
@Route(path = "/screen_shot/ScreenshotSettingActivity")
class ScreenshotSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screenshot_setting)
        findViewById<View>(R.id.screenshot_back).setOnClickListener { finish() }
        findViewById<CompoundButton>(R.id.screenshot_switch).apply {
            isChecked = SpUtils.getBoolean(ScreenShotServiceImpl.KEY_ENABLE, false)
            // Each toggle is stored at once, with no separate save step, so leaving by the back
            // button keeps the choice.
            setOnCheckedChangeListener { _, checked -> SpUtils.putBoolean(ScreenShotServiceImpl.KEY_ENABLE, checked) }
        }
    }

    override fun getPageName() = "screen_shot"
}
