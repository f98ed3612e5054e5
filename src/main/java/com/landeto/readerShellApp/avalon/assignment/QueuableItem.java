package com.landeto.readerShellApp.avalon.assignment;

public abstract class QueuableItem {
    private final AssignmentQueue assignmentQueue;
    private boolean isExecuting = false;
    private boolean isRemoved = false;

    public QueuableItem(AssignmentQueue assignmentQueue) {
        this.assignmentQueue = assignmentQueue;
    }

    public void enqueue() {
        synchronized (this) {
            isRemoved = false;
        }
        assignmentQueue.addItem(this);
    }

    public void onFinished() {
        synchronized (this) {
            isExecuting = false;
        }
        assignmentQueue.onItemFinished(this);
    }

    /**
     * Removes the item from the queue.
     */
    public void remove() {
        // A running item only gives back its slot, while a waiting one is dropped from the queue.
        boolean wasExecuting;
        synchronized (this) {
            wasExecuting = isExecuting;
            isExecuting = false;
            isRemoved = !wasExecuting;
        }
        if (wasExecuting) {
            assignmentQueue.onExecutionStopped();
        } else {
            assignmentQueue.removeItem(this);
        }
    }

    public void startExecution() {
        // Set before execute, which runs on the thread the queue started for this item.
        // An item removed after the queue took it gives back its slot instead of running.
        boolean start;
        synchronized (this) {
            start = !isRemoved;
            if (start) {
                isExecuting = true;
            }
        }
        if (!start) {
            assignmentQueue.onExecutionStopped();
            return;
        }
        execute();
    }

    protected abstract void execute();
}
