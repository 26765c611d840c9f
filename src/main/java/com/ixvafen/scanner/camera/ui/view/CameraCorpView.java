/*
 * Shows a drawable resource through Glide and resizes the view to a card-shaped box derived from
 * the screen size.
 */
package com.ixvafen.scanner.camera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.LinkedHashMap;
import java.util.Map;

import com.bumptech.glide.Glide;

import app.core.DensityUtils;
import kotlin.jvm.internal.Intrinsics;

public final class CameraCorpView extends AppCompatImageView {
    public Map<Integer, View> viewCache;

    public CameraCorpView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewCache = new LinkedHashMap();
    }

    // Sizes the view to 65% of the shorter screen side with an 8.56:5.4 card ratio.
    public final void updateSize() {
        // Worked example: on a 1080×2340 screen the shorter side 1080 gives maxLength 702, so the
        // width is 702 and the height is (8.56 × 702) / 5.4 = 1112.8, truncated to 1112. The
        // height ends up the longer side.
        float maxLength = Math.min(DensityUtils.getScreenWidth(getContext()), DensityUtils.getScreenHeight(getContext())) * 0.65f;
        // getLayoutParams returns the params assigned by the parent, so call this only once the
        // view sits in a layout.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = (int) maxLength;
        layoutParams.height = (int) (((8.56f * maxLength) / 5.4f) / 1.0f);
        setLayoutParams(layoutParams);
        // FIT_XY stretches the image to fill the box, ignoring the image's own aspect ratio.
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public final void setImageRes(int i) {
        setVisibility(View.VISIBLE);
        Glide.with(this).load(i).into(this);
        // Glide loads asynchronously, so the box is resized right away while the image appears
        // later.
        updateSize();
    }
}
