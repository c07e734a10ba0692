/*
 * Names three app pages, each paired with a fixed int returned by getValue.
 */
package com.rennera.utils;

public enum PageType {
    COLLECTIONS_PAGE(0),
    HOMEPAGE(1),
    SETTINGS_PAGE(2);
    private final int value;
    PageType(int value){
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
