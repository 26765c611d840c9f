/*
 * Panel with three seek bars for contrast, brightness and clarity that edits one ImageData and
 * reports changes to an optional ImageQualityChangeListener. The constructor inflates the layout,
 * binds the bars and labels, then wires the listeners, so the bars exist before any other method
 * uses them. A user drag writes into mCurImageQuality and reports code 2. Cancel resets it, pushes
 * the reset values back onto the bars and reports 3. Confirm marks it edited and reports 4. Both
 * buttons dismiss the view through ViewHelper and log an analytics event tagged with mFileSource.
 */
package com.ixvafen.scanner.imageprocessing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ixvafen.scanner.R;

import app.core.ImageData;
import app.core.ImageQualityChangeListener;
import app.core.Analytics;
import app.core.ViewHelper;
import kotlin.jvm.internal.Intrinsics;

public final class AdjustPicView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * The bar and label fields are filled by findViews during construction.
     */
    public SeekBar mSeekBarBrightness;
    public SeekBar mSeekBarClarity;
    public SeekBar mSeekBarContrast;
    /**
     * Filled lazily by findCachedView and keyed by view id.
     */
    public Map<Integer, View> viewCache;
    public TextView mTvBrightness;
    public TextView mTvClarity;
    public TextView mTvContrast;
    /**
     * Sent as the last argument of each analytics event; it stays empty until setFileSource is
     * called.
     */
    public String mFileSource;
    /**
     * Null until setImageQualityChangeListener is called; every callback checks for null, so
     * changes made before then go unreported.
     */
    public ImageQualityChangeListener mChangeListener;
    /**
     * The settings being edited; applyQuality replaces it with the caller's object, so later drags
     * write straight into that object.
     */
    public ImageData mCurImageQuality;

    public AdjustPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        // These three fields must be set before initView, because initData calls findCachedView,
        // which reads viewCache.
        mCurImageQuality = new ImageData("");
        mFileSource = "";
        viewCache = new LinkedHashMap<>();
        initView();
    }

    /**
     * Each id is looked up only once and then kept in viewCache. A missing id is never cached, so
     * every call for it searches again and returns null.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = (View) cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            } else {
                view = null;
            }
        }

        return view;
    }

    public final void findViews() {
        View view = this.findViewById(R.id.seekBar_brightness);
        // A layout that lacks one of these ids fails here, with an exception naming the lookup.
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.seekBar_brightness)");
        this.mSeekBarBrightness = (SeekBar) view;
        View clarityBar = this.findViewById(R.id.seekBar_clarity);
        Intrinsics.checkNotNullExpressionValue(clarityBar, "findViewById(R.id.seekBar_clarity)");
        this.mSeekBarClarity = (SeekBar) clarityBar;
        View contrastBar = this.findViewById(R.id.seekBar_contrast);
        Intrinsics.checkNotNullExpressionValue(contrastBar, "findViewById(R.id.seekBar_contrast)");
        this.mSeekBarContrast = (SeekBar) contrastBar;
        View brightnessText = this.findViewById(R.id.tv_brightness);
        Intrinsics.checkNotNullExpressionValue(brightnessText, "findViewById(R.id.tv_brightness)");
        this.mTvBrightness = (TextView) brightnessText;
        View clarityText = this.findViewById(R.id.tv_clarity);
        Intrinsics.checkNotNullExpressionValue(clarityText, "findViewById(R.id.tv_clarity)");
        this.mTvClarity = (TextView) clarityText;
        View contrastText = this.findViewById(R.id.tv_contrast);
        Intrinsics.checkNotNullExpressionValue(contrastText, "findViewById(R.id.tv_contrast)");
        this.mTvContrast = (TextView) contrastText;
    }

    /**
     * Must run after findViews, because the uninitialized-property checks throw if a bar field is
     * still null.
     */
    public final void initData() {
        SeekBar contrastBar = this.mSeekBarContrast;
        if (contrastBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSeekBarContrast");
            contrastBar = null;
        }

        // The view itself listens to all three bars, and onProgressChanged tells them apart by id.
        contrastBar.setOnSeekBarChangeListener(this);
        SeekBar brightnessBar = this.mSeekBarBrightness;
        if (brightnessBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSeekBarBrightness");
            brightnessBar = null;
        }

        brightnessBar.setOnSeekBarChangeListener(this);
        SeekBar clarityBar = this.mSeekBarClarity;
        if (clarityBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSeekBarClarity");
        }

        clarityBar.setOnSeekBarChangeListener(this);
        // The buttons are found through the cache instead of being kept in fields.
        TextView cancelButton = (TextView) this.findCachedView(R.id.tv_cancel);
        final AdjustPicView viewForCancel = this;
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                ViewHelper.dismiss(viewForCancel);
                // The reset comes before applyQuality so the bars move back to the reset values. A
                // SeekBar moved from code reports fromUser false, so onProgressChanged does not
                // mark the data edited again.
                mCurImageQuality.reset();
                applyQuality(mCurImageQuality);
                if (mChangeListener != null) {
                    // Code 3 goes out after the reset, so the listener sees the reset values.
                    mChangeListener.onQualityChanged(mCurImageQuality, 3);
                }
                Analytics.trackEvent("click", "adjust",
                        "cancel", mFileSource);
            }
        });
        TextView confirmButton = (TextView) this.findCachedView(R.id.tv_confirm);
        final AdjustPicView viewForConfirm = this;
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marked edited even when no bar moved, before the listener gets code 4.
                mCurImageQuality.setEdited(true);
                if (mChangeListener != null) {
                    mChangeListener.onQualityChanged(mCurImageQuality, 4);
                }
                Analytics.trackEvent("click", "adjust",
                        "confirm", mFileSource);
                // The view is dismissed after reporting, whereas cancel dismisses first.
                ViewHelper.dismiss(viewForConfirm);

            }
        });

    }

    /**
     * Inflates view_adjust_pic with this FrameLayout as parent, then binds the views, then wires
     * the listeners. This order is needed because initData reads the fields that findViews sets.
     */
    public final void initView() {
        View.inflate(this.getContext(), R.layout.view_adjust_pic, this);
        findViews();
        initData();
    }

    /**
     * Adopts the caller's object as the current settings and moves each bar to match. For example,
     * a contrast of 50 sets the contrast bar's progress to 50, and SeekBar clamps any value
     * outside its own range.
     */
    public final void applyQuality(ImageData quality) {
        Intrinsics.checkNotNullParameter(quality, "quality");
        this.mCurImageQuality = quality;
        SeekBar contrastBar = this.mSeekBarContrast;
        if (contrastBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSeekBarContrast");
            contrastBar = null;
        }

        contrastBar.setProgress(quality.getContrast());
        SeekBar brightnessBar = this.mSeekBarBrightness;
        if (brightnessBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSeekBarBrightness");
            brightnessBar = null;
        }
        brightnessBar.setProgress(quality.getBrightness());
        SeekBar clarityBar = this.mSeekBarClarity;
        if (clarityBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSeekBarClarity");
        }

        clarityBar.setProgress(quality.getClarity());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only touch changes count; progress set through applyQuality arrives with fromUser false
        // and is ignored.
        if (fromUser) {
            mCurImageQuality.setEdited(true);
            Integer barId;
            // The id is boxed so that a null seekBar gives a null id, which matches no branch.
            if (seekBar != null) {
                barId = seekBar.getId();
            } else {
                barId = null;
            }
            // Each branch copies progress into the matching field and reports code 2; an unknown
            // bar id only sets the edited flag.
            if (barId != null && barId == R.id.seekBar_contrast) {
                mCurImageQuality.setContrast(progress);
                if (mChangeListener != null) {
                    mChangeListener.onQualityChanged(mCurImageQuality, 2);
                }
            } else if (barId != null && barId == R.id.seekBar_brightness) {
                mCurImageQuality.setBrightness(progress);
                if (mChangeListener != null) {
                    mChangeListener.onQualityChanged(mCurImageQuality, 2);
                }
            } else if (barId != null && barId == R.id.seekBar_clarity) {
                mCurImageQuality.setClarity(progress);
                if (mChangeListener != null) {
                    mChangeListener.onQualityChanged(mCurImageQuality, 2);
                }
            }

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Asks the parent not to intercept touches while the thumb is dragged, so a scrolling
        // container does not take the gesture over.
        this.getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void setFileSource(String fileSource) {
        Intrinsics.checkNotNullParameter(fileSource, "fileSource");
        this.mFileSource = fileSource;
    }

    public final void setImageQualityChangeListener(ImageQualityChangeListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.mChangeListener = listener;
    }
}
