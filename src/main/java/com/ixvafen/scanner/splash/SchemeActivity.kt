package com.ixvafen.scanner.splash

import android.app.Activity
import android.os.Bundle
import app.core.UrlRouter

/** Entry for scanner:// links from outside the app: UrlRouter opens the link behind the splash. */
class SchemeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UrlRouter.openRouterUrl(this, intent.dataString, true)
        finish()
    }
}
