/*
 * Runs the capture screen in a guide mode in which no real photo is taken. takePhoto saves a
 * bundled demo drawable as a JPEG, adds its path to the inherited imagePaths, then goes to
 * preview. resetPreviewProportion shrinks the camera preview to 1x1 and registers hideListener. On
 * the next global layout, that listener unregisters itself, tells the current FileScanFragment the
 * preview is ready and hides the preview. findViewCached keeps view lookups in viewCache.
 */
package com.ixvafen.scanner.camera.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixvafen.scanner.camera.ui.view.CameraPreview

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

import app.core.Analytics
import app.core.EventName
import app.core.FileFactory
import app.core.FileScanFragment
import app.core.PageName
import app.core.R

@Route(path = "/camera/CameraCaptureGuideActivity")
class CameraCaptureGuideActivity : CameraCaptureActivity() {

    /**
     * Maps view ids to views found by findViewCached; only non-null results are stored, so an id
     * with no view is searched again on every call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Kept in a field so that hidePreviewAfterLayout removes the very object that
     * resetPreviewProportion registered; a new lambda would not match and would stay attached.
     */
    private val hideListener = ViewTreeObserver.OnGlobalLayoutListener { hidePreviewAfterLayout(this) }

    companion object Launcher {
        fun start(context: Context, selectedScene: String, presentPath: String) {
            val intent = Intent(context, CameraCaptureGuideActivity::class.java)
            // An empty scene falls back to the default_scene string, so the extra is always set.
            if (TextUtils.isEmpty(selectedScene)) {
                intent.putExtra("select_scene_index", context.getString(R.string.default_scene))
            } else {
                intent.putExtra("select_scene_index", selectedScene)
            }
            intent.putExtra("present_path", presentPath)
            context.startActivity(intent)
        }
    }

    override fun takePhoto() {
        // The path is added before goToPreview so the preview already sees the saved demo image.
        imagePaths.add(saveCapturedImage())
        goToPreview(false)
        Analytics.onEvent(getEventPage(), getPageName(), "camera", "click")
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The locked controls consume the click and do nothing; close logs an event and
            // finishes, and every other id goes to the base handler.
            R.id.locked_action, R.id.locked_switch -> return
            R.id.close_button -> {
                Analytics.onEvent(getEventPage(), getPageName(), "close", "click")
                finish()
            }
            else -> super.onClick(v)
        }
    }

    /**
     * Removes the listener first so it runs only once. It assumes the current fragment is a
     * FileScanFragment, because the cast throws for any other type.
     */
    private fun hidePreviewAfterLayout(activity: CameraCaptureGuideActivity) {
        val preview = activity.findViewCached(R.id.mCameraPreview) as CameraPreview
        preview.viewTreeObserver.removeOnGlobalLayoutListener(hideListener)
        (activity.mCurrentFragment as FileScanFragment).onPreviewReady()
        preview.visibility = View.GONE
    }

    /**
     * Writes the demo drawable at JPEG quality 100 under one fixed name in the image directory, so
     * each call overwrites the same file and returns the same path. mkdir creates only the last
     * directory level.
     */
    private fun saveCapturedImage(): String {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_demo_image)
        var bitNew: File? = File("" + FileFactory.getImageDir(this))
        if (!bitNew!!.exists()) {
            bitNew.mkdir()
        }
        bitNew = File("" + FileFactory.getImageDir(this) + File.separator + getString(R.string.guide_demo_image_name) + ".jpg")
        val bufferedOutputStream = BufferedOutputStream(FileOutputStream(bitNew))
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream)
        bufferedOutputStream.flush()
        bufferedOutputStream.close()
        return bitNew.absolutePath
    }

    override fun resetPreviewProportion() {
        // Guide mode shrinks the preview and hides it once it has been laid out
        with(findViewCached(R.id.mCameraPreview) as CameraPreview) {
            val params = layoutParams as ConstraintLayout.LayoutParams
            // After the 1x1 size, the global layout that follows fires hideListener, which then
            // sets the view to GONE.
            params.height = 1
            params.width = 1
            viewTreeObserver.addOnGlobalLayoutListener(hideListener)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guide image is shown only after super.onCreate has set up the base layout.
        findViewById<ImageView>(R.id.iv_guide).visibility = View.VISIBLE
    }

    override fun getPageName(): String = PageName.GUIDE_DEMO.value
    override fun getEventPage() = EventName.GUIDE_DEMO_EVENT.value
    fun getSceneName(): String? = null
    override fun sceneResource(): Int = R.array.guide_scene_names
    override fun sceneIdResource(): Int = R.array.guide_scene_ids

    /**
     * The lookup result is reused for later calls with the same id, so a view replaced after its
     * first lookup is not seen.
     */
    fun findViewCached(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }

}
