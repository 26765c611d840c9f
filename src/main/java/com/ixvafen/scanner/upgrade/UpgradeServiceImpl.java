/*
 * Forwards upgrade calls to the UpgradeManager singleton and download calls to the DownloadManager
 * singleton under an ARouter path. It keeps no state of its own, and init does nothing.
 */
package com.ixvafen.scanner.upgrade;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.router.interfaces.IUpgradeService;

import java.io.File;

import app.core.ConvertCallback;
import app.core.DownloadManager;
import app.core.DownloadTask;
import app.core.UpgradeManager;
import kotlin.jvm.internal.Intrinsics;

@Route(path = "/upgrade/UpgradeService")
public final class UpgradeServiceImpl implements IUpgradeService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void reset() {
        UpgradeManager.INSTANCE.clearState();
    }

    @Override
    public String getUpgradeVersion() {
        return UpgradeManager.INSTANCE.getVersion();
    }

    @Override
    public void showUpgradeDialog(Activity activity, boolean force) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        UpgradeManager.INSTANCE.showDialog(activity, force);
    }

    @Override
    public DownloadTask download(String url, File destPath, String fileName, boolean overwrite, ConvertCallback listener) {
        // Only url and listener are checked for null. destPath and fileName are passed on as
        // given, and the DownloadTask that DownloadManager returns goes back to the caller.
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(listener, "listener");
        return DownloadManager.INSTANCE.startDownload(url, destPath, fileName, overwrite, listener);
    }
}
