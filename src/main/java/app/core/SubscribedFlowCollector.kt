package app.core

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

internal class SubscribedFlowCollector<T>(
) : FlowCollector<T> {

    lateinit var upstream: FlowCollector<T>

    lateinit var sharingBlock: suspend FlowCollector<in T>.() -> Unit

    override suspend fun emit(value: T) {
        upstream.emit(value)
    }

    /**
     * A() runs on both success and failure, then the call chains up to a nested upstream
     * collector.
     */
    suspend fun onSubscription() {
        val collector = ua2<T>(upstream, coroutineContext)
        try {
            sharingBlock(collector)
        } catch (e: Throwable) {
            collector.A()
            throw e
        }
        collector.A()
        (upstream as? SubscribedFlowCollector<*>)?.onSubscription()
    }

}
