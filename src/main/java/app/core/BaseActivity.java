package app.core;

import androidx.appcompat.app.AppCompatActivity;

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

    public String getEventName() {
        return "";
    }

    public String getPageId() {
        return "";
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    /** The page name the stats calls report; pages that report another name override it. */
    public String getStatPageName() {
        return getPageName();
    }
}
