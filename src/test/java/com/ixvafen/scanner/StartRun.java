package com.ixvafen.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host as a device would: the launcher intent, then every screen the app
 * opens by itself, each printed and saved as a PNG into target/screens/. Run it with
 * `mvn -B -q test -Dtest=StartRun`; `-Dtap=view_id` taps that view on a screen where the app
 * waits for the user (e.g. -Dtap=privacy_agree).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String tap = System.getProperty("tap", "");
        for (int shown = 1; next != null && shown <= 10; shown++) {
            Activity activity = Robolectric.buildActivity(activityClass(app, next), next).setup().get();
            System.out.println("Shown: " + activity.getClass().getName());
            save(activity.getWindow().getDecorView(), new File(screens, shown + "-" + activity.getClass().getSimpleName() + ".png"));
            next = waitForNextActivity(app, 5000);
            if (next == null && !tap.isEmpty()) {
                View view = activity.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName()));
                if (view != null) {
                    System.out.println("Tap: " + tap);
                    view.performClick();
                    next = waitForNextActivity(app, 5000);
                }
            }
        }
    }

    /**
     * Runs the main looper for up to the given time of device clock, as a device would; real time
     * passes too, for the work the app hands to other threads.
     */
    private static Intent waitForNextActivity(Application app, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    /** The activity class an intent starts, following activity-aliases to their target. */
    private static Class<? extends Activity> activityClass(Application app, Intent intent) throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), PackageManager.MATCH_DISABLED_COMPONENTS);
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        return Class.forName(name).asSubclass(Activity.class);
    }

    private static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
