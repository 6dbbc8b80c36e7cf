/*
 * Builds a fixed set of shared thread pools during class initialization and exposes them as public
 * static final fields, each one an instance of this class and so a ThreadPoolExecutor subtype.
 * Every pool is made by a createThreadPool overload: the overloads that take a name wrap it in a
 * DefaultThreadFactory, and the others construct the executor and then set allowCoreThreadTimeOut.
 * Static fields initialize top to bottom, so the counter and the prefix must come first, the
 * configured sizes next and the pools after them. Any invalid size, queue capacity or keep-alive
 * pairing throws while the class initializes, and then none of its pools can be used.
 */
package com.lanlavo.common.threadpool;

import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.commons.constants.ProjectEnum;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Instances come only from the private constructors through createThreadPool, so callers share the
 * static fields and do not build pools of their own. Constructor arguments pass straight to the
 * superclass, so queuing, growth past the core size and rejection follow that superclass's
 * executor rules.
 */
public class ThreadPoolUtils extends ThreadPoolExecutorManager {

    /**
     * Shared by every DefaultThreadFactory, and each factory takes the next value when it is
     * built, so pools get 0, 1, 2 and so on in the textual order of their fields. It must be
     * declared above the first pool, because a factory built before this initializer runs would
     * read null.
     */
    private static AtomicInteger atomicInteger = new AtomicInteger();

    /**
     * Prepended to every thread name. Factories read it in their constructors, so a pool declared
     * above this line would put the text "null" into its thread names.
     */
    public static final String THREAD_NAME_PREFIX = ProjectEnum.OBMS.getThreadNamePrefix();

    /**
     * These sizes are read once during class initialization and handed to constructors, so later
     * configuration changes do not resize the pools. Each size must sit above the pool that uses
     * it: declared below, it would still be 0 when read, and ArrayBlockingQueue(0) or a maximum of
     * 0 throws IllegalArgumentException.
     */
    private static int globalControlDoorCoreSize = ConfigReader.getInt("thread.coreSize.globalControlDoor", 64);

    /**
     * If the configured maximum is below the configured core size, the executor constructor
     * throws, the class fails to initialize, and every other pool in it becomes unreachable.
     */
    private static int globalControlDoorMaxSize = ConfigReader.getInt("thread.maxSize.globalControlDoor", 64);

    /**
     * Sizes the ArrayBlockingQueue of GLOBAL_CONTROL_DOOR_POOL. That queue allocates its whole
     * backing array when it is built, so all 10000 slots take memory even while the pool is idle.
     */
    private static int globalControlDoorQueueSize = ConfigReader.getInt("thread.queueSize.globalControlDoor", 10000);

    private static int acsAuthorityCoreSize = ConfigReader.getInt("thread.coreSize.acsAuthority", 64);

    private static int acsAuthorityMaxSize = ConfigReader.getInt("thread.maxSize.acsAuthority", 64);

    private static int acsAuthorityQueueSize = ConfigReader.getInt("thread.queueSize.acsAuthority", 10000);

    private static int syncAccessRecordCoreSize = ConfigReader.getInt("thread.coreSize.syncAccessRecord", 64);

    private static int syncAccessRecordMaxSize = ConfigReader.getInt("thread.maxSize.syncAccessRecord", 64);

    private static int syncAccessRecordQueueSize = ConfigReader.getInt("thread.queueSize.syncAccessRecord", 10000);

    private static int dealSyncAccessRecordCoreSize = ConfigReader.getInt("thread.coreSize.dealSyncAccessRecord", 64);

    private static int dealSyncAccessRecordMaxSize = ConfigReader.getInt("thread.maxSize.dealSyncAccessRecord", 64);

    private static int dealSyncAccessRecordQueueSize = ConfigReader.getInt("thread.queueSize.dealSyncAccessRecord", 10000);

    private static int areaDoorStatusCoreSize = ConfigReader.getInt("thread.coreSize.areaDoorStatus", 64);

    private static int areaDoorStatusMaxSize = ConfigReader.getInt("thread.maxSize.areaDoorStatus", 64);

    private static int areaDoorStatusQueueSize = ConfigReader.getInt("thread.queueSize.areaDoorStatus", 10000);

