package app.core;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's base screen: each screen names its page and event for the stats calls.
 */
public class BaseActivity extends AppCompatActivity {

    public String getPageName() {
        return "";
    }

    public String getSubPageName() {
        return getPageName();
    }

    /** The source (scene or folder) a screen reports its events with. */
    public String getEventSource() {
        return "";
    }

    public String getEventName() {
        return "";
    }

    public String getPageId() {
        return "";
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    /** Screens that finishAll closes; each leaves the list when it is destroyed. */
    private static final List<Activity> REGISTERED = new ArrayList<>();

    public static void register(Activity activity) {
        if (!REGISTERED.contains(activity)) REGISTERED.add(activity);
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(REGISTERED)) {
            if (!activity.isFinishing()) activity.finish();
        }
        REGISTERED.clear();
    }

    @Override
    protected void onDestroy() {
        REGISTERED.remove(this);
        super.onDestroy();
    }

    /** The page name the stats calls report; pages that report another name override it. */
    public String getStatPageName() {
        return getPageName();
    }

    /** The home screen answers true. */
    public boolean isHomePage() {
        return false;
    }

    /** The page the user came from, for the stats calls. */
    public String getSource() {
        return "";
    }

    /** Where the screen was opened from, for the stats calls. */
    public String getPageFrom() {
        return "";
    }

    /** The page id reported when a file is shown. */
    public String getFileShowPageId() {
        return getPageId();
    }

    public boolean isTitleBarEnabled() {
        return true;
    }

    /** Whether the page reports its own show event. */
    public boolean shouldReportPage() {
        return true;
    }

    /** Stats names in the form some screens call them. */
    public String pageName() {
        return getPageName();
    }

    public String eventName() {
        return getEventName();
    }

    /** Which feature opened the screen, for the stats "from" field. */
    public String fromType() {
        return "";
    }

    /** The scene the screen works in, for the stats calls. */
    public String sceneName() {
        return "";
    }
}
