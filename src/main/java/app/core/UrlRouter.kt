/*
 * Builds and starts launch intents for app screens. getSplashIntent sends VIP users straight to
 * the home screen and everyone else to a VIP splash activity, or to the normal splash when that
 * component is not enabled. openRouterUrl maps http or https links to a web view and "scanner"
 * links to feature screens by host, getting each feature's intent from services looked up through
 * ARouter. When the link came from a scheme, the target rides inside the splash intent, so
 * launching still goes through the splash or home screen.
 */
package app.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.URLUtil
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.router.interfaces.ICameraService
import com.ixvafen.scanner.router.interfaces.IDocConvertService
import com.ixvafen.scanner.router.interfaces.IHomeService
import com.ixvafen.scanner.router.interfaces.IVipService
import com.ixvafen.scanner.router.interfaces.IWebViewService

object UrlRouter {

    fun getSplashIntent(): Intent {
        val intent = Intent()
        val vipService: IVipService = ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
        // For VIP users the home intent is returned as is, and the empty intent built above is not
        // used.
        if (vipService.isVip()) {
            val homeService: IHomeService = ARouter.getInstance().build("/home_page/HomeService").navigation() as IHomeService
            return homeService.getHomeIntent(AppContext.appContext)
        } else {
            var componentName = ComponentName(
                AppContext.applicationContext,
                "com.ixvafen.scanner.splash.VipSplashActivity"
            )
            // Fall back to the normal splash when the VIP splash component is not enabled
            if (AppContext.appContext.packageManager.getComponentEnabledSetting(componentName)
                != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            ) {
                componentName = ComponentName(
                    AppContext.applicationContext,
                    "com.ixvafen.scanner.splash.NormalSplashActivity"
                )
            }
            intent.component = componentName
        }
        return intent
    }

    fun openRouterUrl(context: Context?, originUrl: String?, fromScheme: Boolean = false) {
        // A null or empty URL starts nothing.
        if (originUrl.isNullOrEmpty())
            return
        // A null context falls back to the application context.
        val context = context ?: AppContext.applicationContext
        val uri = Uri.parse(originUrl)
        val splashIntent = getSplashIntent()
        val cameraService: ICameraService = ARouter.getInstance().build("/camera/CameraService")
            .navigation() as ICameraService
        val homeService: IHomeService = ARouter.getInstance().build("/home_page/HomeService")
            .navigation() as IHomeService
        val webService: IWebViewService = ARouter.getInstance().build("/webview/WebViewServiceImpl")
            .navigation() as IWebViewService
        val docConvertService: IDocConvertService = ARouter.getInstance().build("/doc_convert/DocConvertService")
            .navigation() as IDocConvertService
        var targetIntent: Intent? = when {
            URLUtil.isNetworkUrl(originUrl) -> webService.getWebViewIntent(context, originUrl)
            uri?.scheme == "scanner" -> {
                val function = uri.getQueryParameter("function")
                val url = uri.getQueryParameter("url")
                val title = uri.getQueryParameter("title")
                val dirPath = uri.getQueryParameter("dirPath") ?: ""
                // A scanner URL without a host returns from openRouterUrl at once, starting
                // nothing.
                when (uri.host ?: return) {
                    "openCamera" -> {
                        // A missing function parameter is passed as an empty string.
                        cameraService.createIntentWithImages(context, function ?: "", null, "")
                    }
                    "openDocConvert" -> docConvertService.getMainIntent(context)

                    "openWebPage" -> webService.getWebViewIntent(context, url, title)

                    "openVipPage" -> webService.getVipWebViewIntent(context, function, url, title)

                    "openWebVipPage" -> webService.getVipWebViewIntent(context, function, url, title)

                    "openDocument" -> homeService.getDocumentIntent(dirPath, context, Analytics.currentPage())
                    else -> null
                }
            }
            else -> null
        }
        // Unknown hosts and other schemes yield null, so nothing is started.
        if (targetIntent != null) {
            if (fromScheme) {
                // The screen that receives this intent can read the target from the
                // "ROUTER_INTENT" extra.
                splashIntent.putExtra("ROUTER_INTENT", targetIntent)
                // These flags start the activity in a new task and clear any activities above an
                // existing instance of it.
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(splashIntent)
            } else {
                context.startActivity(targetIntent)
            }
        }
    }
}
