package com.landeto.readerShellApp.avalon.assignment;

public abstract class QueuableItem {
    private final AssignmentQueue assignmentQueue;
    private boolean isExecuting = false;

    public QueuableItem(AssignmentQueue assignmentQueue) {
        this.assignmentQueue = assignmentQueue;
    }

    public void enqueue() {
        assignmentQueue.addItem(this);
    }

    public void onFinished() {
        isExecuting = false;
        assignmentQueue.onItemFinished(this);
    }

    /**
     * Removes the item from the queue.
     */
    public void remove() {
        // A running item only gives back its slot, while a waiting one is dropped from the queue.
        if (isExecuting) {
            assignmentQueue.onExecutionStopped();
        } else {
            assignmentQueue.removeItem(this);
        }
        isExecuting = false;
    }

    public void startExecution() {
        // Set before execute, which runs on the thread the queue started for this item.
        isExecuting = true;
        execute();
    }

    protected abstract void execute();
}
