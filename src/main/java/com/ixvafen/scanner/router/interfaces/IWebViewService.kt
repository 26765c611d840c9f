package com.ixvafen.scanner.router.interfaces

import android.content.Context
import android.content.Intent
import app.core.PreOrderData
import com.alibaba.android.arouter.facade.template.IProvider

/** Web pages and the VIP web page, route /webview/WebViewServiceImpl. */
interface IWebViewService : IProvider {
    /** Polls the payment result: callback(result, success, order, payType, vipType, price); null = report to the page. */
    fun reportPaymentStat(isFakePayment: Boolean, listener: ((String, Boolean, PreOrderData?, Int, Int, Double) -> Unit)?)
    fun getWebViewIntent(context: Context, url: String?, title: String? = null): Intent
    fun openVipWebView(context: Context, url: String)
    fun preloadVip()
    fun openFeedback(context: Context)
    fun getVipWebViewIntent(context: Context, vipType: String?, impId: String?, from: String?): Intent
}
