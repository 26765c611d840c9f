package com.ixvafen.scanner.router.interfaces

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/** Privacy-policy consent, route /privacy/PrivacyService. */
interface IPrivacyService : IProvider {
    fun isPrivacyAgreed(): Boolean
    fun setAgreed(agreed: Boolean)
    /** Opens the privacy page; goHome: agreeing goes on to home, else back to the caller. */
    fun showPrivacy(activity: Activity, goHome: Boolean)
}
