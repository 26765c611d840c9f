/*
 * Forwards emitted values to an upstream collector. onSubscription runs sharingBlock through a
 * SafeCollector bound to the caller's context, then walks a chain of nested
 * SubscribedFlowCollector instances.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlin.coroutines.coroutineContext

internal class SubscribedFlowCollector<T>(
) : FlowCollector<T> {

    /**
     * Both lateinit properties must be set before emit or onSubscription is called.
     */
    lateinit var upstream: FlowCollector<T>

    lateinit var sharingBlock: suspend FlowCollector<in T>.() -> Unit

    override suspend fun emit(value: T) {
        upstream.emit(value)
    }

    /**
     * releaseIntercepted() runs on both success and failure, then the call chains up to a nested upstream
     * collector.
     */
    suspend fun onSubscription() {
        val collector = SafeCollector<T>(upstream, coroutineContext)
        try {
            sharingBlock(collector)
        } catch (e: Throwable) {
            collector.releaseIntercepted()
            throw e
        }
        collector.releaseIntercepted()
        (upstream as? SubscribedFlowCollector<*>)?.onSubscription()
    }

}