    /**
     * The core and maximum sizes here both read the one key thread.size.fetchFaceEigen, while the
     * other groups read separate coreSize and maxSize keys.
     */
    private static int fetchFaceEigenCoreSize = ConfigReader.getInt("thread.size.fetchFaceEigen", 64);

    private static int fetchFaceEigenMaxSize = ConfigReader.getInt("thread.size.fetchFaceEigen", 64);

    private static int fetchFaceEigenQueueSize = ConfigReader.getInt("thread.queueSize.fetchFaceEigen", 10000);

    private static int dealAdvancedRuleCoreSize = ConfigReader.getInt("thread.coreSize.dealAdvancedRule", 64);

    private static int dealAdvancedRuleMaxSize = ConfigReader.getInt("thread.maxSize.dealAdvancedRule", 64);

    private static int dealAdvancedRuleQueueSize = ConfigReader.getInt("thread.queueSize.dealAdvancedRule", 10000);

    private static int issueAcsDesfireCoreSize = ConfigReader.getInt("thread.coreSize.issueAcsDesfire", 64);

    private static int issueAcsDesfireMaxSize = ConfigReader.getInt("thread.maxSize.issueAcsDesfire", 64);

    private static int issueAcsDesfireQueueSize = ConfigReader.getInt("thread.queueSize.issueAcsDesfire", 10000);

    private static int issueAcsFingerprintCheckCoreSize = ConfigReader.getInt("thread.coreSize.issueAcsFingerprintCheck", 64);

    private static int issueAcsFingerprintCheckMaxSize = ConfigReader.getInt("thread.maxSize.issueAcsFingerprintCheck", 64);

    private static int issueAcsFingerprintCheckQueueSize = ConfigReader.getInt("thread.queueSize.issueAcsFingerprintCheck", 10000);

    /**
     * Resolves to the seven-argument overload that takes a name. With one thread and a queue of
     * capacity 1, at most two tasks are held: one running and one waiting. A third task sent while
     * both are taken goes to the handler that the constructor chain without a handler installs.
     * The single thread exits after 6 seconds idle because the flag is true.
     */
    public static final ThreadPoolExecutor ATTENDANCE_SWIPE_RECORD_POOL = createThreadPool("pool-attendanceSwipeRecord",
            1, 1, 6L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(1),
            true);

    /**
     * Uses the overload that takes a handler. DiscardPolicy has no import or qualifier, so it
     * resolves as a member type inherited through the superclass chain. With 3 core threads, a
     * queue of 1000 and a maximum of 5, the fourth concurrent task waits in the queue; threads
     * four and five start only once 1000 tasks are waiting. Core threads never time out here.
     */
    public static final ThreadPoolExecutor COMMON_THREAD_POOL = createThreadPool("pool-common",
            3, 5, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(1000), new DiscardPolicy(), false);

    /**
     * One worker drains a LinkedBlockingQueue bounded at 10000, so tasks run one at a time in the
     * order they were sent. The maximum equals the core size, so the queue is the only buffer
     * before rejection.
     */
    public static final ThreadPoolExecutor EXTRACT_ATTENDANCE_THREAD_POOL = createThreadPool("extract_attendance_",
            1, 1, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(10000), true);

    public static final ThreadPoolExecutor ACS_REVIEW_THREAD_POOL = createThreadPool("acs_review_",
            1, 1, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(10000), true);

    public static final ThreadPoolExecutor ACCESS_RECORD_COUNT_POOL = createThreadPool("pool-accessRecordCountPool",
            1, 1, 6L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(10000),
            true);


    /**
     * Entry point for pools that need a custom rejection handler. It builds the name-based factory
     * and passes every other argument unchanged to the builder that takes a factory.
     */
    private static ThreadPoolExecutor createThreadPool(String poolName,
                                                       int corePoolSize, int maximumPoolSize,
                                                       long keepAliveTime, TimeUnit unit,
                                                       BlockingQueue<Runnable> workQueue,
                                                       RejectedExecutionHandler handler,
                                                       boolean allowCoreThreadTimeOut) {
        return createThreadPool(
                corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                new DefaultThreadFactory(poolName), handler, allowCoreThreadTimeOut
        );
    }

