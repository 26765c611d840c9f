package com.ixvafen.webview

import android.app.Activity
import android.webkit.WebView
import app.core.Analytics
import app.core.PreOrderData

/** The JS bridge "AndroidWebview" of the web screens, and the report of a payment result. */
class RunJavascript(val activity: Activity, val webView: WebView) {

    companion object {
        /** Reports a payment result of the VIP page to the stats. */
        @JvmStatic
        fun report(
            eventId: String, page: String, function: String, payType: Int, vipType: Int, price: Double,
            order: PreOrderData?, result: String, isFakePayment: Boolean
        ) {
            val extra = "function=$function&pay_type=$payType&vip_type=$vipType&price=$price" +
                "&order=${order?.orderId}&fake=$isFakePayment"
            Analytics.trackEvent(page, eventId, "pay", result, extra)
        }
    }
}
