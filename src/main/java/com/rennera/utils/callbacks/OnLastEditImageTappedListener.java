/*
 * Callback reporting whether the last-edit image was tapped.
 */
package com.rennera.utils.callbacks;

public interface OnLastEditImageTappedListener {
    void lastEditImageTappedListener(boolean isTapped);
}
