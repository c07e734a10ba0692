/*
 * Callback invoked when retry is tapped.
 */
package com.rennera.utils.callbacks;

public interface OnRetryListener {
    void onRetryTappedListener();
}
