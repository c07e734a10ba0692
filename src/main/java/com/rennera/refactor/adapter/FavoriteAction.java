/*
 * Kinds of favorites events passed to FavoriteActionListener.onFavoriteAction.
 */
package com.rennera.refactor.adapter;

public enum FavoriteAction {
    ADDED_TO_FAVS,
    REMOVED_FROM_FAVS,
    TAB_SWITCH
}
