// Stand-in for the SDKs' log switch (core.LogSwitch).
package core

object LogSwitch {
    var enabled = false
        private set

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
