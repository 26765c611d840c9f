/*
 * Pairs a result value with the callback to run on cancellation. It is an immutable value whose
 * equals, hashCode and toString cover both fields, and either field may be null.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * 带取消的结果
 */
public final class CompletedWithCancellation {

    public final Object result;

    /**
     * 取消任务的回调
     */
    public final Function1<Throwable, Unit> onCancellation;

    public CompletedWithCancellation(
            Object result,
            Function1<? super Throwable, Unit> onCancellation
    ) {
        this.result = result;
        // The unchecked cast is sound: a function that accepts any supertype of Throwable also
        // accepts Throwable.
        this.onCancellation = (Function1<Throwable, Unit>) onCancellation;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof CompletedWithCancellation)) return false;

        CompletedWithCancellation that = (CompletedWithCancellation) o;

        // areEqual handles null on either side; the callback is compared by its own equals.
        if (!Intrinsics.areEqual(result, that.result)) return false;

        return Intrinsics.areEqual(onCancellation, that.onCancellation);
    }

    @Override
    public int hashCode() {
        Object result = this.result;
        // The result hash is multiplied by 31 and the callback hash is added, with null counting
        // as 0. For example, hashes 2 and 5 give 67.
        int hash = (result == null ? 0 : result.hashCode()) * 31;

        Function1<Throwable, Unit> onCancellation = this.onCancellation;
        int hash2 = (onCancellation == null ? 0 : onCancellation.hashCode());

        return hash + hash2;
    }

    @Override
    public String toString() {
        return "CompletedWithCancellation(result=" + result + ", onCancellation=" + onCancellation + ")";
    }
}
