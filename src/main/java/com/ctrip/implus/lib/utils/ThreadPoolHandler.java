/*
 * Keeps one fixed-size thread pool per name in a single shared instance. Every method is
 * synchronized on that instance, so pools can be fetched and released from any thread.
 */
package com.ctrip.implus.lib.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named thread pools: a task family gets its pool by name, and releasing the name shuts it down.
 */
public class ThreadPoolHandler {

    private static final ThreadPoolHandler instance = new ThreadPoolHandler();

    private final Map<String, ExecutorService> executors = new HashMap<>();

    public static ThreadPoolHandler getInstance() {
        return instance;
    }

    /** The pool of this name, made with this many threads when there is none yet. */
    public synchronized ExecutorService generatorExecutor(String name, int threads) {
        ExecutorService executor = executors.get(name);
        // A pool that was shut down is replaced. A live pool is returned as it is, whatever thread
        // count this call asks for, and a count below 1 becomes 1.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(Math.max(1, threads));
            executors.put(name, executor);
        }
        return executor;
    }

    public synchronized boolean isContainsExecutor(String name) {
        ExecutorService executor = executors.get(name);
        return executor != null && !executor.isShutdown();
    }

    public synchronized void release(String name) {
        ExecutorService executor = executors.remove(name);
        // shutdownNow interrupts running tasks and drops queued ones; a later generatorExecutor
        // call with the same name builds a fresh pool.
        if (executor != null) executor.shutdownNow();
    }
}
