/*
 * Forwards both preview requests to ScenePreviewActivity.start, passing the arguments through in
 * the same order. The two entry points differ only in the joined-pages flag, and the service keeps
 * no state between calls.
 */
package com.ixvafen.scanner.scene.manager

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixvafen.scanner.router.interfaces.IScenePreviewService
import com.ixvafen.scanner.scene.activity.ScenePreviewActivity

/** Opens the scene preview (book, scan, ID card, residence booklet) on the captured pages. */
@Route(path = "/scene_preview/ScenePreviewService")
class ScenePreviewServiceImpl : IScenePreviewService {

    /**
     * ARouter calls this when it creates the provider; there is nothing to prepare here.
     */
    override fun init(context: Context?) {
    }

    override fun startPreview(
        activity: Activity, type: Int, imagePaths: ArrayList<String>, presentPath: String,
        scene: String, intoEdit: Boolean
    ) {
        // A plain preview never joins pages, so the joined-pages flag is fixed to false.
        ScenePreviewActivity.start(activity, type, imagePaths, presentPath, scene, false, intoEdit)
    }

    override fun startResidentPreview(
        activity: Activity, type: Int, imagePaths: ArrayList<String>, presentPath: String,
        scene: String, residentType: Boolean, intoEdit: Boolean
    ) {
        ScenePreviewActivity.start(activity, type, imagePaths, presentPath, scene, residentType, intoEdit)
    }
}
