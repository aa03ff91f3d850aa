/*
 * Holds a cancel flag that starts false; cancel() sets it and isCanclled() reads it.
 */
package com.android.utils;

public class Canceller {
    public boolean cancelled;

    public Canceller() {
        super();
        this.cancelled = false;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCanclled() {
        return this.cancelled;
    }
}
