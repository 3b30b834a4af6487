package com.workqueue.core.pool;

import com.task.queue.core.QueueCallback;
import com.task.queue.core.QueueTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued tasks on a pool of a fixed number of threads. Tasks wait until {@link #start(boolean)}
 * (or run at once when the queue starts itself on enqueue). When the last waiting and running task
 * has finished, the callback is told; {@link #finish()} then lets the threads go, and a later start
 * makes new ones.
 */
public class WorkQueue {

    private final boolean autoStart;
    private final int threads;
    private final QueueCallback callback;

    private final List<QueueTask> waiting = new ArrayList<QueueTask>();
    private final List<QueueTask> running = new ArrayList<QueueTask>();

    private ExecutorService executor;

    /**
     * @param autoStart whether enqueue starts the queue itself
     * @param threads   how many tasks run at the same time
     * @param callback  told when the queue has run empty; may be null
     */
    public WorkQueue(boolean autoStart, int threads, QueueCallback callback) {
        this.autoStart = autoStart;
        this.threads = threads;
        this.callback = callback;
    }

    /**
     * Adds a task. Returns false, and drops the task, when the task allows no duplicates and an
     * equal one is already waiting or running.
     */
    public synchronized boolean enqueue(QueueTask task) {
        // The check uses equals over both lists, so a task counts as present from enqueue until
        // done() takes it out of running.
        if (!task.allowsDuplicates() && (waiting.contains(task) || running.contains(task))) {
            return false;
        }
        waiting.add(task);
        if (autoStart) {
            // start takes the same monitor, which Java lets this thread enter again while enqueue
            // holds it; the new task is handed to a thread at once.
            start(false);
        }
        return true;
    }

    /**
     * Hands every waiting task to the threads. With wait, returns only when the queue has run empty.
     */
    public void start(boolean wait) {
        synchronized (this) {
            if (executor == null) {
                // A new pool is made after finish() set executor to null; threads of the old pool
                // end once their tasks are done.
                executor = Executors.newFixedThreadPool(threads);
            }
            while (!waiting.isEmpty()) {
                final QueueTask task = waiting.remove(0);
                // Moved to running before it is handed over, so the queue never looks empty while
                // the task waits for a thread.
                running.add(task);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            // In finally so a task that throws still leaves running and wakes
                            // waiters; otherwise start(true) would wait forever.
                            done(task);
                        }
                    }
                });
            }
            if (wait) {
                try {
                    while (!running.isEmpty() || !waiting.isEmpty()) {
                        // wait() releases the lock, which lets done() on the pool threads remove
                        // tasks and notify.
                        wait();
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; start then returns while tasks may still be
                    // running.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Lets the threads go once the tasks handed to them have run.
     */
    public synchronized void finish() {
        if (executor != null) {
            // shutdown lets tasks already handed over finish, so done() and the callback can still
            // run after finish().
            executor.shutdown();
            executor = null;
        }
    }

    private void done(QueueTask task) {
        boolean empty;
        synchronized (this) {
            for (Iterator<QueueTask> it = running.iterator(); it.hasNext(); ) {
                // Compares identity, not equals: where duplicates are allowed, equal tasks can run
                // at once and only this instance may go.
                if (it.next() == task) {
                    it.remove();
                    break;
                }
            }
            empty = running.isEmpty() && waiting.isEmpty();
            notifyAll();
        }
        // empty is read under the lock, but a task enqueued after that may already be running when
        // the callback fires.
        if (empty && callback != null) {
            callback.complete();
        }
    }
}
