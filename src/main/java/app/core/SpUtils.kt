package app.core

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one SharedPreferences store. Values are kept under the keys the callers give, so a
 * value written by one screen is read by every other.
 */
object SpUtils {

    private const val NAME = "app_prefs"

    private val prefs: SharedPreferences
        get() = AppContext.get().getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /** The store is opened lazily from AppContext; init only needs the context to be set. */
    @JvmStatic
    fun init(context: Context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    @JvmStatic
    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    @JvmStatic
    fun getLong(key: String, def: Long): Long = prefs.getLong(key, def)

    @JvmStatic
    fun getString(key: String, def: String?): String? = prefs.getString(key, def)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    @JvmStatic
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    @JvmStatic
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /** Stores a Boolean, Int, Long, Float or String under its own type. */
    @JvmStatic
    fun put(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
