// Stand-in for the account SDK's configuration (core.UserCenterConfig): server, keys, theme colour
// of its screens and the sign-in modules. The WeChat module answers that WeChat is not available.
package core

import android.graphics.Color
import android.widget.Toast
import app.core.ToastUtils
import com.veldatia.common.i.ManagerCreator
import com.veldatia.common.utils.ContextUtils

object UserCenterConfig {
    var privacy: String? = null
    var host: String? = null
    var license: String? = null
    var netKey: String? = null
    var netSecret: String? = null
    var wxId: String? = null
    var imei2: String? = null
    var themeColor: Int = Color.parseColor("#2F7CF6")

    private val managerCreators = ArrayList<ManagerCreator>()

    /** "#RRGGBB" or "#AARRGGBB"; anything else keeps the default. */
    fun initThemeColor(color: String?) {
        try {
            if (!color.isNullOrEmpty()) themeColor = Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
        }
    }

    /** With a WeChat app id the WeChat module is present; it cannot reach WeChat here. */
    fun initWxLogin(wxId: String?) {
        if (wxId.isNullOrEmpty() || managerCreators.any { it.getTag() == "wx" }) return
        managerCreators.add(object : ManagerCreator {
            override fun getTag() = "wx"
            override fun bind() {
                ToastUtils.show(ContextUtils.getPluginAppContext(), "微信不可用", Toast.LENGTH_SHORT)
                UserManager.bindFailed(UserManager.BIND_WX)
            }
        })
    }

    fun getManagerCreators(): List<ManagerCreator> = managerCreators
}
