// Stand-in for the account SDK's stats hook (core.StatManager): the SDK's events go to the app's IStat.
package core

import com.veldatia.common.i.IStat

object StatManager {
    private var impl: IStat? = null

    @JvmStatic
    fun setImpl(impl: IStat) {
        this.impl = impl
    }

    @JvmStatic
    fun onEvent(eventId: String, params: Map<String, String>? = null) {
        impl?.onEvent(eventId, params)
    }
}
