/*
 * Lists the image screens other modules open: crop, simple crop, batch crop and preview.
 * startSimpleCrop needs an Activity, while the others accept any Context.
 */
package com.ixvafen.scanner.router.interfaces

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixvafen.scanner.model.ImageBean

/** Crop, edit and preview of images, route /image_processing/ImageProcessingService. */
interface IImageProcessingService : IProvider {
    fun startImageCrop(context: Context, imageList: ArrayList<String>, presentPath: String, scene: String, isRetake: Boolean)
    fun startSimpleCrop(context: Activity, imageList: ArrayList<String>, scene: String, index: Int)
    fun startBatchCrop(context: Context, imageList: ArrayList<String>, presentPath: String, isRetake: Boolean)
    /**
     * The preview takes ImageBean items and a start position, while the crop calls take paths;
     * scene may be null here only.
     */
    fun openImagePreview(context: Context, imageList: ArrayList<ImageBean>, position: Int, prePage: String, scene: String?, isLoadFilterBitmap: Boolean)
}
