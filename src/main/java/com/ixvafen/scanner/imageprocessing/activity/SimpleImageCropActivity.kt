/*
 * Shows a crop screen for a list of image paths and, on confirm, replaces each file with its
 * cropped version. The simple crop layout is added to the base crop activity's container before
 * the base setup runs. Button clicks go to cancel, the auto-detect toggle, rotate and confirm, and
 * each click is reported to analytics. On confirm, work runs on the IO dispatcher: each image's
 * cached original is rotated and cropped with stored or freshly detected corner points, then saved
 * over its path. The rotated original then replaces the cache, crop data for the folder is
 * written, and the result is set on the main thread.
 */
package com.ixvafen.scanner.imageprocessing.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixvafen.scanner.R
import com.me.pqpo.smartcropperlib.SmartCropper
import com.me.pqpo.smartcropperlib.view.CropImageView
import app.core.BaseImageCropActivity
import android.graphics.Bitmap
import app.core.Analytics
import app.core.BitmapUtils
import app.core.FileFactory
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/image_processing/SimpleImageCropActivity")
class SimpleImageCropActivity : BaseImageCropActivity() {

    companion object {
        /**
         * Starts the activity with request code 200, so the caller receives RESULT_OK under that
         * code once confirm has saved the files.
         */
        fun launch(context: Activity, imageList: ArrayList<String>, scene: String, index: Int) {
            context.startActivityForResult(
                Intent(context, SimpleImageCropActivity::class.java).apply {
                    putStringArrayListExtra("image_list", imageList)
                    putExtra("KEY_FROM_SCENE", scene)
                    putExtra("KEY_SELECTED_INDEX", index)
                },
                200
            )
        }
    }

    override fun setClickListeners() {
        super.setClickListeners()
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.iv_rec).setOnClickListener(this)
        findViewById<View>(R.id.tv_rotate).setOnClickListener(this)
        findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun initViews() {
        addCropLayout()
        super.initViews()
    }

    override fun createCheckView(): CheckedTextView {
        return findViewById(R.id.iv_rec)
    }

    /**
     * The view is inflated with a null parent, so its root's layout attributes are dropped and the
     * FrameLayout's default parameters apply.
     */
    fun addCropLayout() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_simple_crop, null)
        findViewById<FrameLayout>(R.id.fl_container)
            .addView(view)
    }

    override fun onBackPressedConfirm() {
        finish()
        Analytics.track("click", "back", pageSource)
    }

    override fun onDoneClicked() {
        lifecycleScope.launch(Dispatchers.IO) {
            // This JSON object is filled in place, one entry per image path, and then written
            // whole to the first image's folder.
            val rotationJson = savedCropData()
            imageList.forEachIndexed { i, pic ->
                val imageData = imageDataList[i]
                //直接使用缓存目录中保存好的原图进行裁切
                val originBitmap = BitmapUtils.load(FileFactory.originPath(pic))
                // If the cached original can't be loaded, that image is skipped, and no file or
                // crop entry is written for it.
                originBitmap?.let {
                    val rotateBitmap = BitmapUtils.rotate(imageData.rotation, it)
                    // Stored corner points are used when present; a null or empty list falls back
                    // to SmartCropper.scan on the rotated bitmap, so the points fit the rotated
                    // orientation.
                    val points = imageData.points.takeIf { !it.isNullOrEmpty() } ?: SmartCropper.scan(rotateBitmap)
                    // Crop data is recorded per image path, with the points the crop uses.
                    rotationJson.put(pic, imageData.toJson(points))
                    //覆盖源文件
                    BitmapUtils.saveBitmap(SmartCropper.crop(rotateBitmap, points), pic, Bitmap.CompressFormat.JPEG)
                    //将旋转后得原图同样保存到缓存目录，更新缓存
                    BitmapUtils.saveBitmap(rotateBitmap, FileFactory.originPath(pic), Bitmap.CompressFormat.JPEG)
                }
            }
            //更新裁剪数据
            FileFactory.writeCropData(File(imageList[0]).parent, rotationJson.toString())
            // setResult and finish are switched back to the main thread after every file has been
            // written.
            withContext(Dispatchers.Main) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        val cropImageView = adapter.getCurrentView() as CropImageView
        when(v?.id) {
            R.id.tv_cancel -> {
                // Cancel reuses the back handler, so one tap finishes the screen and logs both a
                // back event and a cancel event.
                onBackPressedConfirm()
                Analytics.track("click", "cancel", pageSource)
            }
            R.id.iv_rec -> {
                autoChange(cropImageView, findViewById<CheckedTextView>(R.id.iv_rec))
            }
            R.id.tv_rotate -> {
                rotate(cropImageView)
            }
            R.id.tv_confirm -> {
                onDoneClicked()
                Analytics.track("click", "confirm", pageSource)
            }
        }
    }
}
