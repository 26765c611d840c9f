package com.ixvafen.scanner.router.interfaces

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/** Card/booklet scene preview, route /scene_preview/ScenePreviewService. */
interface IScenePreviewService : IProvider {
    fun startPreview(
        activity: Activity, type: Int, imagePaths: ArrayList<String>, presentPath: String,
        scene: String, intoEdit: Boolean = false
    )
    /** residentType: true when the booklet pages are joined into one picture (puzzle). */
    fun startResidentPreview(
        activity: Activity, type: Int, imagePaths: ArrayList<String>, presentPath: String,
        scene: String, residentType: Boolean, intoEdit: Boolean
    )
}
