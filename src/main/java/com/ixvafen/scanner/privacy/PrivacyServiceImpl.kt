/*
 * Stores privacy consent as one SpUtils boolean under KEY_PRIVACY_AGREED, which reads false until
 * setAgreed(true) is called. showPrivacy starts PrivacyActivity with the go-home choice passed
 * through.
 */
package com.ixvafen.scanner.privacy

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixvafen.scanner.router.interfaces.IPrivacyService
import app.core.SpUtils

/**
 * Keeps whether the user agreed to the privacy policy, and shows the policy page.
 */
@Route(path = "/privacy/PrivacyService")
class PrivacyServiceImpl : IPrivacyService {

    override fun init(context: Context?) {
    }

    override fun isPrivacyAgreed(): Boolean = SpUtils.getBoolean(KEY_PRIVACY_AGREED, false)

    override fun setAgreed(agreed: Boolean) {
        // Passing false stores false again, so isPrivacyAgreed then reports no consent.
        SpUtils.putBoolean(KEY_PRIVACY_AGREED, agreed)
    }

    override fun showPrivacy(activity: Activity, goHome: Boolean) {
        activity.startActivity(PrivacyActivity.createIntent(activity, goHome))
    }

    companion object {
        const val KEY_PRIVACY_AGREED = "privacy_agreed"
    }
}
