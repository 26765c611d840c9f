/*
 * Runs a block only while a Lifecycle is at least a given state, using androidx lifecycle
 * internals whose visibility errors the file-level suppression silences.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleController
import androidx.lifecycle.PausingDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

suspend fun <T> Lifecycle.whenResumed(block: suspend CoroutineScope.() -> T): T {
    return whenStateAtLeast(Lifecycle.State.RESUMED, block)
}

suspend fun <T> Lifecycle.whenStateAtLeast(
    minState: Lifecycle.State,
    block: suspend CoroutineScope.() -> T
): T {
    return withContext(Dispatchers.Main.immediate) {
        // The job is handed to the controller, and a missing one fails fast.
        val job = coroutineContext[Job] ?: throw IllegalStateException("when[State] methods should have a parent job")

        val dispatcher = PausingDispatcher()
        val controller = LifecycleController(this@whenStateAtLeast, minState, dispatcher.dispatchQueue, job)
        try {
            withContext(dispatcher, block)
        } finally {
            // Always released, so the controller stops observing the lifecycle even if the block
            // throws or is cancelled.
            controller.finish()
        }
    }
}