    private static ThreadPoolExecutor createThreadPool(int corePoolSize,
                                                       int maximumPoolSize,
                                                       long keepAliveTime,
                                                       TimeUnit unit,
                                                       BlockingQueue<Runnable> workQueue,
                                                       ThreadFactory threadFactory,
                                                       RejectedExecutionHandler handler,
                                                       boolean allowCoreThreadTimeOut) {
        // The executor is built first and the flag is set afterwards, because the core time-out
        // flag is not a constructor argument.
        ThreadPoolExecutor threadPoolExecutor =
                new ThreadPoolUtils(corePoolSize, maximumPoolSize,
                        keepAliveTime, unit,
                        workQueue,
                        threadFactory,
                        handler);
        // allowCoreThreadTimeOut(true) throws IllegalArgumentException when the keep-alive is not
        // above zero. Every pool declared with 0L therefore passes false; changing one of them to
        // true would break class initialization.
        threadPoolExecutor.allowCoreThreadTimeOut(allowCoreThreadTimeOut);
        return threadPoolExecutor;
    }

    /**
     * Constructor that takes a handler. It is private, and its arguments go to the superclass in
     * the same order, so a reordering here would silently swap sizes or times.
     */
    private ThreadPoolUtils(int corePoolSize,
                            int maximumPoolSize,
                            long keepAliveTime,
                            TimeUnit unit,
                            BlockingQueue<Runnable> workQueue,
                            ThreadFactory threadFactory,
                            RejectedExecutionHandler handler) {


        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }


    /**
     * Constructor without a handler, used by the overloads that take none. Rejected tasks go to
     * whatever handler the superclass's six-argument constructor supplies.
     */
    private ThreadPoolUtils(int corePoolSize,
                            int maximumPoolSize,
                            long keepAliveTime,
                            TimeUnit unit,
                            BlockingQueue<Runnable> workQueue,
                            ThreadFactory threadFactory
    ) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    /**
     * 打印日志的线程池
     **/
    public static final ThreadPoolExecutor LOG_THREAD_POOL = createThreadPool("pool-log",
            1, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(1));

    /**
     * Fixes allowCoreThreadTimeOut to false. Only the log pool and HANDLE_ACCESS_ALARM_THREAD_POOL
     * call it; the log pool's keep-alive of 0 milliseconds is therefore accepted.
     */
    private static ThreadPoolExecutor createThreadPool(String threadName,
                                                       int corePoolSize, int maximumPoolSize,
                                                       long keepAliveTime, TimeUnit unit,
                                                       BlockingQueue<Runnable> workQueue) {
        return createThreadPool(threadName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, false);
    }

    /**
     * Most pools call this overload. It turns the pool name into a DefaultThreadFactory and keeps
     * the superclass's default rejection handler.
     */
    private static ThreadPoolExecutor createThreadPool(String threadName,
                                                       int corePoolSize, int maximumPoolSize,
                                                       long keepAliveTime, TimeUnit unit,
                                                       BlockingQueue<Runnable> workQueue,
                                                       boolean allowCoreThreadTimeOut) {
        return createThreadPool(
                corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                new DefaultThreadFactory(threadName), allowCoreThreadTimeOut
        );
    }

    private static ThreadPoolExecutor createThreadPool(int corePoolSize,
                                                       int maximumPoolSize,
                                                       long keepAliveTime,
                                                       TimeUnit unit,
                                                       BlockingQueue<Runnable> workQueue,
                                                       ThreadFactory threadFactory,
                                                       boolean allowCoreThreadTimeOut) {
        ThreadPoolExecutor threadPoolExecutor =
                new ThreadPoolUtils(corePoolSize, maximumPoolSize,
                        keepAliveTime, unit,
                        workQueue,
                        threadFactory);
        // With true, the pool can shrink to zero threads when idle, and the next task sent starts
        // a new thread through the factory. Nothing here prestarts threads, so building dozens of
        // pools at class load does not by itself start any.
        threadPoolExecutor.allowCoreThreadTimeOut(allowCoreThreadTimeOut);
        return threadPoolExecutor;
    }


