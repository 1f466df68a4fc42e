/*
 * Stand-in for the platform's main thread and its message loop: one daemon thread that runs the
 * queued tasks in order.
 */
package com.teamdev.jxdesktop.macosx;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class MainMessageLoop {

    private static final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    private static final Thread thread = new Thread(new Runnable() {
        public void run() {
            while (true) {
                try {
                    runTask(queue.take());
                } catch (InterruptedException ignored) {
                    // the loop lives as long as the program
                }
            }
        }
    }, "MainMessageLoop");

    static {
        thread.setDaemon(true);
        thread.start();
    }

    private MainMessageLoop() {
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == thread;
    }

    public static void invokeLater(Runnable task) {
        queue.add(task);
    }

    /**
     * Runs the task on the loop and waits for it; on the loop itself it runs at once, so calls
     * nest. What the task throws is thrown here.
     */
    public static void invokeAndWait(Runnable task) {
        if (isMainThread()) {
            task.run();
            return;
        }
        FutureTask<Object> future = new FutureTask<Object>(task, null);
        queue.add(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the main loop.", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException)cause;
            }
            if (cause instanceof Error) {
                throw (Error)cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * Runs queued tasks on the loop's own thread for up to the given time, as a native run loop
     * does while the platform waits for something.
     */
    public static void runPending(long millis) {
        long end = System.currentTimeMillis() + millis;
        long left = millis;
        try {
            Runnable task;
            while (left > 0 && (task = queue.poll(left, TimeUnit.MILLISECONDS)) != null) {
                runTask(task);
                left = end - System.currentTimeMillis();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void runTask(Runnable task) {
        try {
            task.run();
        } catch (Throwable e) {
            // a task queued with invokeLater has nobody to report to
            e.printStackTrace();
        }
    }
}
