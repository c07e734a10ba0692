/*
 * Places a selected preview item can come from, passed to ItemSelectionListener.
 */
package com.rennera.refactor.adapter;

public enum ItemSource {
    SHOP,
    ORIGINAL_IMAGE,
    LAST_EDIT,
    PRESET_IMAGE

}
