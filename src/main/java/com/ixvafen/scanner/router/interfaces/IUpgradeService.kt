package com.ixvafen.scanner.router.interfaces

import android.app.Activity
import app.core.ConvertCallback
import app.core.DownloadTask
import com.alibaba.android.arouter.facade.template.IProvider
import java.io.File

/** App update, route /upgrade/UpgradeService. */
interface IUpgradeService : IProvider {
    fun reset()
    fun getUpgradeVersion(): String?
    /** Checks for an update and shows the update dialog; force = the user asked (tells "no update" too). */
    fun showUpgradeDialog(activity: Activity, force: Boolean)
    fun download(url: String, destPath: File?, fileName: String?, overwrite: Boolean, listener: ConvertCallback): DownloadTask?
}
