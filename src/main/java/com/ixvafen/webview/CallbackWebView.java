/*
 * Wraps a WebView so page-load, request, error, title, alert and file-chooser events go to one
 * WebViewCallback. The constructor stores the callback and then runs setupSettings, which builds a
 * CallbackViewClient and a CallbackChromeClient around that same callback and applies fixed
 * WebSettings. Each client forwards an event only when its callback is non-null, and otherwise
 * falls back to the default WebView behaviour. The clients keep their own final copy of the
 * callback, so the one that matters must be passed at construction.
 */
package com.ixvafen.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.AppContext;
import app.core.ToastUtils;

/**
 * WebView that forwards page and chrome client events to a {@link WebViewCallback}.
 */
@SuppressLint("ViewConstructor")
public final class CallbackWebView extends WebView {

    /**
     * Read when setupSettings builds the clients; replacing it through setCallback alone does not
     * reach clients already installed, since each keeps its own final copy.
     */
    public WebViewCallback callback;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public CallbackWebView(Context context, WebViewCallback callback) {
        super(context);
        this.callback = callback;
        // Must come after the field assignment above, because setupSettings hands the current
        // callback to both clients.
        setupSettings();
    }

    public final WebViewCallback getCallback() {
        return this.callback;
    }

    public final void setCallback(WebViewCallback webViewCallback) {
        this.callback = webViewCallback;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupSettings() {
        setWebChromeClient(new CallbackChromeClient(callback));
        setWebViewClient(new CallbackViewClient(callback));
        WebSettings settings = getSettings();

        {
            // Single-column layout, together with overview mode and wide viewport, makes pages fit
            // the screen width; SimpleWebViewActivity turns the last two off again after
            // construction.
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
        }
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setJavaScriptEnabled(true);
        // With this mode an HTTPS page will not load any HTTP subresource.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);

        // This is a static WebView setting, so it applies to every WebView in the process, not
        // only this one.
        setWebContentsDebuggingEnabled(true);

    }

    /**
     * Forwards navigation events; each override runs the default WebViewClient behaviour before
     * the callback, or instead of it when the callback gives no answer.
     */
    public static final class CallbackViewClient extends WebViewClient {

        public final WebViewCallback callback;

        public CallbackViewClient(WebViewCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            if (this.callback != null) {
                this.callback.onPageStarted2(webView, url, favicon);
            }

        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (this.callback != null) {
                this.callback.onPageFinished2(webView, url);
            }


        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest
                webResourceRequest) {

            // A null from the callback, or a missing callback, falls through to the default
            // implementation, which lets the WebView fetch the resource normally.
            WebResourceResponse webResourceResponse = null;
            if (this.callback != null) {
                webResourceResponse = this.callback.shouldInterceptRequest2(webView, webResourceRequest);

            }
            if (webResourceResponse != null) {
                return webResourceResponse;
            } else {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

        }


        @Override
        public void onReceivedError(WebView webView, int errorCode, String
                description, String failingUrl) {
            // The default handling runs first, then the callback gets the same code, description
            // and failing URL.
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // 处理失败的情况
            if (this.callback != null) {
                this.callback.onReceivedError2(webView, errorCode, description, failingUrl);
            }

        }


        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself; without a callback, navigation
            // is never overridden.
            boolean ret = false;
            if (this.callback != null) {
                ret = this.callback.shouldOverrideUrlLoading2(view, url);

            }
            return ret;
        }


    }

    public static final class CallbackChromeClient extends WebChromeClient {

        public final CallbackWebView.WebViewCallback callback;

        public CallbackChromeClient(CallbackWebView.WebViewCallback callback) {
            this.callback = callback;
        }

        /**
         * Shows the alert text as a toast instead of a dialog, then confirms the JsResult so the
         * page's script resumes; returning true tells the WebView the alert was handled and
         * suppresses its own dialog.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            ToastUtils.show(AppContext.get(), message, 0);
            if (result != null) {
                result.confirm();
            }
            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (this.callback != null) {
                this.callback.onReceivedTitle2(webView, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (this.callback != null) {
                this.callback.onShowFileChooser2(webView, filePathCallback, fileChooserParams);
            }
            // True only when a callback took filePathCallback and is responsible for answering it;
            // false makes the WebView treat the chooser request as not handled.
            return this.callback != null;
        }

    }


    /**
     * Receivers for the forwarded events; the return values of shouldInterceptRequest2 and
     * shouldOverrideUrlLoading2 are used as described at the matching client methods.
     */
    public interface WebViewCallback {
        public void onPageStarted2(WebView view, String url, Bitmap favicon);

        public void onPageFinished2(WebView view, String url);

        public void onShowFileChooser2(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams
                fileChooserParams);

        public WebResourceResponse shouldInterceptRequest2(WebView webView, WebResourceRequest request);

        public void onReceivedError2(WebView webView, int errorCode, String description, String failUrl);

        public void onReceivedTitle2(WebView webview, String title);

        public boolean shouldOverrideUrlLoading2(WebView webView, String url);


    }
}
