/*
 * Runs the subclass's maxRun body on the current thread at maximum priority, then sets that thread
 * back to normal priority.
 */
package com.renbenix.camera360.base;

public abstract class MaxSpeedRuner implements Runnable {
    /**
     * 使用时,在maxRun中调用.
     */
    public abstract void maxRun();
    @Override
    public final void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        maxRun();
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
    }
}
