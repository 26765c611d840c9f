/*
 * Runs submitted work one task at a time on a HandlerThread that is started on demand and stops
 * itself after a quiet period. enqueue starts the thread if needed, cancels any pending quit check
 * and posts the task. The handler callback runs the task and re-arms a delayed quit check, which
 * stops the thread only if no task is waiting. submitWithCallback and callWithTimeout wrap a
 * Callable so its result reaches the caller, either posted to the caller's Looper or awaited until
 * a deadline.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BackgroundWorker {
    private static final int MSG_QUIT_IF_IDLE = 0;
    private static final int MSG_RUN_TASK = 1;
    public final String threadName;
    public final int threadPriority;
    /**
     * Delay in milliseconds, counted from the end of the latest task, before the quit check fires.
     */
    public final int quitDelay;
    /**
     * Guards workerThread and workerHandler, which callers of enqueue and the worker thread both
     * read and replace.
     */
    public final Object lock = new Object();
    public int pendingCount;
    public HandlerThread workerThread;
    public Handler workerHandler;

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    public Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_RUN_TASK:
                    runAndScheduleQuit((Runnable) message.obj);
                    break;
                case MSG_QUIT_IF_IDLE:
                    quitThreadIfIdle();
                    break;
            }
            return true;
        }
    };

    public BackgroundWorker(String threadName, int threadPriority, int quitDelayMills) {
        this.threadName = threadName;
        this.threadPriority = threadPriority;
        quitDelay = quitDelayMills;
        pendingCount = 0;
    }

    /**
     * Because the queue check and the quit happen under the lock, a task enqueued around the same
     * time is never lost. Either it is seen here and the quit is skipped, or enqueue runs
     * afterwards, finds workerThread null and starts a new thread.
     */
    public void quitThreadIfIdle() {
        synchronized (lock) {
            if (workerHandler.hasMessages(MSG_RUN_TASK))
                return;
            workerThread.quit();
            workerThread = null;
            workerHandler = null;
        }
    }

    /**
     * Any earlier quit check is replaced with one due quitDelay ms after this task ends. With a
     * quitDelay of 1000, the thread lives until one second after its most recent task.
     */
    public void runAndScheduleQuit(Runnable r) {
        r.run();
        synchronized (lock) {
            workerHandler.removeMessages(MSG_QUIT_IF_IDLE);
            workerHandler.sendMessageDelayed(workerHandler.obtainMessage(MSG_QUIT_IF_IDLE),
                    quitDelay);
        }
    }

    public final void enqueue(Runnable r) {
        synchronized (lock) {
            if (workerThread == null) {
                // start
                workerThread = new HandlerThread(threadName, threadPriority);
                workerThread.start();
                workerHandler = new Handler(workerThread.getLooper(), messageCallback);
                pendingCount++;
            }
            // Messages on one Looper run in order, so tasks execute serially in the order they
            // were enqueued.
            workerHandler.removeMessages(MSG_QUIT_IF_IDLE);
            workerHandler.sendMessage(workerHandler.obtainMessage(MSG_RUN_TASK, r));
        }
    }

    /**
     * The Handler is created on the calling thread, so that thread needs a Looper, and the
     * callback runs there. If the callable throws, the callback receives null.
     */
    public <T> void submitWithCallback(final Callable<T> callable,
                                       final ResultCallback<T> callback) {
        final Handler handler = new Handler();
        enqueue(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = callable.call();
                } catch (InterruptedException e) {
                } catch (Exception e) {
                }
                final T resultCopy = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(resultCopy);
                    }
                });
            }
        });
    }

    /**
     * Waits up to timeout milliseconds; for example, 500 becomes a budget of 500,000,000 ns. A
     * null return can mean either a null result or a callable that threw.
     */
    public <T> T callWithTimeout(final Callable<T> callable, int timeout)
            throws InterruptedException {

        final ReentrantLock lock = new ReentrantLock();
        final Condition signal = lock.newCondition();
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicBoolean busy = new AtomicBoolean(true);

        enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    result.set(callable.call());
                } catch (InterruptedException e) {
                    // Do nothing.
                } catch (Exception e) {
                    // TODO: currently there is no way to return failure.
                }
                lock.lock();
                try {
                    busy.set(false);
                    signal.signal();
                } finally {
                    lock.unlock();
                }
            }
        });
        long remaining = TimeUnit.MILLISECONDS.toNanos(timeout);

        lock.lock();
        try {
            // The task may finish before the caller takes the lock, so no signal would arrive; the
            // result is read directly instead.
            if (!busy.get())
                return result.get();

            do {
                try {
                    // awaitNanos returns the budget left, so an early wakeup loops with the
                    // remainder rather than the full timeout.
                    remaining = signal.awaitNanos(remaining);
                } catch (InterruptedException e) {

                }
                if (!busy.get())
                    return result.get();
            } while (remaining > 0);
            throw new InterruptedException("timeout");
        } finally {
            lock.unlock();
        }
    }
}
