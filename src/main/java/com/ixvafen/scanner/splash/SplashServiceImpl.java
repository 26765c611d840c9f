package com.ixvafen.scanner.splash;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.router.interfaces.ISplashService;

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
        XmbSplashActivity.Companion.start();
    }

    /**
     * There is no splash ad to prepare for the next start; HomeActivity marks the restart itself.
     */
    @Override
    public void onEnterBackground() {
    }
}
