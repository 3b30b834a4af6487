package com.task.queue.core;

/**
 * Told by a {@link com.workqueue.core.pool.WorkQueue} when its last task has finished; it hands
 * the owner given at construction to {@link #onComplete(Object)}.
 */
public abstract class QueueCallback {

    private final Object owner;

    public QueueCallback(Object owner) {
        this.owner = owner;
    }

    /**
     * Called by the queue, on the thread that ran its last task.
     */
    public void complete() {
        // Runs outside the queue's lock, so onComplete may call back into the queue, for instance
        // to enqueue or finish.
        onComplete(owner);
    }

    public abstract void onComplete(Object owner);
}
