// Stand-in for the stats SDK's page tracker (core.PageTracker): the page events are reported under.
package core

object PageTracker {
    var page: String? = null
        private set

    @JvmStatic
    fun setPage(page: String?) {
        this.page = page
    }
}
