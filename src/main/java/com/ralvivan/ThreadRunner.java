package com.ralvivan;

/**
 * Runs the tasks on their own threads at once and returns when all have ended.
 */
public final class ThreadRunner {
    private ThreadRunner() {
    }

    public static void runAll(Runnable... tasks) {
        final Thread[] threads = new Thread[tasks.length];
        for (int i = 0; i < tasks.length; i++) {
            threads[i] = new Thread(tasks[i]);
            threads[i].start();
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
