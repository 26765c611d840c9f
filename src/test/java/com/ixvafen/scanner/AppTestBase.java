package com.ixvafen.scanner;

import java.lang.reflect.Field;
import org.junit.After;

/**
 * Each test gets a new App, but ARouter keeps its state in statics and sets itself up only once:
 * after each test it is marked as not set up, so the next App sets it up on itself again.
 */
public abstract class AppTestBase {

    @After
    public void resetRouter() throws Exception {
        for (String name : new String[] {"com.alibaba.android.arouter.launcher.ARouter", "com.alibaba.android.arouter.launcher._ARouter"}) {
            Field hasInit = Class.forName(name).getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            hasInit.setBoolean(null, false);
        }
    }
}
