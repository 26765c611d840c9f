package app.core

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator

/**
 * Builds an AnimatorSet whose animators play together. repeatCount and startDelay apply to the
 * animator added last, duration to the whole set; build() starts the set and returns it.
 */
class AnimatorChain private constructor() {
    private val animators = mutableListOf<Animator>()
    private var duration = -1L

    fun play(animator: Animator) = withAnimator(animator)

    fun withAnimator(animator: Animator) = apply { animators.add(animator) }

    fun duration(ms: Long) = apply { duration = ms }

    fun repeatCount(count: Int) = apply { (animators.lastOrNull() as? ValueAnimator)?.repeatCount = count }

    fun startDelay(ms: Long) = apply { animators.lastOrNull()?.startDelay = ms }

    fun build(): AnimatorSet = AnimatorSet().apply {
        if (this@AnimatorChain.duration >= 0) duration = this@AnimatorChain.duration
        playTogether(animators)
        start()
    }

    companion object {
        @JvmStatic
        fun create() = AnimatorChain()
    }
}
