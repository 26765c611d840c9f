package com.ixvafen.scanner.imageprocessing.activity

import com.ixvafen.scanner.router.interfaces.IHomeService
import app.core.e

internal object HomeServiceLazy : () -> IHomeService {
    /**
     * The cast throws if navigation() returns null or an object of another type.
     */
    override fun invoke(): IHomeService {
        return e.c().a("/home_page/HomeService").navigation() as IHomeService
    }
}
