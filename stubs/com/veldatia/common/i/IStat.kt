// Stand-in for the account SDK (com.veldatia.common): the app's hook for the SDK's own stats events.
package com.veldatia.common.i

interface IStat {
    fun onEvent(eventId: String, params: Map<String, String>?)
}
