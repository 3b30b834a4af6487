package com.task.queue.core;

/**
 * A job run by a {@link com.workqueue.core.pool.WorkQueue}. A task that does not allow duplicates
 * is refused by the queue while an equal task (see {@link Object#equals(Object)}) is waiting or
 * running, so subclasses override equals to say which tasks do the same work.
 */
public abstract class QueueTask implements Runnable {

    private final boolean allowDuplicates;

    /**
     * Volatile because it is set on the pool thread that ran the task, so other threads see the
     * latest value without taking a lock.
     */
    private volatile Exception error;

    protected QueueTask(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public boolean allowsDuplicates() {
        return allowDuplicates;
    }

    /**
     * Keeps the failure that ended the task's run.
     */
    public void setError(Exception error) {
        this.error = error;
    }
}
