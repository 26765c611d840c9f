/*
 * Glide transformation that crops each bitmap to fill the requested size through
 * TransformationUtils.centerCrop. equals, hashCode and updateDiskCacheKey give all instances one
 * identity, so Glide treats any two of them as the same transformation when caching.
 */
package app.core;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Transformation to scale the input {@link Bitmap}, so for ImageView's scaleType="centerCrop" feature.
 */
public class CenterCropTransform extends BitmapTransformation {
    /**
     * Fixed bytes fed to the disk cache key; because they never vary, every instance produces the
     * same key.
     */
    public static final byte[] CENTER_CROP_ID = "com.bumptech.glide.load.resource.bitmap.CenterCrop".getBytes(Key.CHARSET);

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
    }


    @Override
    public boolean equals(Object o) {
        // Any instance equals any other, subclasses included, which agrees with the constant
        // hashCode.
        return o instanceof CenterCropTransform;
    }

    @Override
    public int hashCode() {
        return -599754482;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CENTER_CROP_ID);
    }
}
