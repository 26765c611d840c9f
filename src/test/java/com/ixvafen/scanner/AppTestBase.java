package com.ixvafen.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.lifecycle.MutableLiveData;
import app.core.CameraHolder;
import app.core.ClickUtils;
import app.core.VipManager;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;

/**
 * Each test gets a new App, but ARouter keeps its state in statics and sets itself up only once:
 * after each test it is marked as not set up, so the next App sets it up on itself again. The
 * camera stand-in and the tap debounce are static too: the camera is released, and the debounce
 * forgets this test's clock, which the next test starts again from zero. FileProvider keeps the
 * folders it shares statically, and each test has new ones: it forgets them.
 */
public abstract class AppTestBase {

    /** Test-only: the billing stand-in answers unpaid; a test may make the user VIP here. */
    @SuppressWarnings("unchecked")
    protected static void setVip(boolean vip) throws Exception {
        Field state = VipManager.class.getDeclaredField("vipState");
        state.setAccessible(true);
        ((MutableLiveData<Boolean>) state.get(null)).setValue(vip);
    }

    /**
     * Runs the main looper 100 ms of device clock a step, with a little real time for the app's
     * worker threads, until the condition holds or the steps run out.
     */
    protected static void waitFor(int steps, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(100, condition);
    }

    @After
    public void resetRouter() throws Exception {
        setVip(false);
        if (CameraHolder.getCamera() != null) CameraHolder.getCamera().release();
        CameraHolder.clear();
        Field lastClick = ClickUtils.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        for (String name : new String[] {"com.alibaba.android.arouter.launcher.ARouter", "com.alibaba.android.arouter.launcher._ARouter"}) {
            Field hasInit = Class.forName(name).getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            hasInit.setBoolean(null, false);
        }
    }
}
