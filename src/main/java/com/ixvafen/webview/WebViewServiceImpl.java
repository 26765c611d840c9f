package com.ixvafen.webview;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.router.interfaces.IWebViewService;

import app.core.PayInfo;
import app.core.VipStatistics;
import app.core.dj0;
import app.core.hv2;

@Route(path = "/webview/WebViewServiceImpl")
public final class WebViewServiceImpl implements IWebViewService {

    @Override
    public void reportPaymentStat(boolean userVip, dj0<? super String, ? super Boolean, ? super PayInfo, ? super Integer, ? super Integer, ? super Double, hv2> listener) {
        VipStatistics.INSTANCE.reportPaymentStat(userVip, listener);
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public Intent getWebViewIntent(Context context, String url, String title) {
        Intent ret = SimpleWebViewActivity.createIntent(context, url, title);
        return ret;
    }

    @Override
    public void openVipWebView(Context context, String url) {
        VipWebViewActivity.Companion.start$default(VipWebViewActivity.Companion, context, url,null, 4, null);
    }

    @Override
    public void preloadVip() {
        VipWebViewActivity.Companion.preload();
    }

    @Override
    public void openFeedback(Context context) {
        FeedbackActivity.launch(context);
    }

    @Override
    public Intent getVipWebViewIntent(Context context, String vipType, String impId, String from) {
        return VipWebViewActivity.Companion.createIntent( context, vipType, impId, from);
    }
}