    /**
     * Names each thread after its pool and forces it to be non-daemon and at normal priority,
     * whatever thread caused it to be created.
     */
    private static class DefaultThreadFactory implements ThreadFactory {

        /**
         * Taken from the thread running the constructor, which for these static fields is the
         * thread that triggered class initialization. Every thread of the pool joins that group,
         * not the group of whichever thread later sends a task.
         */
        private final ThreadGroup group;

        /**
         * Per-factory counter starting at 1, so the first thread of each pool ends in thread-1,
         * independent of the other pools.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        DefaultThreadFactory(String name) {
            this.group = Thread.currentThread().getThreadGroup();
            // Example: COMMON_THREAD_POOL builds the second factory, after
            // ATTENDANCE_SWIPE_RECORD_POOL took 0, so it gets 1. Its threads are named
            // THREAD_NAME_PREFIX plus "pool-common-1-thread-1", "pool-common-1-thread-2" and so
            // on. For names ending in an underscore, such as "export_pool_", the dash follows the
            // underscore directly.
            namePrefix = THREAD_NAME_PREFIX + name + "-" + atomicInteger.getAndIncrement() + "-" +
                    "thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 makes the Thread constructor ignore that argument. A new thread
            // inherits daemon status and priority from the creating thread, which may be a task
            // sender or a worker replacing itself, hence the two resets below.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon()) {
                // Non-daemon threads keep the JVM alive, so pools whose core threads never time
                // out hold it open until they are shut down.
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                // The group's maximum priority still caps this, so in a group limited below normal
                // the thread gets that lower value.
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

    /**
     * Grows past one thread only when its 10-slot queue is full. The 2nd to 11th concurrent tasks
     * wait, the 12th to 14th start threads two to four, and the 15th is rejected.
     */
    public static final ThreadPoolExecutor EXPORT_THREAD_POOL =
            createThreadPool("export_pool_",
                    1, 4, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10), true);


    public static final ThreadPoolExecutor SYSTEM_INIT_POOL =
            createThreadPool("system_init_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10), true);


    public static final ThreadPoolExecutor COMMON_POOL =
            createThreadPool("common_pool_",
                    2, 10, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(100), true);

    public static final ThreadPoolExecutor DELETE_TASK_POOL =
            createThreadPool("delete_task_pool_",
                    2, 10, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(100), true);

    public static final ThreadPoolExecutor REVIEW_NOTIFY_POOL =
            createThreadPool("review_notify_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(100), true);


    /**
     * Extra threads start only after 10000 tasks are queued, so under lighter load this pool runs
     * one task at a time despite its maximum of 10.
     */
    public static final ThreadPoolExecutor EXTRACT_PERSON_POOL =
            createThreadPool("extract_person_pool_",
                    1, 10, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10000), true);


    /**
     * Three core threads, a queue of 10 and a maximum of 5: tasks 4 to 13 queue, tasks 14 and 15
     * start extra threads, and the 16th is rejected.
     */
    public static final ThreadPoolExecutor PERSON_REPEAT_UPDATE_POOL =
            createThreadPool("person_repeat_update_pool",
                    3, 5, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10), true);

