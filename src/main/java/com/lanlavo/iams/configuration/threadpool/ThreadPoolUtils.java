/*
 * Two executors for the face event writers, each built with core and maximum size 2, a keep-alive
 * of 0 seconds and an unbounded LinkedBlockingQueue, so extra tasks wait rather than being
 * rejected. The thread factory prefixes tell the two pools' threads apart.
 */
package com.lanlavo.iams.configuration.threadpool;

import com.lanlavo.common.threadpool.ThreadPoolExecutorManager;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Executors of the face event writers. Each runs two endless loops, so each has two threads.
 */
public class ThreadPoolUtils {

    public static final ExecutorService FACE_EVENT_DB_THREAD_POOL = new ThreadPoolExecutorManager(2, 2, 0L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new CustomizableThreadFactory("iams-face-event-db-"));

    public static final ExecutorService FACE_EVENT_DB_QUERY_THREAD_POOL = new ThreadPoolExecutorManager(2, 2, 0L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new CustomizableThreadFactory("iams-face-event-db-query-"));
}
