/*
 * Callback invoked to tell the implementer its data source is empty.
 */
package com.rennera.utils.callbacks;

public interface OnEmptyDataListener {
    void emptyDataSource();
}
