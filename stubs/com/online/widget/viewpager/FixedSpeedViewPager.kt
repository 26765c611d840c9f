// Stand-in for the widget library's FixedSpeedViewPager (not served): a ViewPager whose page
// changes scroll at one fixed duration.
package com.online.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

class FixedSpeedViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    init {
        try {
            val f = ViewPager::class.java.getDeclaredField("mScroller").apply { isAccessible = true }
            f.set(this, object : Scroller(context, DecelerateInterpolator()) {
                override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) = super.startScroll(startX, startY, dx, dy, 300)
            })
        } catch (e: Exception) {
        }
    }
}
