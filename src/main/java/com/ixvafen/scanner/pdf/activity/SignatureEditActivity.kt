/*
 * Shows the first image of a passed path list in a crop view with a preset crop quad, lets the
 * user turn it a quarter turn at a time while keeping the crop corners on the same content, and on
 * confirmation overwrites that image file with the cropped JPEG and returns the path list as the
 * result. onCreate reads the extras written by start, wires the three buttons and calls
 * loadImageToCrop. Every click is sent to analytics, tagged with the calling page, before its
 * action runs.
 */
package com.ixvafen.scanner.pdf.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixvafen.scanner.R
import com.me.pqpo.smartcropperlib.view.CropImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.Analytics
import app.core.BaseActivity
import app.core.BitmapUtils
import app.core.DensityUtils
import app.core.EventName
import app.core.PageName

class SignatureEditActivity : BaseActivity(), View.OnClickListener {

    lateinit var cropView: CropImageView
    private var padding = 0
    private var imagePaths = arrayListOf<String>()
    private var presentPath = ""
    private var prePage = ""

    companion object {
        /**
         * The context is cast to Activity, so a non-Activity context throws here. The three extra
         * keys must stay identical to the ones read in onCreate.
         */
        fun start(
            context: Context,
            imageList: ArrayList<String>,
            presentPath: String,
            requestCode: Int,
            prePage: String
        ) {
            val intent = Intent(context, SignatureEditActivity::class.java).apply {
                putStringArrayListExtra("image_list", imageList)
                putExtra("present_path", presentPath)
                putExtra("KEY_PRE_PAGE", prePage)
            }
            (context as Activity).startActivityForResult(intent, requestCode)
        }
    }

    override fun getEventName(): String = EventName.E_SIGNATURE_EDIT_EVENT.value
    override fun getPageName(): String = PageName.E_SIGNATURE_EDIT.value

    /**
     * Sends the element name together with the page name that start passed in, so clicks can be
     * attributed to the screen that opened this one.
     */
    fun trackEvent(element: String, eventName: String = "click") {
        Analytics.trackClick(
            EventName.E_SIGNATURE_EDIT_EVENT.value,
            PageName.E_SIGNATURE_EDIT.value,
            prePage, eventName, element
        )
    }

    fun doDone() {
        // The crop is taken on the main thread; saving runs off it. Only the first image is shown
        // and cropped, so only its file is overwritten as JPEG before the result is returned.
        val bitmap = cropView.crop()
        CoroutineScope(Dispatchers.IO).launch {

            val imagePaths = getImagePaths()
            for (path in imagePaths.take(1)) {
                // save signature
                BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)
            }

            withContext(Dispatchers.Main) {
                val intent = Intent()
                // The returned list holds the same paths that came in. Only the content of the
                // first file changed.
                intent.putStringArrayListExtra("result", getImagePaths())
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    fun getImagePaths(): ArrayList<String> {
        return imagePaths
    }

    /**
     * Returns without doing anything when no image is shown. The corners are read before the
     * bitmap is replaced, and imgH is the height before rotation.
     */
    fun rotateCrop() {
        val drawable = cropView.drawable ?: return
        val perspectivePoints = cropView.cropPoints
        val imgH = drawable.intrinsicHeight
        // (x, y) maps to (imgH − y, x), a clockwise quarter turn. With an image 200 tall, (10, 20)
        // becomes (180, 10). The old bottom-left corner (index 3) becomes the new first corner, so
        // the corners keep the order that loadImageToCrop uses: top-left, then clockwise.
        val rotatedPoints = arrayOf(
            Point(imgH - perspectivePoints[3].y, perspectivePoints[3].x),
            Point(imgH - perspectivePoints[0].y, perspectivePoints[0].x),
            Point(imgH - perspectivePoints[1].y, perspectivePoints[1].x),
            Point(imgH - perspectivePoints[2].y, perspectivePoints[2].x)
        )
        val rotateBitmap: Bitmap = BitmapUtils.rotate(cropView.bitmap!!, 90)
        cropView.setImageBitmap(rotateBitmap)

        // rotate crop points
        cropView.post {
            cropView.setCropPointsAndInvalidate(rotatedPoints)
        }
    }

    /**
     * Returns silently if there is no first path or it fails to load. The load limit is the larger
     * of the two area sizes.
     */
    fun loadImageToCrop() {
        // the rect in crop area
        val cropAreaMaxWidth = DensityUtils.dp2px(328f)
        val cropAreaMaxHeight = DensityUtils.dp2px(440f)
        var cropWidth = DensityUtils.dp2px(189.5f)
        var cropHeight = DensityUtils.dp2px(229f)

        val sample: Bitmap =
            BitmapUtils.load(imagePaths.getOrNull(0) ?: return, maxOf(cropAreaMaxWidth, cropAreaMaxHeight)) ?: return
        cropView.setImageToCrop(sample)

        var offset1 = DensityUtils.dp2px(60f)
        var offset2 = DensityUtils.dp2px(53.5f)
        // If the preset box and its margin don't fit, the crop covers the full side from zero. At
        // a density of 2, cropWidth is 379 and offset1 is 120. A 300-pixel-wide sample gives 300 <
        // 499, so the crop becomes 0..300.
        if (sample.width < cropWidth + offset1) {
            cropWidth = sample.width
            offset1 = 0
        }
        if (sample.height < cropHeight + offset2) {
            cropHeight = sample.height
            offset2 = 0
        }
        val quadPoints = arrayOf(
            Point(offset1, offset2),
            Point(offset1 + cropWidth, offset2),
            Point(offset1 + cropWidth, offset2 + cropHeight),
            Point(offset1, offset2 + cropHeight)
        )
        cropView.post {
            cropView.setCropPointsAndInvalidate(quadPoints)
        }
    }

    override fun onBackPressed() {
        trackEvent("back")
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rotate -> {
                trackEvent("rotate")
                rotateCrop()
            }

            // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
            R.id.back -> {
                trackEvent("back")
                finish()
            }

            R.id.ok -> {
                trackEvent("OK")
                doDone()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature_edit)


        cropView = findViewById(R.id.crop_view)

        findViewById<TextView>(R.id.title).setText(R.string.signature_edit)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.rotate).setOnClickListener(this)
        findViewById<View>(R.id.ok).setOnClickListener(this)

        // set crop view padding
        padding = DensityUtils.dp2px(20f)
        cropView.setPadding(padding, padding, padding, padding)

        // Missing extras fall back to empty values. An empty list leaves the crop view without an
        // image.
        imagePaths = intent.getStringArrayListExtra("image_list") ?: arrayListOf()
        presentPath = intent.getStringExtra("present_path") ?: ""
        prePage = intent.getStringExtra("KEY_PRE_PAGE") ?: ""

        // disable auto scan and hide the crop points
        cropView.setAutoScanEnable(false)
        cropView.setShowCropPoint(false)

        loadImageToCrop()
    }
}
