package com.ixvafen.scanner.router.interfaces

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/** Privacy-policy consent, route /privacy/PrivacyService. */
interface IPrivacyService : IProvider {
    fun isPrivacyAgreed(): Boolean
    fun setAgreed(agreed: Boolean)
    /** Opens the privacy page; finish = close the calling activity. */
    fun showPrivacy(activity: Activity, finish: Boolean)
}
