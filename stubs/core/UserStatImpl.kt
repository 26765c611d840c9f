// Stand-in for the stats SDK's bridge to the account SDK (core.UserStatImpl): the account SDK's
// events go to the app's Analytics.
package core

import app.core.Analytics
import com.veldatia.common.i.IStat

class UserStatImpl : IStat {
    override fun onEvent(eventId: String, params: Map<String, String>?) {
        Analytics.trackEvent("account", null, eventId, null, params?.toString())
    }
}
