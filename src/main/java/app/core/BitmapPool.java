/*
 * Declares a pool that hands out bitmaps by size and config, takes them back and frees memory on
 * request.
 */
package app.core;

import android.graphics.Bitmap;

public interface BitmapPool {
    void clearMemory();

    Bitmap get(int width, int height, Bitmap.Config config);

    Bitmap getDirty(int width, int height, Bitmap.Config config);

    void put(Bitmap bitmap);

    void trimMemory(int value);
}
