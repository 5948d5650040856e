// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs enqueued tasks in background threads, in enqueue order, at most maxCount at a time.
 * skipQueue drops the tasks that have not started yet.
 */
public class TaskQueue {

    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor mExecutor;

    public TaskQueue(int maxCount) {
        mExecutor = new ThreadPoolExecutor(maxCount, maxCount, 10L, TimeUnit.SECONDS, mQueue,
                newThreadFactory("TaskQueue-"));
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void enqueue(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void skipQueue() {
        mQueue.clear();
    }

    static ThreadFactory newThreadFactory(final String namePrefix) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, namePrefix + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

}
