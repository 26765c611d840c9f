/*
 * Stands for the VIP purchase page that the pay server serves into the web screen. There is no
 * server: without an address the page only says that VIP purchase is not available.
 */
package com.ixvafen.webview

import android.content.Context
import android.content.Intent
import com.ixvafen.scanner.R

class VipWebViewActivity : SimpleWebViewActivity() {

    override fun onResume() {
        if (!urlLoaded && url.isEmpty()) {
            webView.loadData("<p>" + getString(R.string.vip_page_unavailable) + "</p>", "text/html", "utf-8")
            urlLoaded = true
        }
        super.onResume()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, url: String?, title: String? = null) {
            context.startActivity(intent(context, url, title))
        }

        /** Nothing to load ahead: the page has no server. */
        @JvmStatic
        fun preload() {
        }

        @JvmStatic
        fun createIntent(context: Context, vipType: String?, impId: String?, from: String?): Intent =
            intent(context, null, null).putExtra("vipType", vipType).putExtra("impId", impId).putExtra("from", from)

        private fun intent(context: Context, url: String?, title: String?): Intent =
            SimpleWebViewActivity.createIntent(context, url, title).setClass(context, VipWebViewActivity::class.java)
    }
}
