/*
 * Checks two static pools of ThreadPoolUtils inside the Spring test context. A task on the common
 * pool should run on a thread named with the shared prefix plus 'pool-common-', and a second pool
 * should take core size 3 and maximum size 5 from settings.
 */
package com.lanlavo.common.threadpool;

import com.lanlavo.BaseSpringTest;
import org.junit.jupiter.api.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ThreadPoolUtilsTest extends BaseSpringTest {

    @Test
    void runsTaskOnNamedPoolThread() throws Exception {
        String threadName = ThreadPoolUtils.COMMON_THREAD_POOL.submit(() -> Thread.currentThread().getName())
                .get(10, TimeUnit.SECONDS);
        // The actual thread name is the failure message, so a mismatch shows what it was.
        assertTrue(threadName.startsWith(ThreadPoolUtils.THREAD_NAME_PREFIX + "pool-common-"), threadName);
    }

    @Test
    void poolTakesSizeFromSettings() {
        assertEquals(3, ThreadPoolUtils.ISSUE_ACS_DESFIRE_CONFIG_POOL.getCorePoolSize());
        assertEquals(5, ThreadPoolUtils.ISSUE_ACS_DESFIRE_CONFIG_POOL.getMaximumPoolSize());
    }
}
