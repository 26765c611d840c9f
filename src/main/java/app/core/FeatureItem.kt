package app.core

import androidx.lifecycle.MutableLiveData

/**
 * A tool of the scan page. The tool opens the camera with its scene (its title when no scene is
 * given). type -1 and 2 are full-width tools, 0 a grid tool.
 */
data class FeatureItem(
    val id: String? = null,
    val title: String,
    val desc: String,
    val icon: Int?,
    val scene: String? = null,
    val type: Int = 0
)

/** Chooses the scan page's last tool: primary when enabled, else secondary. */
object FeatureSwitch {
    val enabled = MutableLiveData(false)
}
