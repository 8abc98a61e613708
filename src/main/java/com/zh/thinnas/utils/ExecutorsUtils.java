/*
 * Keeps one lazily created, process-wide holder of six executor services, which callers reach
 * through getters so each kind of work runs on its own pool. getInstance uses double-checked
 * locking on a volatile field, so the no-arg constructor runs at most once. That constructor
 * builds each pool with a static factory and passes them to the six-argument constructor, which
 * also accepts executors supplied from outside. The operation and data pools are bounded, and they
 * drop a task and log it when they overflow. The backup, upload and download pools are
 * single-threaded, so their tasks run one at a time in submission order, while the qiniu pool runs
 * up to three tasks at once.
 */
package com.zh.thinnas.utils;

import com.orhanobut.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Global executor pools for the whole process.
 * Operation, network, qiniu transfer, backup, upload and download work is routed through named
 * executors so behavior stays easy to tune/debug.
 */
public class ExecutorsUtils {
    private static final String TAG = "ExecutorsUtils";

    /**
     * Read once at class load; on an 8-processor device the bounded pools keep 8 core threads.
     */
    private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    /**
     * With 8 processors this gives 17, the cap the bounded pools reach only after their queue
     * fills.
     */
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 2 + 1;
    /**
     * Capacity of each bounded pool's task queue, not a thread count.
     */
    private static final int BACKUP_POOL_SIZE = 1024;
    /**
     * Only threads above the core count end after this idle time, since core threads are never set
     * to time out.
     */
    private static final int KEEP_ALIVE_SECONDS = 10;

    /**
     * Volatile so that a thread passing the unlocked null check sees a fully constructed instance.
     */
    private static volatile ExecutorsUtils appExecutors;

    private final ExecutorService operationIO;
    private final ExecutorService dataIO;
    private final ExecutorService qiniuIO; // transfer queue for the qiniu upload thread pool
    private final ExecutorService buckupSingleIO; //photo backup single-thread queue
    private final ExecutorService uploadSingleIO; //local file upload single-thread queue
    private final ExecutorService downloadSingleIO; //local file download single-thread queue

    public static ExecutorsUtils getInstance() {
        if (appExecutors == null) {
            synchronized (ExecutorsUtils.class) {
                // Checked again under the lock so that two threads racing past the first check do
                // not both construct.
                if (appExecutors == null) {
                    appExecutors = new ExecutorsUtils();
                    Logger.d("线程池：核心线程数量:" + CORE_POOL_SIZE + "最大数量:" + MAXIMUM_POOL_SIZE + "数量:" + BACKUP_POOL_SIZE);
                }
            }
        }
        return appExecutors;

    }


    /**
     * The parameter order differs from the field order; positional callers must match dataIO
     * second and qiniuIO last.
     */
    public ExecutorsUtils(ExecutorService operationIO, ExecutorService dataIO, ExecutorService buckupSingleIO,
                          ExecutorService uploadSingleIO, ExecutorService downloadSingleIO, ExecutorService qiniuIO) {
        this.dataIO = dataIO;
        this.operationIO = operationIO;
        this.buckupSingleIO = buckupSingleIO;
        this.uploadSingleIO = uploadSingleIO;
        this.downloadSingleIO = downloadSingleIO;
        this.qiniuIO = qiniuIO;
    }

    /**
     * dataIO is backed by the network executor, and qiniuIO is created last.
     */
    public ExecutorsUtils() {
        this(operationExecutor(),
                networkExecutor(),
                buckupSingleIOExecutor(),
                uploadSingleIOExecutor(),
                downloadSingleIOExecutor(),
                qiniuIOExecutor()
        );
    }

    public ExecutorService operationIO() {
        return operationIO;
    }

    public ExecutorService dataIO() {
        return dataIO;
    }

    public ExecutorService qiniuIO() {
        return qiniuIO;
    }

    public ExecutorService buckupSingleIO() {
        return buckupSingleIO;
    }

    public ExecutorService uploadSingleIO() {
        return uploadSingleIO;
    }

    public ExecutorService downloadSingleIO() {
        return downloadSingleIO;
    }

    private static ExecutorService diskIoExecutor() {
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<>(BACKUP_POOL_SIZE),
                runnable -> new Thread(runnable, "disk_executor"),
                new ThreadPoolExecutor.DiscardPolicy() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        // DiscardPolicy does nothing with the task, so a rejected runnable is
                        // silently dropped and this log line is the only trace of it.
                        super.rejectedExecution(runnable, executor);
                        Logger.e(TAG, "rejectedExecution: disk io executor queue overflow");
                    }
                });
    }

    private static ExecutorService operationExecutor() {
        // A ThreadPoolExecutor adds threads beyond core only when the queue is full. With 8
        // processors, tasks 9 through 1032 wait in the queue, then threads grow to 17, and any
        // task after that is discarded.
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<>(BACKUP_POOL_SIZE),
                runnable -> new Thread(runnable, "operation_executor"),
                new ThreadPoolExecutor.DiscardPolicy() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        super.rejectedExecution(runnable, executor);
                        Logger.e(TAG, "rejectedExecution: operation io executor queue overflow");
                    }
                });
    }

    private static ExecutorService syncExecutor() {
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<>(BACKUP_POOL_SIZE),
                runnable -> new Thread(runnable, "sync_executor"),
                new ThreadPoolExecutor.DiscardPolicy() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        super.rejectedExecution(runnable, executor);
                        Logger.e(TAG, "rejectedExecution: sync io executor queue overflow");
                    }
                });
    }

    private static ExecutorService networkExecutor() {
        // Backs dataIO; all of its threads are named network_executor, which helps tell them apart
        // in thread dumps.
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<>(BACKUP_POOL_SIZE),
                runnable -> new Thread(runnable, "network_executor"),
                new ThreadPoolExecutor.DiscardPolicy() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        super.rejectedExecution(runnable, executor);
                        Logger.e(TAG, "rejectedExecution: network io executor queue overflow");
                    }
                });
    }

    private static ExecutorService dnsIoExecutor() {
        // Core and maximum are equal, so the thread count stays fixed and the keep-alive never
        // ends a thread.
        return new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<>(BACKUP_POOL_SIZE),
                runnable -> new Thread(runnable, "operation_executor"),
                new ThreadPoolExecutor.DiscardPolicy() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        super.rejectedExecution(runnable, executor);
                        Logger.e(TAG, "rejectedExecution: dns io executor queue overflow");
                    }
                });
    }


    private static ExecutorService downloadIOExecutor() {
        // A fixed pool of three threads with an unbounded queue, so submissions are never rejected
        // for capacity while the pool is running.
        return Executors.newFixedThreadPool(3);
    }

    private static ExecutorService uploadIOExecutor() {
        return Executors.newFixedThreadPool(3);
    }

    private static ExecutorService backupIOExecutor() {
        return Executors.newFixedThreadPool(3);
    }

    private static ExecutorService buckupSingleIOExecutor() {
        // One worker thread, so backup tasks run strictly one after another in submission order.
        return Executors.newSingleThreadExecutor();
    }

    private static ExecutorService uploadSingleIOExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    private static ExecutorService downloadSingleIOExecutor() {
        return Executors.newSingleThreadExecutor();
    }


    private static ExecutorService qiniuIOExecutor() {
        // Backs qiniuIO, allowing up to three transfers to run at once while further tasks queue.
        return Executors.newFixedThreadPool(3);
    }


}
