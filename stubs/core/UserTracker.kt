// Stand-in for the stats SDK's user tracker (core.UserTracker): the id events are reported under.
package core

object UserTracker {
    var userId: String? = null
        private set

    @JvmStatic
    fun setUserId(id: String?) {
        userId = id
    }
}
