/*
 * Holds the TBS document reader setup state in static fields shared by all callers. init stores
 * the context and sets the license key. Only when the engine is not yet loaded does it start the
 * engine, recording in mInit whether initEngine returned 0; initFinish reports that flag.
 * initNetWorkCallBack uses mContext, so init must run first. It registers one ConnectionReceiver,
 * which repeats init on Wi-Fi, or on mobile data unless mOnlyWifi is set.
 */
package com.ixvafen.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import app.core.Logger;

/**
 * 调用腾讯文档阅读SDK需要初始化，调用类中添加初始化代码
 * 腾讯文档SDK使用需要申请并授权公钥
 */
public class WordReaderHelper {

    public static final String TAG = "WordReadHelper";
    public static String TBS_INIT_KEY = "tbs_init_key";
    public static Context mContext;
    /**
     * Stays false until an init call finds the engine unloaded and initEngine returns 0; if the
     * engine is already loaded, init leaves it as it was.
     */
    public static boolean mInit = false;
    public static boolean mOnlyWifi;
    public static ConnectionReceiver mConnectionReceiver;

    /**
     * 初始化文档阅读 SDK
     */
    public static void init(Context context) {
        if (context == null) {
            throw new NullPointerException("init fail");
        }
        mContext = context;
        TbsFileInterfaceImpl.setLicenseKey("YOUR_TBS_LICENSE_KEY");
        if (!TbsFileInterfaceImpl.isEngineLoaded()) {
            int status = TbsFileInterfaceImpl.initEngine(mContext);
            if (status == 0) {
                mInit = true;
            } else {
                mInit = false;
            }
        }
    }

    /**
     * 返回 SDK 是否初始化成功
     */
    public static boolean initFinish() {
        return mInit;
    }

    public static void initNetWorkCallBack() {
        // The null check means repeated calls register only one receiver; calling this before init
        // throws, because mContext is still null.
        if (mConnectionReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mConnectionReceiver = new ConnectionReceiver();
            mContext.registerReceiver(mConnectionReceiver, filter);
        }
    }

    /**
     * 设置是否仅在 wifi 下下载
     */
    public void setOnlyWifiDownload(boolean onlyWifi) {
        // An instance method that writes a static flag, so the setting is shared by every user and
        // is read on each connectivity broadcast.
        mOnlyWifi = onlyWifi;
    }

    public static void resetSdk(Context context) {
    }

    /**
     * 网络变化
     */
    public static class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {//wifi连接
                Logger.log(TAG, "now is wifi");
                // Uses the stored mContext rather than the broadcast's context, and re-runs init
                // so an engine that failed to load is tried again.
                init(mContext);
            } else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {//移动网络
                Logger.log(TAG, "now is 移动数据");
                if (!mOnlyWifi) {//未限制仅 wifi
                    init(mContext);
                }
            } else {
                Logger.log(TAG, "没有网络");
            }
        }
    }
}
