/*
 * Starts tasks in a scope and runs blocks in a changed context. async and launch merge the scope's
 * context with the given one, choose a lazy or eager task by start mode and start the block; the
 * Default variants first fill omitted arguments from a bitmask. runWithContext chooses among three
 * ways to run the block and returns its value or the suspended marker.
 */
package app.core;

public final class CoroutineBuilders {
    public static final <T> DeferredResult<T> asyncWithContext(TaskScope $this$asyncWithContext, TaskContext context, StartMode start, Lambda2<? super TaskScope, ? super Completion<? super T>, ? extends Object> block) {
        TaskContext newContext = ContextUtils.newContext($this$asyncWithContext, context);
        // A lazy mode gets a task built with the block; either kind is then started through start
        // with the chosen mode.
        DeferredTask coroutine = start.isLazy() ? (DeferredTask) (new LazyDeferredTask(newContext, block)) : (DeferredTask) (new DeferredTask(newContext, true));
        coroutine.start(start, coroutine, block);
        return (DeferredResult) coroutine;
    }

    public static  DeferredResult asyncDefault(TaskScope $this$async, TaskContext context, StartMode start, Lambda2 block, int defaults, Object marker) {
        // Bit 1 replaces context with EmptyContext and bit 2 replaces start with DEFAULT. So
        // defaults of 3 replaces both, and 0 keeps the caller's values.
        if ((defaults & 1) != 0) {
            context = (TaskContext) EmptyContext.INSTANCE;
        }

        if ((defaults & 2) != 0) {
            start = StartMode.DEFAULT;
        }

        return TaskBuilders.async($this$async, context, start, block);
    }

    public static final TaskHandle launchWithContext(TaskScope $this$launchWithContext, TaskContext context, StartMode start, Lambda2<? super TaskScope, ? super Completion<? super VoidResult>, ? extends Object> block) {
        TaskContext newContext = ContextUtils.newContext($this$launchWithContext, context);
        BaseTask coroutine = start.isLazy() ? (BaseTask) (new LazyStandaloneTask(newContext, block)) : (BaseTask) (new StandaloneTask(newContext, true));
        coroutine.start(start, coroutine, block);
        return (TaskHandle) coroutine;
    }

    public static  TaskHandle launchDefault(TaskScope $this$launch, TaskContext context, StartMode start, Lambda2 block, int defaults, Object marker) {
        if ((defaults & 1) != 0) {
            context = (TaskContext) EmptyContext.INSTANCE;
        }

        if ((defaults & 2) != 0) {
            start = StartMode.DEFAULT;
        }

        return TaskBuilders.launch($this$launch, context, start, block);
    }

    public static final <T> Object runWithContext(TaskContext context, Lambda2<? super TaskScope, ? super Completion<? super T>, ? extends Object> block, Completion<? super T> $completion) {
        TaskContext oldContext = $completion.getContext();
        TaskContext newContext = oldContext.plus(context);
        ContextChecks.ensureActive(newContext);

        Object coroutine;

        // An unchanged context runs the block directly in a ScopeTask.
        if (newContext == oldContext) {
            ScopeTask coroutine1 = new ScopeTask(newContext, $completion);
            coroutine = Undispatched.startOrReturn((ScopeTask) coroutine1, (ScopeTask) coroutine1, block);

        } else {
            Interceptor.Key key = Interceptor.KEY;
            // With the same interceptor, the block starts on the current thread. The thread
            // context is updated for the block and restored in finally, even if starting throws.
            if (NullChecks.areEqual((Interceptor) newContext.get(key), (Interceptor) oldContext.get(key))) {
                UndispatchedTask undispatched = new UndispatchedTask(newContext, $completion);
                Object oldValue = ThreadContextUtils.update(newContext, (Object) null);
                try {
                    coroutine = Undispatched.startOrReturn((UndispatchedTask) undispatched, (UndispatchedTask) undispatched, block);
                } finally {
                    ThreadContextUtils.restore(newContext, oldValue);
                }
            } else {
                // A different interceptor means the task is prepared, the block is started
                // cancellably through it, and getResult yields either the value or the suspended
                // marker.
                DispatchedTask dispatched = new DispatchedTask(newContext, $completion);
                dispatched.prepare();
                Cancellable.startCancellableDefault(block, dispatched, (TaskScope) dispatched, (Completion) null, 4, (Object) null);
                coroutine = dispatched.getResult();
            }
        }

        // Probes are notified only when the block suspended rather than returning a value.
        if (coroutine == SuspendUtils.suspendedMarker()) {
            Probes.onSuspended($completion);
        }

        return coroutine;
    }
}
