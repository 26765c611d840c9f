package com.ixvafen.scanner.imageprocessing.activity

import androidx.lifecycle.lifecycleScope
import app.core.ImageData
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

internal suspend fun ImageEditActivity.qualityChange(quality: ImageData , index: Int) {
    // Keep at most three pending jobs: cancel one before queueing another
    if (getFilterItems().size >= 3) getFilterItems().removeFirst().cancelAndJoin()
    val whiteJob = lifecycleScope.launch(getEditDispatcher()) {
        applyQuality(quality ,index)
    }
    getFilterItems().add(whiteJob)
}
