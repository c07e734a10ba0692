package com.rennera.refactor.adapter;

/**
 * Generic callback that receives one item of type T, such as a tapped row's operation.
 */
public interface ItemEventListener<T> {
    void onEvent(T item);
}
