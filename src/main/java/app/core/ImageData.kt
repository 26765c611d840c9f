package app.core

import java.io.Serializable

/** Edit state of one page: its working file, its filter (2 = doc enhance) and the slider values. */
data class ImageData @JvmOverloads constructor(
    var path: String,
    var filterId: Int = 2,
    var brightness: Int = 0,
    var contrast: Int = 0,
    var clarity: Int = 0,
    var saturation: Int = 0,
    var isEdited: Boolean = false
) : Serializable {
    /** Back to no adjustment (the filter stays). */
    fun reset() {
        brightness = 0; contrast = 0; clarity = 0; saturation = 0; isEdited = false
    }
}

/** Slider changes of AdjustPicView: action 2 = drag, 3 = cancel, 4 = confirm. */
interface ImageQualityChangeListener {
    fun onQualityChanged(qualityData: ImageData, action: Int)
}
