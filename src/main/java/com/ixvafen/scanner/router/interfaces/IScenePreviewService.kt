package com.ixvafen.scanner.router.interfaces

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/** Card/booklet scene preview, route /scene_preview/ScenePreviewService. */
interface IScenePreviewService : IProvider {
    fun startPreview(
        activity: Activity, type: Int, imagePaths: ArrayList<String>, presentPath: String,
        scene: String, intoEdit: Boolean = false
    )
    fun startResidentPreview(
        activity: Activity, type: Int, imagePaths: ArrayList<String>, presentPath: String,
        scene: String, residentType: Int, intoEdit: Boolean
    )
}
