package com.talnerel.base.common.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's threads: one main-thread executor, one pool for input/output work (network, files,
 * database) and one for computing work. The many getters name the same three executors.
 */
public class ThreadManager {

    private static volatile ThreadManager instance;

    private final Executor mainExecutor;
    private final ExecutorService ioExecutor;
    private final ExecutorService workExecutor;

    private ThreadManager() {
        Handler handler = new Handler(Looper.getMainLooper());
        mainExecutor = command -> {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                handler.post(command);
            }
        };
        ioExecutor = Executors.newCachedThreadPool(factory("io"));
        workExecutor = Executors.newFixedThreadPool(
                Math.max(2, Runtime.getRuntime().availableProcessors()), factory("work"));
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, "wallet-" + name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    /** Runs on the main thread (at once when already there). */
    public Executor getMainExecutor() {
        return mainExecutor;
    }

    public Executor mainThread() {
        return mainExecutor;
    }

    /** Results handed back to the screens: the main thread. */
    public Executor getCallbackExecutor() {
        return mainExecutor;
    }

    public ExecutorService getExecutor() {
        return ioExecutor;
    }

    public ExecutorService getIoExecutor() {
        return ioExecutor;
    }

    public ExecutorService getBackgroundExecutor() {
        return ioExecutor;
    }

    public ExecutorService getThreadPool() {
        return ioExecutor;
    }

    public ExecutorService getPrimaryExecutor() {
        return ioExecutor;
    }

    public ExecutorService getWorkExecutor() {
        return workExecutor;
    }

    public ExecutorService getTaskExecutor() {
        return workExecutor;
    }

    public ExecutorService getSecondaryExecutor() {
        return workExecutor;
    }
}
