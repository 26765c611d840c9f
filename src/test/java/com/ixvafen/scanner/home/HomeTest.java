/*
 * Robolectric tests that drive HomeActivity and the screens it starts. They build the activity
 * with a SHOW_TAB extra to pick the page, tap views or adapter rows, and read each started Intent
 * back through next(), which pops Robolectric's queue of activity starts. Files written under
 * FileFactory's root path feed the documents page. SpUtils values feed the scan-button and popup
 * checks, and a visitor login through UserAccountManager feeds the web-screen check. Many tests
 * idle the main looper or poll with waitFor, so posted and background work finishes before the
 * asserts.
 */
package com.ixvafen.scanner.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.core.BookFragment;
import app.core.CameraHolder;
import app.core.FileFactory;
import app.core.IdCardFragment;
import app.core.SpUtils;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixvafen.scanner.AppTestBase;
import com.ixvafen.scanner.R;
import com.ixvafen.scanner.camera.activity.CameraCaptureActivity;
import com.ixvafen.scanner.home.document.DocumentActivity;
import com.ixvafen.scanner.home.me.SettingsActivity;
import com.ixvafen.scanner.imageprocessing.activity.ImageCropActivity;
import com.ixvafen.scanner.popup.FloatNotifyActivity;
import com.ixvafen.scanner.router.interfaces.IPopupService;
import com.ixvafen.scanner.ui.VipTagView;
import com.ixvafen.webview.SimpleWebViewActivity;
import com.veldatia.UserAccountManager;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Home, its three pages, and the services it starts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /**
     * The application's shadow holds the queue of activity starts, so next() reads from here
     * whichever screen made the start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Idling runs what setup posted to the main thread, so views filled by posted work are
        // ready when the test reads them.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private Intent next() {
        // Pops the oldest unread start, or returns null when none is queued. Each call consumes
        // one start, so an intent needed twice must be kept in a variable.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void homeScanButtonTabsAndHomeKey() {
        HomeActivity home = home(new Intent());
        ViewPager2 pager = home.findViewById(R.id.home_vp);
        // With no SHOW_TAB extra the pager opens on the middle page, item 1 of 0..2.
        assertEquals(1, pager.getCurrentItem());
        home.findViewById(R.id.home_fab_scan).performClick();
        assertEquals("com.ixvafen.scanner.camera.activity.CameraCaptureActivity", next().getComponent().getClassName());
        // Tapping scan also records file_scan in SpUtils as the last used function.
        assertEquals("file_scan", SpUtils.getString("KEY_LAST_USE_FUNCTION", ""));
        home.findViewById(R.id.home_tab_personal).performClick();
        assertEquals(2, pager.getCurrentItem());
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey is the home-key signal. The looper must
        // be idled for the broadcast to be delivered.
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        // Reads away the next queued start, if any, so that the start read after onRestart is the
        // one onRestart made.
        next();
        home.onRestart();
        Intent splash = next();
        assertEquals("com.ixvafen.scanner.splash.NormalSplashActivity", splash.getComponent().getClassName());
        // After the home key, a restart sends a non-VIP user back through the splash screen with
        // isRestart set to true.
        assertEquals(true, splash.getBooleanExtra("isRestart", false));
    }

    @Test
    public void vipHomeKeyLeavesNoSplashRestart() throws Exception {
        // setVip comes from AppTestBase. For a VIP, the same home-key and restart sequence must
        // start nothing.
        setVip(true);
        HomeActivity home = home(new Intent());
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        home.onRestart();
        // This test never reads the queue before this point, so null means no start was queued at
        // all, including any from setup.
        assertNull(next());
    }

    @Test
    public void documentsPageListsRootFoldersNewestFirst() {
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("SHOW_TAB", 0)).setup();
        HomeActivity home = controller.get();
        // The empty view shows while no folder exists under the root path.
        assertEquals(View.VISIBLE, home.findViewById(R.id.file_empty).getVisibility());
        File root = new File(FileFactory.getRootPath());
        new File(root, "old").mkdirs();
        // A last-modified time of 1000 ms falls in 1970, so old is older than new, which gets the
        // current time when it is made.
        new File(root, "old").setLastModified(1000);
        new File(root, "new").mkdirs();
        // Pausing and resuming reloads the list, so folders made after setup appear.
        controller.pause().resume();
        RecyclerView list = home.findViewById(R.id.file_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is new because the list is sorted by last-modified time, newest first.
        assertEquals("new", ((TextView) list.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Intent document = next();
        assertEquals(DocumentActivity.class.getName(), document.getComponent().getClassName());
        // The row passes its folder's absolute path under KEY_DIR_PATH.
        assertEquals(new File(root, "new").getAbsolutePath(), document.getStringExtra("KEY_DIR_PATH"));
    }

    @Test
    public void savedDocumentWithOriginOpensAsDocument() throws Exception {
        File doc = new File(FileFactory.getRootPath(), "doc");
        // A document folder holding a page and an origin copy of it. The origin subfolder sits
        // inside doc, not in the root, so doc is the only root row.
        new File(doc, "origin").mkdirs();
        new File(doc, "p1.jpg").createNewFile();
        new File(doc, "origin/p1.jpg").createNewFile();
        RecyclerView list = home(new Intent().putExtra("SHOW_TAB", 0)).findViewById(R.id.file_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Intent document = next();
        assertEquals(DocumentActivity.class.getName(), document.getComponent().getClassName());
        assertEquals(doc.getAbsolutePath(), document.getStringExtra("KEY_DIR_PATH"));
    }

    @Test
    public void scanToolOpensCameraWithItsScene() {
        RecyclerView tools = home(new Intent()).findViewById(R.id.scan_tools);
        tools.measure(0, 0);
        tools.layout(0, 0, 1000, 3000);
        // There are seven tools. A layout height of 3000 attaches every row used here and in the
        // next test, up to index 5.
        assertEquals(7, tools.getAdapter().getItemCount());
        tools.getChildAt(0).performClick();
        Intent camera = next();
        assertEquals("com.ixvafen.scanner.camera.activity.CameraCaptureActivity", camera.getComponent().getClassName());
        // select_scene_index carries the scene's display name, 文件扫描, as a string.
        assertEquals("文件扫描", camera.getStringExtra("select_scene_index"));
    }

    /** 证件扫描 opens the ID-card scene, 书籍扫描 the book scene, 表格识别 goes through capture and crop to the Excel conversion. */
    @Test
    public void cardBookAndTableToolsReachTheirJobs() throws Exception {
        // CAMERA is granted so the capture screen can open the camera that the table path waits
        // for below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RecyclerView tools = home(new Intent()).findViewById(R.id.scan_tools);
        tools.measure(0, 0);
        tools.layout(0, 0, 1000, 3000);
        tools.getChildAt(4).performClick();
        // The ID-card and book intents only run create(), which is enough for the capture screen
        // to pick its fragment from the intent.
        assertTrue(Robolectric.buildActivity(CameraCaptureActivity.class, next()).create().get().mCurrentFragment instanceof IdCardFragment);
        tools.getChildAt(5).performClick();
        assertTrue(Robolectric.buildActivity(CameraCaptureActivity.class, next()).create().get().mCurrentFragment instanceof BookFragment);
        tools.getChildAt(3).performClick();
        CameraCaptureActivity camera = Robolectric.buildActivity(CameraCaptureActivity.class, next()).setup().get();
        // Waits until CameraHolder has opened a camera before the shutter is tapped.
        waitFor(() -> CameraHolder.getCamera() != null);
        camera.findViewById(R.id.btn_take).performClick();
        // The scene counter reading 1 marks the shot as taken, so getImagePaths now holds its
        // path.
        waitFor(() -> "1".equals(((TextView) camera.findViewById(R.id.tv_scene_count)).getText().toString()));
        String page = camera.getImagePaths().get(0);
        camera.findViewById(R.id.iv_scene_thumb).performClick();
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        // When reached from the table tool, the crop screen's done button reads btn_to_excel.
        assertEquals(app.getString(R.string.btn_to_excel), ((TextView) crop.findViewById(R.id.btn_done)).getText().toString());
        // Done is tapped only once the origin copy of the page exists and the pager shows a page.
        waitFor(() -> new File(FileFactory.originPath(page)).exists() && crop.getAdapter().getCurrentView() != null);
        crop.findViewById(R.id.btn_done).performClick();
        // Java lambdas cannot assign a local variable, so a one-slot array lets the lambda keep
        // the intent it found.
        Intent[] viewer = new Intent[1];
        // The Excel conversion is polled with a larger waitFor limit of 300.
        waitFor(300, () -> (viewer[0] = shadowOf(crop).getNextStartedActivity()) != null);
        assertEquals("tableIdentify", viewer[0].getStringExtra("fileSource"));
        // The viewer gets the converted workbook's .xlsx path and tableIdentify as its source.
        assertTrue(viewer[0].getStringExtra("filepath").endsWith(".xlsx"));
    }

    @Test
    public void mePageShowsGuestAndOpensSettings() {
        HomeActivity home = home(new Intent().putExtra("SHOW_TAB", 2));
        // A user who has not logged in shows as 游客.
        assertEquals("游客", ((TextView) home.findViewById(R.id.home_me_nickname)).getText().toString());
        assertEquals(app.getString(R.string.vip_discount_tips),
                ((TextView) home.findViewById(R.id.home_vip_discount_tips)).getText().toString());
        ListView rows = home.findViewById(R.id.home_me_listview);
        // getView builds row 3 straight from the adapter, outside the list, and clicking it runs
        // the row's handler. Row 3 opens settings.
        rows.getAdapter().getView(3, null, rows).performClick();
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void feedbackRowOpensTheFeedbackPageWithItsUrlAndTitle() {
        ListView rows = home(new Intent().putExtra("SHOW_TAB", 2)).findViewById(R.id.home_me_listview);
        // Row 2 is feedback; its page loads in SimpleWebViewActivity with its own title.
        rows.getAdapter().getView(2, null, rows).performClick();
        SimpleWebViewActivity web = Robolectric.buildActivity(SimpleWebViewActivity.class, next()).setup().get();
        assertEquals("http://scanner.example/html/scanner/feedback.html", shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("意见反馈", ((TextView) web.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void webScreenTellsTheLoginOnlyToTheAppsOwnPages() {
        SimpleWebViewActivity own = Robolectric.buildActivity(SimpleWebViewActivity.class,
                SimpleWebViewActivity.createIntent(app, "https://docs.scanner-app.example/scanner/user_license.html", "")).setup().get();
        SimpleWebViewActivity other = Robolectric.buildActivity(SimpleWebViewActivity.class,
                SimpleWebViewActivity.createIntent(app, "https://other.example/page.html", "")).setup().get();
        // A visitor login made after both pages are open must reach the open web screens.
        UserAccountManager.INSTANCE.loginByVisitor();
        ShadowLooper.idleMainLooper();
        String token = UserAccountManager.INSTANCE.getUser().getToken();
        // The app's own page receives a javascript:onLoginChanged call that carries the new token.
        assertTrue(shadowOf(own.webView).getLastLoadedUrl().startsWith("javascript:onLoginChanged("));
        assertTrue(shadowOf(own.webView).getLastLoadedUrl().contains(token));
        // The other host's page is told nothing, so its last load is still the page itself.
        assertEquals("https://other.example/page.html", shadowOf(other.webView).getLastLoadedUrl());
    }

    @Test
    public void popupOnUnlockLeadsBackToLastFunction() throws Exception {
        IPopupService popups = (IPopupService) ARouter.getInstance().build("/pop_up/PopupService").navigation();
        // Saves ocr as the last used function through the popup service found by its ARouter path.
        popups.saveLastUseFunction("ocr");
        // The last open is set two days back, so the unlock comes long after the app was last
        // opened.
        SpUtils.putLong("KEY_LAST_OPEN_TIMESTAMP", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        // ACTION_USER_PRESENT is the broadcast the system sends when the device is unlocked.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Intent popup = null;
        // Polls up to 50 times, 100 ms apart (about 5 s in all), idling the main looper each time
        // so posted work can start the popup.
        for (int i = 0; i < 50 && popup == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            popup = next();
        }
        assertEquals(FloatNotifyActivity.class.getName(), popup.getComponent().getClassName());
        // The popup carries the saved function, ocr, under KEY_LAST_FUNC.
        assertEquals("ocr", popup.getStringExtra("KEY_LAST_FUNC"));
    }

    @Test
    public void vipTagShowsFreeUsesForNonVip() {
        VipTagView tag = new VipTagView(app, Robolectric.buildAttributeSet().build());
        // A non-VIP user with 3 free uses left: the count shows 3, and the VIP icon is INVISIBLE,
        // so it is hidden but keeps its space.
        tag.updateVipState(3);
        assertEquals(View.VISIBLE, tag.mFreeCount.getVisibility());
        assertEquals("3", tag.mFreeCount.getText().toString());
        assertEquals(View.INVISIBLE, tag.mVipIcon.getVisibility());
    }
}
