/*
 * Shows one URL in a CallbackWebView inside an activity that acts as that view's callback and as a
 * login listener. onCreate inflates the layout, and initWebView builds the view, reads the url,
 * title and from extras, attaches the JavaScript bridge and registers for login changes; the URL
 * itself is loaded once, in onResume. After every page finish, and on each login change, the
 * current user is sent to the page's onLoginChanged function, but only when the page's host is in
 * APP_HOSTS. File uploads go out through openFileChooser and come back through onActivityResult
 * with request code 10000.
 */
package com.ixvafen.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.veldatia.UserAccountManager;
import com.veldatia.common.i.LoginCallBack;
import com.veldatia.common.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import com.ixvafen.scanner.R;

import app.core.BaseActivity;
import app.core.PageName;
import app.core.UrlResolver;

@Route(path = "/webview/SimpleWebViewActivity")
public class SimpleWebViewActivity extends BaseActivity implements CallbackWebView.WebViewCallback, LoginCallBack {

    /** The app's own pages, the only ones told who is logged in. */
    private static final List<String> APP_HOSTS = Arrays.asList("scanner.example", "docs.scanner-app.example");

    public CallbackWebView webView;
    /**
     * Set after the first load so later onResume calls do not reload the page.
     */
    public boolean urlLoaded = false;
    public String url = "";
    /**
     * True when the intent's from extra is feedback; the URL is then used unresolved, and page
     * titles do not replace the intent's title.
     */
    public boolean isFeedback = false;
    public RunJavascript jsBridge;
    public TextView titleView;
    public ValueCallback<Uri> uploadMessage;
    /**
     * Holds the WebView's pending file request between onShowFileChooser2 and the activity result;
     * null when no request is open.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as Android requires for
     * starting an activity from such a context.
     */
    public static Intent createIntent(Context context,String url, String title) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public String getPageName() {
        return PageName.WEBVIEW.getValue();
    }

    @Override
    public String getStatPageName() {
        return PageName.WEBVIEW.getValue();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initWebView() {
        webView = new CallbackWebView(this, this);

        // Undoes the overview and wide-viewport settings applied by the CallbackWebView
        // constructor, which has already run, so these values are the ones that stick.
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);

        titleView = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        // Consumes every long press, so the WebView's own long-press handling, such as text
        // selection, does not start.
        webView.setOnLongClickListener(SimpleWebViewActivity::onWebViewLongClick);

        Intent intent = getIntent();
        if (intent != null) {
            String urlExtra = intent.getStringExtra("url");
            String titleExtra = intent.getStringExtra("title");
            String fromExtra = intent.getStringExtra("from");
            if ("feedback".equals(fromExtra)) {
                this.isFeedback = true;
            } else {
                this.isFeedback = false;
            }
            if (!TextUtils.isEmpty(urlExtra)) {
                url = urlExtra;
                // Feedback URLs are used as given; all others go through UrlResolver.
                if (!isFeedback) url = resolveUrl(urlExtra);
            }
            if (!TextUtils.isEmpty(titleExtra)) {
                titleView.setText(titleExtra);
            }
        }
        // addView throws for a view that already has a parent, so any existing parent is detached
        // first.
        if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        FrameLayout container = findViewById(R.id.web_container);
        container.addView(webView);
        jsBridge = new RunJavascript(this, webView);
        // Exposes jsBridge to page scripts as the global AndroidWebview object; it is in place
        // before onResume loads the URL.
        webView.addJavascriptInterface(jsBridge, "AndroidWebview");
        UserAccountManager.INSTANCE.addLoginCallBack(this);
        // No page has loaded yet, so onUserDataChanged normally returns early here; the user is
        // sent later from onPageFinished2.
        onUserDataChanged(UserAccountManager.INSTANCE.getUser());
    }

    public String resolveUrl(String url) {
        return UrlResolver.INSTANCE.resolve(url);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    public static boolean onWebViewLongClick(View view) {
        return true;
    }

    @TargetApi(21)
    public final void handleFileResult(int requestCode, int resultCode, Intent intent) {
        // Only answers the request opened by openFileChooser, and only while a callback is
        // pending.
        if (requestCode == 10000 && filePathCallback != null) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-item pick arrives as ClipData, with one Uri per item; picking three
                // files gives a three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A non-null data string replaces any ClipData result with a single-element array,
                // so a result carrying both yields just that one Uri.
                if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
            }
            // A cancelled or failed pick passes null; clearing the field afterwards means a later
            // result finds no pending callback.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    public final void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10000);
    }

    public final void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public void onPageStarted2(WebView webView, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished2(WebView view, String url) {
        // Turns automatic image loading back on if something switched it off, then resends the
        // user to the finished page.
        if (webView.getSettings().getLoadsImagesAutomatically() == false) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        onUserDataChanged(UserAccountManager.INSTANCE.getUser());
    }

    @Override
    public void onShowFileChooser2(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Stores the callback before launching the picker so onActivityResult can answer it.
        this.filePathCallback = filePathCallback;
        openFileChooser();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 10000) { //上传图片功能
            // Nothing is waiting for a result, so it is dropped.
            if (null == uploadMessage && null == filePathCallback) {
                return;
            }
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            // filePathCallback takes priority; uploadMessage gets the single data Uri, or null on
            // cancel or missing data.
            if (filePathCallback != null) {
                handleFileResult(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            // Any other request code still releases a pending callback with null.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }

    }

    @Override
    public WebResourceResponse shouldInterceptRequest2(WebView webView, WebResourceRequest request) {
        return null;
    }

    @Override
    public void onReceivedError2(WebView view, int errorCode, String description, String failingUrl) {
        String errorHtml = "";
        // Loads errorHtml into this activity's own webView, not the view parameter, replacing the
        // failed page.
        webView.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null);
    }

    @Override
    public void onReceivedTitle2(WebView view, String title) {
        if (!isFeedback) {
            if (TextUtils.isEmpty(title) || title.contains("www.")) {
                title = "相关协议";
            }
            setTitleText(title);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading2(WebView webView, String url) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history first; the activity finishes only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack(); // go back in web history

        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web_view);
        initWebView();
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no later login change calls into the destroyed view; the view is
        // detached from its container before destroy.
        UserAccountManager.INSTANCE.removeCallBack(this);
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key uses the same history-first logic as the back button and is always
        // consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null && !urlLoaded) {
            webView.loadUrl(url);
            urlLoaded = true;
        }
    }

    @Override
    public void onUserDataChanged(User user) {
        // Concatenation turns a null getUrl into the text null, whose parsed host is null and not
        // in APP_HOSTS, so nothing is sent before a page has loaded.
        if (!APP_HOSTS.contains(Uri.parse("" + webView.getUrl()).getHost())) return;
        final JSONObject jsonObject = new JSONObject();
        // A null user sends an empty object, as onLoginChanged({}); otherwise id, avatars,
        // nick_name and token are included, and any field put before a JSONException is still
        // sent.
        if (user != null) {
            try {
                jsonObject.put("id", user.getId());
                jsonObject.put("avatars", user.getAvatars());
                jsonObject.put("nick_name", user.getNickName());
                jsonObject.put("token", user.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        webView.loadUrl("javascript:onLoginChanged(" + jsonObject.toString() + ")");
    }
}
