package app.core

import android.content.Context
import android.content.SharedPreferences

/**
 * The settings of each exported PDF, keyed by its folder path and file name: password, page-number
 * position (2000 none, 2001 left, 2002 centre, 2003 right), page size (3000 fit the image, 3001 A3,
 * 3002 A4, 3003 A5, 3004 B3, 3005 B4, 3006 B5), orientation (4000 fit, 4001 portrait, 4002
 * landscape) and margins.
 */
object PdfPrefs {

    @JvmStatic
    fun getPreferences(): SharedPreferences = AppContext.get().getSharedPreferences("pdf_settings", Context.MODE_PRIVATE)

    @JvmStatic
    fun getPassword(key: String): String? = getPreferences().getString("password_$key", null)

    @JvmStatic
    fun setPassword(key: String, password: String?) = getPreferences().edit().putString("password_$key", password).apply()

    @JvmStatic
    fun isMarginEnabled(key: String): Boolean = getPreferences().getBoolean("margin_$key", true)

    @JvmStatic
    fun setMarginEnabled(key: String, enabled: Boolean) = getPreferences().edit().putBoolean("margin_$key", enabled).apply()

    @JvmStatic
    fun getPageNum(key: String): Int = getPreferences().getInt("page_num_$key", 2000)

    @JvmStatic
    fun setPageNum(key: String, code: Int) = getPreferences().edit().putInt("page_num_$key", code).apply()

    /** The page size code. */
    @JvmStatic
    fun getPageSize(key: String): Int = getPreferences().getInt("size_$key", 3002)

    @JvmStatic
    fun setPageSize(key: String, code: Int) = getPreferences().edit().putInt("size_$key", code).apply()

    /** The orientation code. */
    @JvmStatic
    fun getOrientation(key: String): Int = getPreferences().getInt("orientation_$key", 4000)

    @JvmStatic
    fun setOrientation(key: String, code: Int) = getPreferences().edit().putInt("orientation_$key", code).apply()
}
