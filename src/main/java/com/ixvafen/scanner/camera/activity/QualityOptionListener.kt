/*
 * Handles a choice in the quality popup: it marks the option, applies the picture size at that
 * position and logs an HD click in which position 0 is reported as "1".
 */
package com.ixvafen.scanner.camera.activity

import app.core.OnOptionSelectedListener
import app.core.Statistics

class QualityOptionListener(private val activity: CameraCaptureActivity) : OnOptionSelectedListener {

    override fun onOptionSelected(position: Int) {
        activity.qualityPopupOf().select(position)
        activity.applyPictureSizeAt(position)
        Statistics.track(
            "click",
            "HD",
            activity.getSceneId(),
            (position + 1).toString(),
            activity.getDocumentName()
        )
    }
}
