/*
 * Forwards most VIP queries and actions to the VipManager singleton under an ARouter path, keeping
 * no state of its own. A few calls are answered here instead: showVipDialog builds a fresh
 * VipDialog, and isSplashAdEnabled and hasGuestVip always return false. handleRestart and
 * refreshVip both end in VipManager.refreshVip, and startPendingAction runs VipManager's recharge
 * callback.
 */
package com.ixvafen.scanner.vip;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.router.interfaces.IVipService;

import app.core.AutoRenewListener;
import app.core.VipDialog;
import app.core.VipManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

@Route(path = "/vip/VipServiceImpl")
public final class VipServiceImpl implements IVipService {

    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isVipEnabled() {
        return VipManager.INSTANCE.isVipEnabled();
    }

    @Override
    public int getVipType() {
        return VipManager.INSTANCE.getVipType();
    }

    @Override
    public LiveData<Boolean> observeVipStatus() {
        return VipManager.INSTANCE.observeVipStatus();
    }

    @Override
    public void refreshVip() {
        VipManager.INSTANCE.refreshVip();
    }

    @Override
    public void openVipPurchase(Context context, String id) {
        Intrinsics.checkNotNullParameter(context, "context");
        VipManager.INSTANCE.openVipPurchase(context, id);
    }

    @Override
    public void setRechargeCallback(Function0<Unit> rechargeFunc) {
        Intrinsics.checkNotNullParameter(rechargeFunc, "rechargeFunc");
        VipManager.INSTANCE.setRechargeCallback(rechargeFunc);
    }

    @Override
    public void showVipDialog(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A new dialog is created and shown on each call, and no reference to it is kept here.
        new VipDialog(context).show();
    }

    @Override
    public void showFunctionVipDialog(Context context, String function, Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        // function is checked for null but callback is not, so callback may be null when it
        // reaches VipManager.
        Intrinsics.checkNotNullParameter(function, "function");
        VipManager.INSTANCE.showFunctionVipDialog(context, function, callback);
    }

    @Override
    public boolean hasFreeTrial() {
        return VipManager.INSTANCE.hasFreeTrial();
    }

    @Override
    public boolean isVip() {
        return VipManager.INSTANCE.isVip();
    }

    @Override
    public boolean isVipSubscribed() {
        return VipManager.INSTANCE.isVipSubscribed();
    }

    @Override
    public void setAutoRenew(boolean isTrue, AutoRenewListener listener) {
        // Neither the flag nor listener is checked here, so a null listener goes straight to
        // VipManager.
        VipManager.INSTANCE.setAutoRenew(isTrue, listener);
    }

    @Override
    public void startPendingAction(Activity activity) {
        // Runs the recharge callback that VipManager holds.
        VipManager.INSTANCE.runRechargeCallback();
    }

    /**
     * There is no splash ad to show.
     */
    @Override
    public boolean isSplashAdEnabled() {
        return false;
    }

    /**
     * A restart from the background asks for the VIP state again.
     */
    @Override
    public void handleRestart() {
        VipManager.INSTANCE.refreshVip();
    }

    @Override
    public int getVipDay() {
        return VipManager.INSTANCE.getVipDay();
    }

    @Override
    public boolean hasGuestVip() {
        // Always false, without asking VipManager.
        return false;
    }
}
