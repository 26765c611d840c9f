package app.core

/** A running download; cancel stops it. */
open class DownloadTask(val url: String) {
    @Volatile
    var cancelled = false
        private set

    fun cancel() {
        cancelled = true
    }
}
