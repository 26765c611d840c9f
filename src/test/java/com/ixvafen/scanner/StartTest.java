/*
 * Checks the app's start-up paths under Robolectric. These are the splash delay before the privacy
 * page on a first start, the agree and disagree buttons, the splash going straight home once
 * agreement is stored, the longer wait for a VIP user, and an external scanner link surviving the
 * privacy step to reach its document. Each test builds the splash or privacy activity, advances
 * the main looper by a fixed amount of device time, and reads the next started intent from the
 * application's shadow.
 */
package com.ixvafen.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import app.core.SpUtils;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixvafen.scanner.home.HomeActivity;
import com.ixvafen.scanner.home.document.DocumentActivity;
import com.ixvafen.scanner.privacy.PrivacyActivity;
import com.ixvafen.scanner.privacy.PrivacyServiceImpl;
import com.ixvafen.scanner.router.interfaces.IPrivacyService;
import com.ixvafen.scanner.splash.XmbSplashActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * Started activities are recorded on this application's shadow, which every test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looked up through the ARouter route on each call, so the tests also cover the registered
     * route.
     */
    private IPrivacyService privacy() {
        return (IPrivacyService) ARouter.getInstance().build("/privacy/PrivacyService").navigation();
    }

    /**
     * The next activity the app starts. ARouter checks its interceptors on a worker thread before
     * it starts an activity route, so this waits a little real time for it too.
     */
    private Intent nextStarted() throws InterruptedException {
        // Gives up with null after 200 rounds of 10 ms sleep, about two seconds of real time.
        for (int i = 0; i < 200; i++) {
            // Without a duration this runs only the tasks already due; it does not move the device
            // clock.
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void appStartsWithThePrivacyServiceRouted() {
        // Fails unless Robolectric created the app's own App class from the manifest.
        assertTrue(app instanceof App);
        assertTrue(privacy() instanceof PrivacyServiceImpl);
    }

    @Test
    public void firstStartOpensThePrivacyPageAfterTheSplashDelay() throws Exception {
        Robolectric.buildActivity(XmbSplashActivity.class, launcherIntent()).setup();
        // Nothing has started by 900 ms; the next 100 ms brings the clock to 1000 ms, so the
        // privacy page must open between those two points.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent started = nextStarted();
        assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void agreeingStoresItAndOpensHome() {
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        page.findViewById(R.id.privacy_agree).performClick();
        assertTrue(privacy().isPrivacyAgreed());
        // The intent is read straight after the click with no looper run, so the page must start
        // home inside the click handler.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void disagreeingLeavesTheApp() {
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        page.findViewById(R.id.privacy_disagree).performClick();
        assertTrue(page.isFinishing());
        // Disagreeing closes the page without storing agreement.
        assertTrue(!privacy().isPrivacyAgreed());
    }

    @Test
    public void laterStartGoesFromTheSplashToHomeWithTheRouterIntent() {
        // With agreement already stored, the splash goes to home instead of the privacy page.
        privacy().setAgreed(true);
        Intent routed = new Intent("open.something");
        Robolectric.buildActivity(XmbSplashActivity.class, launcherIntent().putExtra("ROUTER_INTENT", routed)).setup();
        // 1000 ms of device clock is enough for a non-VIP user; the VIP test below needs 1500.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // The routed intent must reach home unchanged, under the same ROUTER_INTENT key.
        assertEquals("open.something", ((Intent) started.getParcelableExtra("ROUTER_INTENT")).getAction());
    }

    @Test
    public void vipUserWaitsLongerAndTheIconPrefFollowsTheVipAlias() throws Exception {
        privacy().setAgreed(true);
        setVip(true);
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, "com.ixvafen.scanner.splash.VipSplashActivity"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Robolectric.buildActivity(XmbSplashActivity.class, launcherIntent()).setup();
        // The preference is checked before any looper time passes, so the splash must set it while
        // it is being set up.
        assertTrue(SpUtils.getBoolean("icon_vip", false));
        // Nothing by 1200 ms and home by 1500 ms: a VIP start waits longer than the 1000 ms the
        // other tests allow.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannerLinkOnFirstStartReachesTheDocumentAfterAgreeing() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("scanner://openDocument?dirPath=/docs/a"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The handler of the link is resolved from the manifest rather than named, so the test
        // follows whichever class is declared for it.
        String entry = app.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(entry).asSubclass(Activity.class), link).setup();
        Intent splash = shadowOf(app).getNextStartedActivity();
        // The link entry opens the normal splash first; the link then has to be carried through
        // the splash, privacy and home screens.
        assertEquals("com.ixvafen.scanner.splash.NormalSplashActivity", splash.getComponent().getClassName());
        Robolectric.buildActivity(XmbSplashActivity.class, splash).setup();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, nextStarted()).setup().get();
        page.findViewById(R.id.privacy_agree).performClick();
        // Home gets the intent that privacy started, and only after home runs does the document
        // screen open.
        Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent document = nextStarted();
        assertEquals(DocumentActivity.class.getName(), document.getComponent().getClassName());
        // dirPath=/docs/a in the link must come through as the KEY_DIR_PATH extra /docs/a.
        assertEquals("/docs/a", document.getStringExtra("KEY_DIR_PATH"));
    }
}
