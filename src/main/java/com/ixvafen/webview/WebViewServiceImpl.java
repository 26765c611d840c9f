/*
 * Router-registered implementation of IWebViewService that forwards each call to
 * SimpleWebViewActivity, to VipWebViewActivity's companion or to VipStatistics, and keeps no state
 * of its own. Opening and preloading go to the companion, plain and feedback intents come from
 * SimpleWebViewActivity.createIntent, and init does nothing.
 */
package com.ixvafen.webview;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.router.interfaces.IWebViewService;

import com.ixvafen.scanner.R;

import app.core.PreOrderData;
import app.core.VipStatistics;
import kotlin.Unit;
import kotlin.jvm.functions.Function6;

@Route(path = "/webview/WebViewServiceImpl")
public final class WebViewServiceImpl implements IWebViewService {

    @Override
    public void reportPaymentStat(boolean isFakePayment, Function6<? super String, ? super Boolean, ? super PreOrderData, ? super Integer, ? super Integer, ? super Double, Unit> listener) {
        // Passes the flag and listener through unchanged.
        VipStatistics.INSTANCE.reportPaymentStat(isFakePayment, listener);
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public Intent getWebViewIntent(Context context, String url, String title) {
        // Only builds the intent; the caller must start it, unlike openFeedback, which starts its
        // activity itself.
        return SimpleWebViewActivity.createIntent(context, url, title);
    }

    @Override
    public void openVipWebView(Context context, String url) {
        VipWebViewActivity.Companion.start(context, url);
    }

    @Override
    public void preloadVip() {
        VipWebViewActivity.Companion.preload();
    }

    @Override
    public void openFeedback(Context context) {
        // The feedback page is the web screen in its feedback mode.
        Intent intent = SimpleWebViewActivity.createIntent(context, "http://scanner.example/html/scanner/feedback.html", context.getString(R.string.me_feedback_title));
        // Setting from to feedback makes SimpleWebViewActivity load this URL without resolving it
        // and keep the given title instead of page titles.
        context.startActivity(intent.putExtra("from", "feedback"));
    }

    @Override
    public Intent getVipWebViewIntent(Context context, String vipType, String impId, String from) {
        return VipWebViewActivity.Companion.createIntent( context, vipType, impId, from);
    }
}
