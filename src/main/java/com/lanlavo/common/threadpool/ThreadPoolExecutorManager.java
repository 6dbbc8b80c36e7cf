/*
 * Subclass of ThreadPoolExecutor whose two constructors pass their arguments through unchanged; it
 * adds no behaviour of its own, so pool sizing, queueing and rejection follow the standard
 * executor rules.
 */
package com.lanlavo.common.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of the program's executors.
 */
public class ThreadPoolExecutorManager extends ThreadPoolExecutor {

    /**
     * The handler decides what happens to a task when the queue is full and maximumPoolSize
     * threads are busy.
     */
    public ThreadPoolExecutorManager(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                     BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                                     RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    /**
     * Without a handler the superclass uses its default AbortPolicy, which throws
     * RejectedExecutionException for a rejected task.
     */
    public ThreadPoolExecutorManager(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                     BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }
}
