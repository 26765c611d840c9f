/*
 * Exposes floating-window controls as a service registered with ARouter under the path on the
 * class annotation. Each method except init forwards directly to the shared
 * FloatWindowManager.instance, so all state lives there, while init does nothing.
 */
package com.ixvafen.scanner.floatwindow;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvafen.scanner.router.interfaces.IFloatWindowService;

import app.core.FloatWindowManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@Route(path = "/float_window/FloatWindowService")
public final class FloatWindowServiceImpl implements IFloatWindowService {
    @Override
    public void setFloatWindowEnabled(boolean enabled) {
        FloatWindowManager.instance.setEnabled(enabled);
    }

    @Override
    public boolean getShowValue() {
        return FloatWindowManager.instance.getShowValue();
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean isFloatWindowShown() {
        return FloatWindowManager.instance.isShown();
    }

    @Override
    public void setShowValue(boolean show) {
        FloatWindowManager.instance.setShowValue(show);
    }

    @Override
    public void showFloatWindowDialog(Activity activity, Function0<Unit> confirmListener, Function0<Unit> cancelListener, Function0<Unit> dismissListener) {
        FloatWindowManager.instance.showDialog(activity, confirmListener, cancelListener, dismissListener);
    }
}
