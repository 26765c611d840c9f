package com.ixvafen.scanner.imageprocessing.activity

import com.ixvafen.scan.opencv.ImageEnhancementNative
import com.me.pqpo.smartcropperlib.SmartCropper
import java.io.File
import app.core.BitmapUtils
import app.core.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Paths must line up one-to-one with getImageListOf(), since index advances once per path.
 */
internal suspend fun ImageEditActivity.prepareImages(list: ArrayList<String>, empty: Int) {
    var index = 0
    list.forEach { baseImagePath ->
        val cacheCorlorParent = File(baseImagePath).parent + File.separator + "origin"
        var baseImage = BitmapUtils.load(baseImagePath)
        // Back up the untouched image into "origin" and auto-crop it only the first time
        if (!File(cacheCorlorParent + File.separator + File(baseImagePath).name).exists()) {
            FileUtils.copyToDir(File(baseImagePath), cacheCorlorParent)
            baseImage = SmartCropper.crop(baseImage, (SmartCropper.scan(baseImage)))
            BitmapUtils.save(baseImage, baseImagePath)
        }
        // Only when empty is -1 are images not detected as documents switched to filter type 3.
        if (empty == -1) {
            baseImage?.let {
                if (!ImageEnhancementNative.getInstance().isDocImage(it)) {
                    getImageListOf()[index].filterType = 3
                }
            }
        }
        index += 1
    }
    // The view refresh must run on the main thread.
    withContext(Dispatchers.Main) {
        refreshFiltersAfterLoad()
    }
}
