/*
 * Declares a single no-argument hook to run when some work finishes.
 */
package com.jalvaza.store.callback;

public interface Callback {
    public void onDone();
}
