package com.vellenia.net.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads: requests run here and hand their results to the main thread.
 */
public class ThreadPool {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
