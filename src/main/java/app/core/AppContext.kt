/*
 * Keeps the Application given to init in a lateinit field and returns it under several names; any
 * read before init throws UninitializedPropertyAccessException.
 */
package app.core

import android.app.Application
import android.content.Context

/**
 * The application context, set once by App.onCreate and read from anywhere.
 */
object AppContext {

    private lateinit var app: Application

    @JvmStatic
    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    fun get(): Context = app

    @JvmStatic
    val applicationContext: Context
        get() = app

    @JvmStatic
    val appContext: Context
        get() = app

    @JvmStatic
    val context: Context
        get() = app

    @JvmStatic
    fun getString(resId: Int): String = app.getString(resId)
}
