/*
 * Capture screen that first shows a guide overlay, which closes through its OK button, back or
 * pause. Once the guide is closed, the screen puts one of two lazily built overlays into
 * root_layout: a card frame when isCardMode() holds, or an angle-line frame otherwise.
 * onVisibilityChanged records mode 2 or 1, then either swaps the guide image or switches the
 * overlay at once. Views are found through findCachedView, which memoizes them by id until
 * onDestroyView clears the cache. cropBitmap trims captured images to a centered band in card
 * mode.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.online.widget.SuperButton;

import java.util.LinkedHashMap;
import java.util.Map;

public class HouseholdRegisterFragment2 extends BaseCaptureFragment {
    public int currentMode = 1;
    public int defaultMode = 1;

    /**
     * Filled only by findCachedView and emptied by clearViewCache, so it holds views of the
     * current view hierarchy only.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * The card overlay and the angle-line overlay are each built once and kept across view
     * recreation; updateCardLayout moves them in and out of root_layout.
     */
    public ViewGroup mCardContainer;
    public View mAngleLine;
    public View guideView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 引导界面
        guideView = view.findViewById(R.id.guide_view);
        setAgreementView((TextView) guideView.findViewById(R.id.privacy_agreement));
        getAgreementView().setText(R.string.privacy_agreement_text);

        // The guide is shown on every view creation, and this class places no overlay until the
        // guide closes.
        guideView.setVisibility(View.VISIBLE);
        EventTracker.trackEvent$default(EventTracker.INSTANCE, "show", "booklet_card", null, 4, null);
        guideView.findViewById(R.id.ok).setOnClickListener(v -> {
            EventTracker.INSTANCE.trackEvent("click", getPageName(), "run_now");
            guideView.setVisibility(View.GONE);
            // Closing the guide applies the layout for the current mode and notifies the panel
            // listener.
            refreshLayout();
            EventTracker.trackEvent$default(EventTracker.INSTANCE, "click", "booklet_card", null, 4, null);
        });
        ImageLoader.load((ImageView) findCachedView(R.id.guide_image), R.drawable.guide_default);
    }

    @Override
    public String getPageName() {
        return "household_register";
    }

    @Override
    public boolean isStatusBarVisible() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void onTextResult(String bitmap, int rotation) {
        super.onTextResult(bitmap, rotation);
        // The empty-result title is shown only for rotation 0 with empty text, and only once the
        // card overlay has been built.
        if ((rotation == 0) && TextUtils.isEmpty(bitmap) && mCardContainer != null) {
            SuperButton capture;
            if ((capture = (SuperButton) findCachedView(R.id.title_button)) != null) {
                capture.setText(getString(R.string.empty_result_title));
            }
        }
    }

    @Override
    public Bitmap cropBitmap(Bitmap bitmap) {
        if (isCardMode()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int start = (mCardContainer != null) ? (int) mCardContainer.getX() : 0;
            // Keep a centered band with a 286:210 aspect ratio
            float y = (height - width * 210 / 286.0F) / 2;
            // For a 1080x1920 bitmap the band is 1080*210/286 ≈ 793 tall. So y ≈ 563.5 is cut to
            // 563, and the height is (int)(1920 - 1127) = 793, starting at the card container's x.
            return Bitmap.createBitmap(bitmap, start, (int) y, width, (int) (height - y * 2));
        }
        return bitmap;
    }

    @Override
    public View findCachedView(int id) {
        Map<Integer, View> cache = viewCache;
        View view;
        // On a miss the id is looked up in the current root view and cached only if found. A null
        // result, including one before the view exists, is therefore retried on the next call.
        if ((view = cache.get(id)) == null) {
            View root;
            if ((root = getView()) != null && (view = root.findViewById(id)) != null) cache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        ((ConstraintLayout) findCachedView(R.id.root_layout)).removeView(mAngleLine);
        ((ConstraintLayout) findCachedView(R.id.root_layout)).removeView(mCardContainer);
        // The two overlays are detached first because they outlive this view and would still have
        // a parent when added again later. root_layout is looked up through the cache, so the
        // cache is cleared only afterwards.
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onPause() {
        // Closing the guide applies the layout, as its OK button and back do.
        boolean guideShown = guideView.getVisibility() == View.VISIBLE;
        guideView.setVisibility(View.GONE);
        // Testing the saved flag stops a pause with the guide already closed from re-running the
        // layout and notifying the listener.
        if (guideShown) refreshLayout();
        super.onPause();
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public void onBackPressed() {
        // Back with the guide open only closes it and applies the layout; the panel listener's
        // onBack is not called.
        if (guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            refreshLayout();
        } else {
            ScanPanel.Listener parent;
            if ((parent = getPanelListener()) != null) {
                parent.onBack();
            }
            if (mCardContainer != null) {
                SuperButton capture;
                if ((capture = (SuperButton) findCachedView(R.id.title_button)) != null) {
                    capture.setText("个人信息页");
                }
            }
        }
    }

    @Override
    public int getDefaultMode() {
        return defaultMode;
    }

    @Override
    public int getCurrentMode() {
        return currentMode;
    }

    @Override
    public int getInitialMode() {
        return getCurrentMode();
    }

    @Override
    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        setCurrentMode(isVisible ? 2 : 1);
        // While the guide is up, only its picture follows the mode; the overlay switch waits until
        // the guide closes through refreshLayout.
        if (guideView.getVisibility() == View.VISIBLE) {
            ImageLoader.load((ImageView) findCachedView(R.id.guide_image),
                    isVisible ? R.drawable.guide_card : R.drawable.guide_default);
        } else {
            updateCardLayout(isVisible);
        }
    }

    public void refreshLayout() {
        updateCardLayout(isCardMode());
        ScanPanel.Listener parent;
        if ((parent = getPanelListener()) != null) {
            parent.onLayoutChanged();
        }
    }

    /**
     * Keeps a single overlay in root_layout. The other overlay is removed, and the needed one is
     * built on first use if a Context is available. It is then removed and added again, so
     * repeated calls never add it twice and it ends as the last child.
     */
    public final void updateCardLayout(boolean isCard) {
        if (isCard) {
            if (mAngleLine != null) {
                ((ConstraintLayout)findCachedView(R.id.root_layout)).removeView(mAngleLine);
            }
            if (mCardContainer == null) {
                Context context;
                if ((context = getContext()) != null) {
                    (mCardContainer = new ConstraintLayout(context)).addView(createCover(context));
                    if (mCardContainer != null) {
                        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                                0);
                        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                        params.topToBottom = R.id.top_bar;
                        int bottom = params.bottomToTop = R.id.bottom_bar;
                        // The card height is the screen width times 4/3, so 1080 gives 1440. When
                        // that exceeds the screen height less toPx(200), a top-to-parent
                        // constraint is added; otherwise only the bar constraints set above apply.
                        int height = DisplayUtils.getScreenWidth(context) * 4 / 3;
                        if (height > DisplayUtils.getScreenHeight(context) - DisplayUtils.toPx(200.0f)) {
                            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        } else {
                            params.bottomToTop = bottom;
                        }
                        // The explicit height replaces the 0 passed to the constructor.
                        params.height = height;
                        mCardContainer.setLayoutParams(params);
                    }
                }
            }
            if (mCardContainer != null) {
                ((ConstraintLayout) findCachedView(R.id.root_layout)).removeView(mCardContainer);
                ((ConstraintLayout) findCachedView(R.id.root_layout)).addView(mCardContainer);
            }
        } else {
            if (mCardContainer != null) {
                ((ConstraintLayout) findCachedView(R.id.root_layout)).removeView(mCardContainer);
            }
            if (mAngleLine == null) {
                Context context;
                if ((context = getContext()) != null) {
                    mAngleLine = createAngleLine(context, false);
                }
            }
            if (mAngleLine != null) {
                ((ConstraintLayout) findCachedView(R.id.root_layout)).removeView(mAngleLine);
                ((ConstraintLayout) findCachedView(R.id.root_layout)).addView(mAngleLine);
            }
        }
    }

    /**
     * Builds the cover horizontally centered and wrap_content wide, with the same 4:3 height and
     * the same too-tall rule as the card container; that height replaces the 40dp given first.
     */
    public final CoverView createCover(Context context) {
        ConstraintLayout.LayoutParams params;
        CoverView cover = new CoverView(context, null, 0, 6, null);
        (params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dpToPx(context, 40.0f)))
                .startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        int height = DisplayUtils.getScreenWidth(context) * 4 / 3;
        int maxHeight = DisplayUtils.getScreenHeight(context) - DisplayUtils.toPx(200.0f);
        if (height > maxHeight) {
            // Too tall for the free space: pin to the parent top
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            // Otherwise sit right above the bottom bar
            params.bottomToTop = R.id.bottom_bar;
        }
        params.height = height;
        cover.setLayoutParams(params);
        return cover;
    }

    public final AngleLineView createAngleLine(Context context, boolean isPreview) {
        AngleLineView lines = new AngleLineView(context, null, 0, 6, null);
        lines.setAngleLineWidth(DisplayUtils.dpToPx(context, 50.f));
        lines.setLineWidth(DisplayUtils.dpToPx(context, 3.f));
        float dashWidth = DisplayUtils.dpToPx(context, 8.f);
        if (!isPreview) {
            lines.setDivider(new LineDivider(0, 0.f, 0, DisplayUtils.dpToPx(context,
                    3.f), new DashPathEffect(new float[] {dashWidth, dashWidth}, 0.f), 7, null));
        }
        // Zero width and height mean match constraints, so dimensionRatio sets one side from the
        // other, with 143:210 being width to height.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);

        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftMargin = params.rightMargin = DisplayUtils.dpToPx(context, 52.f);
        if (isPreview) {
            // Fill the parent vertically
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            params.dimensionRatio = "105:143";
        } else {
            // Fit between the top and bottom bars
            params.topToBottom = R.id.top_bar;
            params.bottomToTop = R.id.bottom_bar;
            params.dimensionRatio = "143:210";
        }
        lines.setLayoutParams(params);
        return lines;
    }
}
