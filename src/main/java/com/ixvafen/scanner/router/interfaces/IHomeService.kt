package com.ixvafen.scanner.router.interfaces

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.template.IProvider

/** Home and document screens, route /home_page/HomeService. */
interface IHomeService : IProvider {
    /** Opens the document (folder) screen for dirPath. */
    fun openDocumentList(context: Context, dirPath: String, prePage: String = "")
    fun setSyncEnabled(enabled: Boolean)
    fun saveRecentList(files: List<*>)
    fun setPrivacyMode(enabled: Boolean)
    /** Marks (or clears) the splash restart pending in HomeActivity. */
    fun setHomeRestart(restart: Boolean)
    fun getDocumentIntent(dirPath: String, context: Context, prePage: String): Intent
    fun getHomeIntent(context: Context): Intent
}
