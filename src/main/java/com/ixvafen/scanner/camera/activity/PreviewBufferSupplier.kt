/*
 * Allocates a preview buffer with four bytes per preview pixel of the held camera; for example,
 * 640x480 gives 1,228,800 bytes.
 */
package com.ixvafen.scanner.camera.activity

import app.core.CameraHolder

object PreviewBufferSupplier : Function0<ByteArray> {
    override fun invoke(): ByteArray {
        val size = CameraHolder.getCamera()!!
            .parameters
            .previewSize
        return ByteArray(size.width * size.height * 4)
    }
}
