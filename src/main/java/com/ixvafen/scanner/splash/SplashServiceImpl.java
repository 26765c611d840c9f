package com.ixvafen.scanner.splash;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.router.interfaces.ISplashService;

import app.core.AppContext;

@Route(path = "/splash/SplashService")
public final class SplashServiceImpl implements ISplashService {

    /**
     * No setup is needed here; startSplash does all the work when it is called.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void startSplash() {
        // Started from the application context, so it needs a new task.
        Context context = AppContext.get();
        Intent intent = new Intent().setClassName(context, "com.ixvafen.scanner.splash.XmbSplashActivity");
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * There is no splash ad to prepare for the next start; HomeActivity marks the restart itself.
     */
    @Override
    public void onEnterBackground() {
    }
}
