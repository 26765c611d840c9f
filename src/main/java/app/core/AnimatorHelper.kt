/*
 * Builds animator sets one at a time through a shared singleton and remembers each one started, so
 * cancelAll can stop them together.
 */
package app.core

import android.animation.Animator
import android.animation.AnimatorSet

/** Builds an AnimatorSet as a chain (play, with, setDuration, addListener, start) and keeps the started sets to cancel them together. */
class AnimatorHelper private constructor() {
    private val started = mutableListOf<AnimatorSet>()
    private var set = AnimatorSet()
    private var builder: AnimatorSet.Builder? = null

    fun play(animator: Animator): AnimatorHelper {
        // Each play begins a fresh set, so later calls to with, setDuration and addListener apply
        // to it and not to one already started.
        set = AnimatorSet()
        builder = set.play(animator)
        return this
    }

    fun with(animator: Animator): AnimatorHelper {
        // Before any play there is no builder, and the animator is dropped.
        builder?.with(animator)
        return this
    }

    fun setDuration(duration: Long): AnimatorHelper {
        set.duration = duration
        return this
    }

    fun addListener(listener: Animator.AnimatorListener): AnimatorHelper {
        set.addListener(listener)
        return this
    }

    fun start(): AnimatorSet {
        started.add(set)
        set.start()
        return set
    }

    fun cancelAll() {
        started.forEach { it.cancel() }
        started.clear()
    }

    companion object {
        private val instance = AnimatorHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
