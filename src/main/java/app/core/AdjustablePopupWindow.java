/*
 * PopupWindow that reads overlapAnchor and popupBackground from the PopupWindow styleable when
 * built, and can place itself over its anchor. The constructor runs initStyle after the superclass
 * constructor. setSupportOverlapAnchor does one of two things, depending on COMPAT_OVERLAP_ANCHOR:
 * it stores the choice in mOverlapAnchor, or it hands it to PopupWindowCompat. Both showAsDropDown
 * overloads and update read mOverlapAnchor to move the y offset up by the anchor height.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.widget.PopupWindowCompat;

public class AdjustablePopupWindow extends PopupWindow {
    /**
     * Set to false in the static block, so setSupportOverlapAnchor hands the flag to
     * PopupWindowCompat and the offset branches below are skipped.
     */
    public static final boolean COMPAT_OVERLAP_ANCHOR;

    public boolean mOverlapAnchor;

    static {
        COMPAT_OVERLAP_ANCHOR = false;
    }

    public AdjustablePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyle(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void initStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.PopupWindow,
                defStyleAttr, defStyleRes);
        // Only an explicit overlapAnchor attribute changes the setting; without one the window's
        // current setting is left alone.
        if (attributes.hasValue(R.styleable.PopupWindow_overlapAnchor)) {
            setSupportOverlapAnchor(attributes.getBoolean(R.styleable.PopupWindow_overlapAnchor, false));
        }
        setBackgroundDrawable(attributes.getDrawable(R.styleable.PopupWindow_android_popupBackground));
        // Recycled last, after every read, because the array must not be used once recycled.
        attributes.recycle();
    }

    public final void setSupportOverlapAnchor(boolean isOverlapAnchor) {
        if (COMPAT_OVERLAP_ANCHOR) {
            mOverlapAnchor = isOverlapAnchor;
        } else {
            PopupWindowCompat.setOverlapAnchor(this, isOverlapAnchor);
        }
    }

    /**
     * Show popup window as drop down.
     * @param anchor Anchor view
     * @param xOff X offset
     * @param yOff Y offset
     */
    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        if (COMPAT_OVERLAP_ANCHOR && mOverlapAnchor) {
            // An anchor 48 tall with yOff 10 gives -38, which lifts the popup's top up to the
            // anchor's top.
            yOff -= anchor.getHeight();
        }
        super.showAsDropDown(anchor, xOff, yOff);
    }

    /**
     * Update popup window.
     * @param anchor Anchor view
     * @param xOff X offset
     * @param yOff Y offset
     * @param width Window width
     * @param height Window height
     */
    @Override
    public void update(View anchor, int xOff, int yOff, int width, int height) {
        if (COMPAT_OVERLAP_ANCHOR && mOverlapAnchor) {
            yOff -= anchor.getHeight();
        }
        super.update(anchor, xOff, yOff, width, height);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        if (COMPAT_OVERLAP_ANCHOR && mOverlapAnchor) {
            yOff -= anchor.getHeight();
        }
        super.showAsDropDown(anchor, xOff, yOff, gravity);
    }
}
