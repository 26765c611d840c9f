package com.ixvafen.scanner.imageprocessing.activity

import com.ixvafen.scanner.router.interfaces.ICameraService
import app.core.e

internal object CameraServiceLazy : () -> ICameraService {
    /**
     * The cast throws if navigation() returns null or an object of another type.
     */
    override fun invoke(): ICameraService {
        return e.c().a("/camera/CameraService").navigation() as ICameraService
    }
}
