/*
 * Asks for privacy consent before the app is used. Both services are looked up by ARouter route on
 * first use. Agreeing saves the flag, may start home with any forwarded ROUTER_INTENT, and then
 * closes this page.
 */
package com.ixvafen.scanner.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IHomeService
import com.ixvafen.scanner.router.interfaces.IPrivacyService
import app.core.BaseActivity

/**
 * The privacy policy page shown before first use: agree stores the agreement and goes on to home,
 * disagree leaves the app.
 */
@Route(path = "/privacy/privacyActivity")
class PrivacyActivity : BaseActivity() {

    private val privacyService: IPrivacyService by lazy {
        ARouter.getInstance().build("/privacy/PrivacyService").navigation() as IPrivacyService
    }

    private val homeService: IHomeService by lazy {
        ARouter.getInstance().build("/home_page/HomeService").navigation() as IHomeService
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        findViewById<View>(R.id.privacy_agree).setOnClickListener { agree() }
        // Disagreeing finishes this activity and every activity below it in the task, without
        // saving anything.
        findViewById<View>(R.id.privacy_disagree).setOnClickListener { finishAffinity() }
    }

    private fun agree() {
        privacyService.setAgreed(true)
        // The extra defaults to true, so an intent built without it continues to home.
        if (intent.getBooleanExtra(EXTRA_GO_HOME, true)) {
            // As the splash does: home gets the ROUTER_INTENT this page was given, if any.
            val home = homeService.getHomeIntent(this)
            // With no ROUTER_INTENT the extra is put as null.
            home.putExtra("ROUTER_INTENT", intent.getParcelableExtra<Parcelable>("ROUTER_INTENT"))
            startActivity(home)
        }
        // The page closes either way; when home is not started, the user returns to the calling
        // screen.
        finish()
    }

    companion object {
        const val EXTRA_GO_HOME = "go_home"

        /**
         * This is the only place the go-home extra is set; PrivacyServiceImpl.showPrivacy uses it.
         */
        fun createIntent(context: Context, goHome: Boolean): Intent =
            Intent(context, PrivacyActivity::class.java).putExtra(EXTRA_GO_HOME, goHome)
    }
}
