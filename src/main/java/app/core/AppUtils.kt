package app.core

/** Facts about the installed app. */
object AppUtils {
    @JvmStatic
    fun getVersionName(): String {
        val ctx = AppContext.get()
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
    }
}
