/*
 * Shares one fixed pool of ten worker threads across the app through a lazily created singleton,
 * passing every call straight to the wrapped ExecutorService. getInstance creates the pool on
 * first use under a static lock, so callers racing on the first call still get a single instance.
 * The instance is never replaced, so shutting it down stops the pool for every caller, and later
 * submissions are rejected with RejectedExecutionException.
 */
package com.galvovex.bjkx.bast.utils.concurrent;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ExecutorDelegate {

    public ExecutorService executor = null;
    private static final Object synObj = new Object();
    /**
     * No more than this many threads are created; Executors.newFixedThreadPool holds further tasks
     * in an unbounded queue until a thread is free.
     */
    private final int POOL_SIZE = 10;
    private static ExecutorDelegate instance = null;

    private ExecutorDelegate() {
        executor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public static ExecutorDelegate getInstance() {
        // Both the null check and the creation run under the lock, which every call acquires, even
        // after the instance exists.
        synchronized (synObj) {
            if (instance == null) {
                instance = new ExecutorDelegate();
            }
        }
        return instance;
    }

    /**
     * @param runnable
     * @throws RejectedExecutionException
     * @throws NullPointerException
     */
    public void execute(Runnable runnable) throws RejectedExecutionException, NullPointerException {
        executor.execute(runnable);
    }

    /**
     * @param task
     * @return
     * @throws RejectedExecutionException
     * @throws NullPointerException
     */
    public <T> Future<T> submit(Callable<T> task) throws RejectedExecutionException, NullPointerException {
        return executor.submit(task);
    }

    /**
     * @param task
     * @param result
     * @return
     * @throws RejectedExecutionException
     * @throws NullPointerException
     */
    public <T> Future<T> submit(Runnable task, T result) throws RejectedExecutionException, NullPointerException {
        return executor.submit(task, result);
    }

    /**
     * @param task
     * @return
     * @throws RejectedExecutionException
     * @throws NullPointerException
     */
    public Future<?> submit(Runnable task) throws RejectedExecutionException, NullPointerException {
        return executor.submit(task);
    }


    public boolean isShutdown() {
        return executor.isShutdown();
    }

    public boolean isTerminated() {
        return executor.isTerminated();
    }

    /**
     * @param timeout
     * @param unit
     * @return
     */
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    /**
     * Lets queued and running tasks finish but accepts no new ones; because getInstance keeps
     * returning this same instance, the pool cannot be restarted.
     */
    public void shutdown() {
        executor.shutdown();
    }

    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }

    public ExecutorService getExecutorService() {
        return executor;
    }

}
