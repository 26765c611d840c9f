/*
 * Reports the resumed activity's class name to PageTracker and resets it to an empty string on
 * pause; the other lifecycle callbacks do nothing.
 */
package com.ixvafen.scanner

import android.app.Activity
import android.app.Application
import android.os.Bundle
import core.PageTracker

class ActivityTracker : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        PageTracker.setPage(activity.componentName?.className)
    }
    override fun onActivityPaused(activity: Activity) {
        // A paused activity is paused before the next one resumes, so the name is cleared and then
        // replaced.
        PageTracker.setPage("")
    }
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
