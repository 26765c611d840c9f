/*
 * Writes compress options using the sample size that the activity computes for a bitmap held in a
 * Ref.
 */
package com.ixvafen.scanner.camera.activity

import android.graphics.Bitmap
import app.core.BitmapWriter
import app.core.CompressOptions
import kotlin.jvm.internal.Ref

class CompressBitmapLambda(
    private val activity: CameraCaptureActivity,
    private val bitmap: Ref.ObjectRef<Bitmap>,
) : Function1<CompressOptions, Unit> {

    override fun invoke(options: CompressOptions) {
        // The Ref is read when invoke runs, so it must hold a bitmap by then or the !! throws.
        BitmapWriter.write(options, activity.computeSampleSizeOf(bitmap.element!!))
    }
}