    public static final ThreadPoolExecutor CREATE_GLOBAL_CONTROL_DOOR_TASK_SINGLE_POOL =
            createThreadPool("create_global_control_door_task_single_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(100), true);

    /**
     * With 64 core threads, 64 maximum and 10000 queue slots as passed in, tasks beyond 64 running
     * wait, and the 10065th task held at once is rejected.
     */
    public static final ThreadPoolExecutor GLOBAL_CONTROL_DOOR_POOL =
            createThreadPool("global_control_door_pool_",
                    globalControlDoorCoreSize, globalControlDoorMaxSize, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(globalControlDoorQueueSize), true);

    public static final ThreadPoolExecutor CREATE_LOAD_ACS_DOOR_STATUS_TASK_SINGLE_POOL =
            createThreadPool("create_load_acs_door_status_task_single_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(1000), true);

    public static final ThreadPoolExecutor CREATE_ACS_AUTHORITY_TASK_SINGLE_POOL =
            createThreadPool("create_acs_authority_task_single_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10000), true);

    /**
     * ArrayBlockingQueue preallocates its array, so this 200000-slot queue takes that memory as
     * soon as the class initializes, however little it is used.
     */
    public static final ThreadPoolExecutor CREATE_ACS_AUTHORITY_TASK_PRIORITY_SINGLE_POOL =
            createThreadPool("create_acs_authority_task_priority_single_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(200000), true);

    public static final ThreadPoolExecutor SEND_ACS_AUTHORITY_TASK_POOL =
            createThreadPool("send_acs_authority_task_pool_",
                    acsAuthorityCoreSize, acsAuthorityMaxSize, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(acsAuthorityQueueSize), true);

    /**
     * A keep-alive of 0 is paired with false as required. Because core equals maximum, no thread
     * above core ever exists for the keep-alive to act on.
     */
    public static final ThreadPoolExecutor ACS_AUTHORITY_TASK_RELATION_POOL =
            createThreadPool("acs_authority_task_relation_pool_",
                    3, 3, 0L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10), false);

    public static final ThreadPoolExecutor DEAL_BATCH_SAVE_AUTHORITY_TASK_POOL =
            createThreadPool("deal_batch_save_authority_task_pool_",
                    1, 1, 0L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(1000), false);

    public static final ThreadPoolExecutor DEAL_BUILD_AUTHORITY_TASK_POOL =
            createThreadPool("deal_build_authority_task_pool_",
                    10, 10, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10000), true);

    public static final ThreadPoolExecutor DEAL_SAVE_AUTHORITY_TASK_POOL =
            createThreadPool("deal_save_authority_task_pool_",
                    5, 5, 0L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10000), false);

    /**
     * Fifteen fixed threads but only 100 queue slots, so the 116th task held at once is rejected.
     */
    public static final ThreadPoolExecutor DEAL_AUTHORITY_RESPONSE_POOL =
            createThreadPool("deal_acs_authority_response_pool_",
                    15, 15, 0L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(100), false);

    public static final ThreadPoolExecutor DEAL_UPDATE_TASK_ASSIST_POOL =
            createThreadPool("deal_acs_update_task_assist_pool_",
                    1, 1, 0L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10), false);

