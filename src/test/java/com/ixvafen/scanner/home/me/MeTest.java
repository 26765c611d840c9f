/*
 * Robolectric tests that start on HomeActivity's Me page, opened with SHOW_TAB 2, and follow each
 * tap into the screen it starts: settings with its cache and agreement rows, the launcher icon
 * chooser, and phone login and logout. follow() pops the next started Intent, checks its class and
 * builds that screen, so each step's start must be the next one queued. The last test registers
 * two login listeners directly on UserAccountManager.INSTANCE.
 */
package com.ixvafen.scanner.home.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.core.SpUtils;
import app.core.VipDialog;
import com.ixvafen.scanner.AppTestBase;
import com.ixvafen.scanner.R;
import com.ixvafen.scanner.home.HomeActivity;
import com.ixvafen.webview.SimpleWebViewActivity;
import com.veldatia.UserAccountManager;
import com.veldatia.common.i.LoginCallBack;
import com.veldatia.common.model.User;
import com.veldatia.phonesign.activity.LoginActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Me page's settings, launcher icon and account, reached from the Me page. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private HomeActivity mePage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("SHOW_TAB", 2)).setup().get();
        // Idling runs what setup posted, so the nickname and rows are filled before use.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Follows the screen the last tap started. */
    private <T extends Activity> T follow(Class<T> screen) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails if the oldest unread start is any other screen, and throws if no start was queued.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private SettingsActivity settings() {
        ListView rows = mePage().findViewById(R.id.home_me_listview);
        // Row 3 of the Me list opens settings.
        rows.getAdapter().getView(3, null, rows).performClick();
        return follow(SettingsActivity.class);
    }

    @Test
    public void settingsClearsCacheAndOpensAgreementPages() throws Exception {
        File cached = new File(app.getCacheDir(), "pages/1.jpg");
        cached.getParentFile().mkdirs();
        // Writes 2048 bytes into a nested folder of the cache, so clearing has something to remove
        // and the size line has something to show.
        Files.write(cached.toPath(), new byte[2048]);
        SettingsActivity settings = settings();
        TextView size = settings.findViewById(R.id.settings_cache_size);
        settings.findViewById(R.id.settings_clear_cache).performClick();
        assertEquals("0KB", size.getText().toString());
        // An empty cache directory shows that the nested pages folder went too, not just the file.
        assertEquals(0, app.getCacheDir().listFiles().length);
        String docs = "https://docs.scanner-app.example/scanner/";
        String[] urls = {"privacy_statement.html", "user_license.html",
                "persion_infolist.html?login=0&phnum=0&storage=0&camera=0&pay=0", "thirdList.html"};
        ListView rows = settings.findViewById(R.id.settings_listview);
        for (int i = 0; i < urls.length; i++) {
            // Rows 1 to 4 hold the four pages, so url i sits on row i + 1. Each tap's intent
            // carries the shared prefix plus that page's name.
            rows.performItemClick(rows.getChildAt(i + 1), i + 1, i + 1);
            Intent web = shadowOf(app).getNextStartedActivity();
            assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(docs + urls[i], web.getStringExtra("url"));
        }
    }

    @Test
    public void unpaidUserGetsVipDialogAndKeepsTheIcon() {
        settings().findViewById(R.id.settings_icon).performClick();
        XmbChangeIconActivity icons = follow(XmbChangeIconActivity.class);
        icons.findViewById(R.id.icon_vip).performClick();
        // Without a purchase, picking the VIP icon shows VipDialog instead of switching icons.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // icon_vip stays false, so the VIP icon choice is not saved.
        assertFalse(SpUtils.getBoolean("icon_vip", false));
    }

    @Test
    public void phoneLoginAndLogout() {
        HomeActivity home = mePage();
        TextView name = home.findViewById(R.id.home_me_nickname);
        home.findViewById(R.id.home_me_login_click).performClick();
        LoginActivity login = follow(LoginActivity.class);
        // The login form is the first child of the content view, and its fields are reached by
        // child index, so reordering the layout breaks this test.
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(2)).setText("1234");
        // Child 3 is tapped while child 2 holds 1234 and child 1, the phone field, is still empty.
        form.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        // With no phone number, the tap only shows this toast and no login happens.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(UserAccountManager.INSTANCE.isLogin());
        ((EditText) form.getChildAt(1)).setText("13812345678");
        form.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(UserAccountManager.INSTANCE.isLogin());
        assertEquals("13812345678", UserAccountManager.INSTANCE.getUser().getMobileInfo().getMobile());
        // The nickname is 用户 followed by the last four digits, so 13812345678 gives 用户5678. The
        // TextView taken before login is updated in place.
        assertEquals("用户5678", name.getText().toString());
        name.performClick();
        // Tapping the name opens the user detail screen, which holds the logout button.
        follow(XmbUserDetailActivity.class).findViewById(R.id.tv_logout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserAccountManager.INSTANCE.isLogin());
        // Logging out keeps the stored user info and drops only the login state. The Me page goes
        // back to 游客 and shows the login button again.
        assertTrue(UserAccountManager.INSTANCE.isUserInfoExist());
        assertEquals("游客", name.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_me_login_click).getVisibility());
    }

    @Test
    public void aLoginListenerMayRemoveItselfWhenTold() {
        // Java lambdas cannot assign a local variable, so a one-slot array lets the lambda record
        // the user.
        User[] told = new User[1];
        UserAccountManager.INSTANCE.addLoginCallBack(new LoginCallBack() {
            @Override
            public void onUserDataChanged(User user) {
                // Removes itself from inside the notification it is receiving.
                UserAccountManager.INSTANCE.removeCallBack(this);
            }
        });
        LoginCallBack next = user -> told[0] = user;
        UserAccountManager.INSTANCE.addLoginCallBack(next);
        UserAccountManager.INSTANCE.loginByVisitor();
        ShadowLooper.idleMainLooper();
        // Unregisters the second listener so it does not stay on the shared INSTANCE.
        UserAccountManager.INSTANCE.removeCallBack(next);
        // The second listener is still told, so a listener that removes itself during a
        // notification must not stop the others.
        assertNotNull(told[0]);
    }
}
