package com.melmerix.imageresizer.loader;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the loads handed to execute one at a time, in order, on a single background thread shared
 * by every loader. The thread is a daemon, so it never keeps the process alive.
 */
public class SingleThreadExecutor implements Executor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ImageInfoLoader");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
