/*
 * Names three thumbnail states, each paired with a fixed integer code returned by getValue.
 */
package com.rennera.utils;

public enum ThumbnailStatus {

    NO_THUMBNAIL(0),
    RECEIVED(1),
    ERROR(2);

    private final int value;

    ThumbnailStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
