/*
 * Builds one process-wide ThreadPoolExecutor from properties and shares it through static methods.
 * initThreadPool must run before getThreadPoolExecutor, and each call replaces the shared pool.
 */
package com.dorvitec.util;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This factory manages the pool of Threads.
 *
 */
public class ThreadPool
{
    private static ThreadPool threadpool;
    private ThreadPoolExecutor threadPoolExecutor;

    public static final synchronized void initThreadPool(Properties prop)
    {
        threadpool = new ThreadPool(prop);
    }

    /**
     * Get a reference to the TreadPoolExecutor
     * @return ThreadPoolExecutor
     */
    public static final ThreadPoolExecutor getThreadPoolExecutor()
    {
        return threadpool.threadPoolExecutor;
    }

    private ThreadPool(Properties prop)
    {
        // A missing key makes parseInt throw NumberFormatException, so all three properties are
        // required.
        int queueSize = Integer.parseInt(prop.getProperty("threadpool.queue"));
        int max = Integer.parseInt(prop.getProperty("threadpool.max"));
        int min = Integer.parseInt(prop.getProperty("threadpool.min"));
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(queueSize);
        // Threads above min start only once the bounded queue is full, and they end after two idle
        // seconds.
        threadPoolExecutor = new ThreadPoolExecutor(min, max, 2L, TimeUnit.SECONDS, blockingQueue);
    }
}
