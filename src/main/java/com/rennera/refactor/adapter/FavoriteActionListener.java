/*
 * Receives a favorites event with the preset's collection name, code and plan.
 */
package com.rennera.refactor.adapter;

public interface FavoriteActionListener {
    void onFavoriteAction(FavoriteAction action, String collectionName, String presetCode, String presetPlan);
}