    public static final ThreadPoolExecutor CREATE_REISSUE_FAILURE_PERSON_TASK_SINGLE_POOL =
            createThreadPool("create_reissue_failure_person_task_single_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(1000), true);

    /**
     * Holds at most one running and one waiting task; another task sent while both are occupied is
     * rejected.
     */
    public static final ThreadPoolExecutor IMPORT_PERSONS_SINGLE_POOL =
            createThreadPool("import_persons_single_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(1), true);

    /**
     * Same one-running, one-waiting shape as IMPORT_PERSONS_SINGLE_POOL, but a separate executor,
     * so the two never queue behind each other.
     */
    public static final ThreadPoolExecutor UPDATE_REPEAT_PERSONS_SINGLE_POOL =
            createThreadPool("update_repeat_persons_single_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(1), true);

    public static final ThreadPoolExecutor IMPORT_PERSONS_PICTURE_SINGLE_POOL =
            createThreadPool("import_persons_picture_single_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(1), true);

    /**
     * With a queue of one, the second concurrent task waits and the third already starts a second
     * thread. Up to 20 running plus 1 waiting are accepted, and the 22nd is rejected.
     */
    public static final ThreadPoolExecutor IMPORT_PERSONS_PICTURE_PARSE_FILE_POOL =
            createThreadPool("import_persons_picture_parse_file_pool",
                    1, 20, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(1), true);

    public static final ThreadPoolExecutor DELETE_PERSONS_PICTURES_POOL =
            createThreadPool("delete_persons_pictures_single_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(1), true);

    /**
     * Same shape as EXTRACT_PERSON_POOL: a second thread starts only once 10000 tasks are waiting.
     */
    public static final ThreadPoolExecutor GLOBAL_CONTROL_LIFT_POOL =
            createThreadPool("global_control_lift_pool_",
                    1, 10, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10000), true);


    public static final ThreadPoolExecutor BATCH_DELETE_PERSON_POOL =
            createThreadPool("batch_delete_person_single_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(1000), true);

    public static final ThreadPoolExecutor PUBLIC_PASSWORD_POOL =
            createThreadPool("public_password_single_pool_", 1, 1, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(2000), true);



    /**
     * Each single-thread pool from here through ACCESS_DEVICE_LOG_POOL runs its tasks one at a
     * time with up to 100 waiting. Each has its own thread, so a slow task in one delays none of
     * the others.
     */
    public static final ThreadPoolExecutor HOLIDAY_PLAN_POOL =
            createThreadPool("holiday_plan_single_pool_", 1, 1, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);

    public static final ThreadPoolExecutor LIFT_GLOBAL_STATUS_POOL =
            createThreadPool("lift_global_status_single_pool_", 1, 1, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);

    public static final ThreadPoolExecutor EXPORT_VISITOR_HISTORY_RECORD_POOL =
            createThreadPool("export_visitor_history_record_single_pool_", 1, 1, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);

    public static final ThreadPoolExecutor IMPORT_EXTRACT_PERSON_POOL =
            createThreadPool("import_extract_person_single_pool_", 1, 1, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);

    public static final ThreadPoolExecutor EXPORT_EXTRACT_PERSON_POOL =
            createThreadPool("export_extract_person_single_pool_", 1, 1, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);


    public static final ThreadPoolExecutor SUB_SYSTSEM_MSG_POOL =
            createThreadPool("sub_system_msg_single_pool_", 1, 1, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);

    public static final ThreadPoolExecutor CLEAR_OVER_DUE_VISITORS_POOL =
            createThreadPool("clear_over_due_visitors_single_pool_", 1, 1, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);

    public static final ThreadPoolExecutor EXPORT_VISITOR_INFO_POOL =
            createThreadPool("export_visitor_info_single_pool_", 1, 1, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);

    public static final ThreadPoolExecutor MAIN_SYSTSEM_MSG_POOL =
            createThreadPool("main_system_msg_single_pool_", 1, 1, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);

    public static final ThreadPoolExecutor ACCESS_LOG_POOL =
            createThreadPool("access_log_single_pool_", 1, 1, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);

    public static final ThreadPoolExecutor ACCESS_DEVICE_LOG_POOL =
            createThreadPool("access_device_log_pool_", 1, 1, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);

    /**
     * Same shape as CONTROL_DOOR_POOL: behind one running task, 100 wait before threads two to
     * four start, and the 105th task held at once is rejected.
     */
    public static final ThreadPoolExecutor ACCESS_POOL = createThreadPool("pool-access",
            1, 4, 6L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(100), true);

    /**
     * 入侵报警主机的线程池
     */
    public static final ThreadPoolExecutor ALARM_HOST_SUBSYSTEM_STATUS_POOL =
            createThreadPool("alarm_host_subsystem_status_pool_", 2, 2, 60L,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<>(10000), true);

    /**
     * A LinkedBlockingQueue allocates a node per queued task, so its 10000 bound costs memory only
     * as tasks pile up, unlike the ArrayBlockingQueue pools.
     */
    public static final ThreadPoolExecutor ALARM_HOST_ZONE_STATUS_POOL =
            createThreadPool("alarm_host_zone_status_pool_", 4, 4, 60L,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<>(10000), true);

    public static final ThreadPoolExecutor ALARM_HOST_DEVICE_UPDATE_POOL =
            createThreadPool("alarm_host_device_update_pool_", 5, 5, 60L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(1000), true);

    /**
     * Five fixed threads and 10 queue slots, so the 16th concurrent task is rejected; all five
     * threads may exit after 30 seconds idle.
     */
    public static final ThreadPoolExecutor BATCH_OPERATE_ALARMHOST_CHANNEL = createThreadPool("pool-batch-operate-alarmhost-channel"
            , 5, 5, 30L,
            TimeUnit.SECONDS, new ArrayBlockingQueue<>(10),
            true);

    /**
     * Five core threads, a maximum of 10 and a queue of 1000: threads six to ten start only once
     * 1000 messages are waiting, and the 1011th held at once is rejected.
     */
    public static final ThreadPoolExecutor CLUSTER_MESSAGE_CONSUMER_THREAD_POOL = createThreadPool("pool-clusterMessageConsumer"
            , 5, 10, 30L,
            TimeUnit.SECONDS, new ArrayBlockingQueue<>(1000),
            true);

    /**
     * 人员提取线程池
     **/
    public static final ThreadPoolExecutor PERSON_EXTRACT_FINGERPRINT_FACE_DEAL_POOL =
            createThreadPool("person_extract_fingerprint_face_deal_",
                    10, 10, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(10000), true);

    /**
     * Built through the overload that fixes the flag to false. Core and maximum are both 2, so the
     * 60 millisecond keep-alive, which acts only on threads above core, never applies.
     */
    public static final ThreadPoolExecutor HANDLE_ACCESS_ALARM_THREAD_POOL = createThreadPool("pool-handle-access-alarm"
            , 2, 2, 60L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(10000));

    public static final ThreadPoolExecutor HANDLE_ENTRANCE_CAPTURE_INFO_POOL =
            createThreadPool("pool-handle-entrance-capture-info"
                    , 1, 1, 60L, TimeUnit.SECONDS
                    , new LinkedBlockingQueue<>(1000), true);

    /**
     * Ten fixed threads with up to 100000 tasks waiting before rejection; queue nodes are
     * allocated per task.
     */
    public static final ThreadPoolExecutor HANDLE_PASSAGE_RULE_QUERY_LINK_POOL =
            createThreadPool("pool-handle-passage-rule-query-link"
                    , 10, 10, 60L, TimeUnit.SECONDS
                    , new LinkedBlockingQueue<>(100000), true);

    /**
     * A keep-alive of 0 is paired with false, so these five threads stay alive until the pool is
     * shut down.
     */
    public static final ThreadPoolExecutor HANDLE_GET_DEVICE_TASK_POOL =
            createThreadPool("pool-handle-get-device-task"
                    , 5, 5, 0L, TimeUnit.SECONDS
                    , new LinkedBlockingQueue<>(100000), false);

    /**
     * Sized from the syncAccessRecord configuration above; an invalid value there fails the whole
     * class, not only this pool.
     */
    public static final ThreadPoolExecutor AUTO_SYNC_ACCESS_RECORD_TASK_POOL =
            createThreadPool("auto_sync_access_record_task_pool_",
                    syncAccessRecordCoreSize, syncAccessRecordMaxSize, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(syncAccessRecordQueueSize), true);

    /**
     * Sized separately from AUTO_SYNC_ACCESS_RECORD_TASK_POOL, so each of the two stages can be
     * tuned on its own.
     */
    public static final ThreadPoolExecutor DEAL_AUTO_SYNC_ACCESS_RECORD_POOL =
            createThreadPool("deal_auto_sync_access_record_pool_",
                    dealSyncAccessRecordCoreSize, dealSyncAccessRecordMaxSize, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(dealSyncAccessRecordQueueSize), true);

    public static final ThreadPoolExecutor AREA_DOOR_STATUS_GET_DOOR_POOL =
            createThreadPool("area_door_status_get_door_pool_",
                    areaDoorStatusCoreSize, areaDoorStatusMaxSize, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(areaDoorStatusQueueSize), true);

    /**
     * One core thread, a maximum of 5 and a queue of 100: threads two to five start only once 100
     * tasks wait.
     */
    public static final ThreadPoolExecutor GENERATE_POINT_POOL =
            createThreadPool("generate_point_pool_", 1, 5, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);

    /**
     * Fixed at two threads and 100 queue slots, while the worker pool below is sized from
     * configuration.
     */
    public static final ThreadPoolExecutor FETCH_FACE_EIGEN_BOSS_POOL =
            createThreadPool("fetch_face_eigen_boss_pool_", 2, 2, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(100), true);

    /**
     * Core and maximum both come from the single fetchFaceEigen key read at the top of the class.
     */
    public static final ThreadPoolExecutor FETCH_FACE_EIGEN_WORKER_POOL =
            createThreadPool("fetch_face_eigen_worker_pool_", fetchFaceEigenCoreSize, fetchFaceEigenMaxSize, 10L,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<>(fetchFaceEigenQueueSize), true);

    /**
     * Sized from the dealAdvancedRule configuration; the configured maximum must be at least the
     * configured core size.
     */
    public static final ThreadPoolExecutor DEAL_ADVANCED_PASSAGE_RULE_AUTHORITY_POOL =
            createThreadPool("deal_advanced_passage_rule_authority_pool_",
                    dealAdvancedRuleCoreSize, dealAdvancedRuleMaxSize, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(dealAdvancedRuleQueueSize), true);

    /**
     * Five core threads, a maximum of 64 and a queue of 10: tasks 6 to 15 queue, tasks 16 to 74
     * each start a thread, and the 75th held at once is rejected.
     */
    public static final ThreadPoolExecutor AUTHORITY_REVIEW_TASK_POOL =
            createThreadPool("authority_review_task_pool_",
                    5, 64, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10), true);

    /**
     * Ten fixed threads and a LinkedBlockingQueue bounded at 3000, so the 3011th concurrent task
     * is rejected.
     */
    public static final ThreadPoolExecutor POINT_AUTHORITY_SEARCH_TASK_POOL =
            createThreadPool("point_authority_search_task_pool",
                    10, 10, 10L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(3000), true);

    public static final ThreadPoolExecutor CONTROL_DOOR_POOL = createThreadPool("pool-control-door",
            1, 4, 6L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(100), true);

    /**
     * All ten threads, core ones included, may exit after 6 seconds idle because the flag is true.
     */
    public static final ThreadPoolExecutor HANDLE_DEVICE_TIME_TEMPLATE_POOL =
            createThreadPool("handle-device-time-template"
                    , 10, 10, 6L, TimeUnit.SECONDS
                    , new ArrayBlockingQueue<>(10000), true);

    /**
     * Two fixed threads with 500 waiting slots; the 503rd task held at once is rejected.
     */
    public static final ThreadPoolExecutor INTERCOM_CONTACT_POOL =
            createThreadPool("intercom-contact-pool",
                    2, 2, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(500), true);

    /**
     * One thread with only 10 waiting slots, so the 12th task held at once is rejected.
     */
    public static final ThreadPoolExecutor EXTRACT_PERSON_TASK_POOL =
            createThreadPool("extract-person-task-pool",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10), true);

    /**
     * Sized from the issueAcsDesfire configuration read at the top of the class.
     */
    public static final ThreadPoolExecutor ISSUE_ACS_DESFIRE_CONFIG_POOL =
            createThreadPool("issue-acs-desfire-config-door",
                    issueAcsDesfireCoreSize, issueAcsDesfireMaxSize, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(issueAcsDesfireQueueSize), true);

    /**
     * Sized from the issueAcsFingerprintCheck configuration, independently of the desfire pool
     * above.
     */
    public static final ThreadPoolExecutor ISSUE_ACS_FINGERPRINT_CHECK_CONFIG_POOL =
            createThreadPool("issue-acs-fingerprint-check-config-door",
                    issueAcsFingerprintCheckCoreSize, issueAcsFingerprintCheckMaxSize, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(issueAcsFingerprintCheckQueueSize), true);

    /**
     * Sends run one at a time, with up to 10000 waiting.
     */
    public static final ThreadPoolExecutor VISITOR_EMAIL_POOL =
            createThreadPool("visitor-email-pool",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10000), true);
    public static final ThreadPoolExecutor VISITOR_IMPORT_POOL =
            createThreadPool("visitor_import_pool",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10000), true);

    /**
     * Single thread with 10000 waiting slots, kept apart from VISITOR_IMPORT_POOL so downloads do
     * not wait behind imports.
     */
    public static final ThreadPoolExecutor DOWNLOAD_VISITOR_IMPORT_FAILURE_POOL =
            createThreadPool("download_visitor_import_failure_pool",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10000), true);

    /**
     * 访客查询的线程池，队列满时丢弃任务
     */
    public static final ThreadPoolExecutor VISITOR_QUERY_POOL =
            createThreadPool("visitor_query_pool",
                    5, 5, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(10), new ThreadPoolExecutor.DiscardPolicy(),
                    true);

    /**
     * Holds one running and one waiting task at most; a third is rejected.
     */
    public static final ThreadPoolExecutor PERSONAL_PASSWORD_ISSUE_SINGLE_POOL =
            createThreadPool("personal_password_issue_single_pool_",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(1), true);

}
