/*
 * Home-module router service that forwards each call to a static helper. It opens the document
 * list, or builds intents for the document list and home screens, and writes settings through
 * AppConfig, PrivacyHelper and HomeActivity's companion. It has no fields of its own, and init
 * only checks its argument.
 */
package com.ixvafen.scanner.manager;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.home.HomeActivity;
import com.ixvafen.scanner.home.document.DocumentActivity;
import com.ixvafen.scanner.router.interfaces.IHomeService;

import java.util.List;

import app.core.AppConfig;
import app.core.PrivacyHelper;
import kotlin.jvm.internal.Intrinsics;

@Route(
        path = "/home_page/HomeService"
)
public final class HomeServiceImp implements IHomeService {
    @Override
    public void openDocumentList(Context context, String dirPath, String prePage) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(dirPath, "dirPath");
        Intrinsics.checkNotNullParameter(prePage, "prePage");
        DocumentActivity.Companion.start(context, dirPath, prePage);
    }

    @Override
    public void setSyncEnabled(boolean enabled) {
        // Writes the flag into the settings held by AppConfig's shared INSTANCE, so every user of
        // that instance sees the new value.
        AppConfig.INSTANCE.getSettings().setFlag(enabled);
    }

    @Override
    public void saveRecentList(List<?> files) {
        AppConfig.INSTANCE.setRecentList(files);
    }

    @Override
    public void setPrivacyMode(boolean enabled) {
        PrivacyHelper.INSTANCE.setPrivacyMode(enabled);
    }

    @Override
    public void setHomeRestart(boolean restart) {
        // Only records a pending restart on HomeActivity's companion; nothing is started here.
        HomeActivity.Companion.setRestartSplashPending(restart);
    }

    @Override
    public void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public Intent getDocumentIntent(String dirPath, Context context, String prePage) {
        Intrinsics.checkNotNullParameter(dirPath, "dirPath");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(prePage, "prePage");
        // Unlike openDocumentList, this returns the intent so the caller chooses how to start it.
        // Note the argument order, which puts dirPath before context.
        return DocumentActivity.Companion.createIntent(dirPath, context, prePage);
    }

    @Override
    public Intent getHomeIntent(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A plain explicit intent, with no extras or flags added.
        return new Intent(context, HomeActivity.class);
    }
}
