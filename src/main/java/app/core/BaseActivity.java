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

    /** The home screen answers true. */
    public boolean isHomePage() {
        return false;
    }

    /** The page the user came from, for the stats calls. */
    public String getSource() {
        return "";
    }
}
