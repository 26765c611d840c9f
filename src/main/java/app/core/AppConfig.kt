package app.core

/** App settings kept in SpUtils: the settings flag (document sync) and the recent-files list. */
object AppConfig {

    val settings = Settings()

    class Settings {
        var flag: Boolean
            get() = SpUtils.getBoolean("settings_sync_enabled", false)
            set(value) = SpUtils.putBoolean("settings_sync_enabled", value)
    }

    /** The recent files, one path a line. */
    fun setRecentList(files: List<*>) {
        SpUtils.putString("recent_list", files.joinToString("\n"))
    }
}
