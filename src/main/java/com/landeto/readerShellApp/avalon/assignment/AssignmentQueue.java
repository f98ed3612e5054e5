package com.landeto.readerShellApp.avalon.assignment;

import java.util.LinkedList;
import java.util.Queue;

/** The FIFO queue makes sure no more than a specified number of executing items are running at a given time. */
public final class AssignmentQueue {

    /**
     * At most this many items run at once; the rest wait in FIFO order.
     */
    private static final int MAX_NUM_OF_EXECUTING_ITEMS = 3;
    private static AssignmentQueue instance = new AssignmentQueue();
    private final Queue<QueuableItem> queue = new LinkedList<>();
    private int numOfExecutingItems = 0;

    private AssignmentQueue() {
        // no-op
    }

    public static AssignmentQueue queue() {
        return instance;
    }

    /** start the next item in queue if possible */
    private void startAnotherItem() {
        // Caller must hold this object's monitor; every caller does so inside synchronized(this).
        if (queue.isEmpty() || numOfExecutingItems >= MAX_NUM_OF_EXECUTING_ITEMS) {
            return;
        }
        final QueuableItem itemToStart = queue.poll();
        numOfExecutingItems++;

        // Each started item gets its own thread, so startExecution never runs on the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                itemToStart.startExecution();
            }
        }).start();
    }

    public void addItem(QueuableItem queuableItem) {
        synchronized (this) {
            if (queuableItem == null) {
                return;
            }
            queue.add(queuableItem);
            startAnotherItem();
        }
    }

    /**
     * Called when a queuable item is removed from the queue and it was in execution.
     */
    public void onExecutionStopped() {
        synchronized (this) {
            // Guarded so the count cannot go below zero.
            if (numOfExecutingItems > 0) {
                numOfExecutingItems--;
            }
            startAnotherItem();
        }
    }

    /**
     * Called by the individual item to notify the queue that it's done executing
     */
    public void onItemFinished(QueuableItem queuableItem) {
        synchronized (this) {
            if (queuableItem == null) {
                return;
            }
            numOfExecutingItems--;
            startAnotherItem();
        }
    }

    /**
     * Un-enqueues a queuable item if it didn't start yet
     */
    public void removeItem(QueuableItem queuableItem) {
        synchronized (this) {
            if (queuableItem == null) {
                return;
            }
            // Only waiting items are in the queue. An item already started was polled out, so this
            // call does nothing for it.
            queue.remove(queuableItem);
        }
    }
}
