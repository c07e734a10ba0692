/*
 * Callback asking the implementer to show an action menu for a position and preset plan.
 */
package com.rennera.utils.callbacks;

public interface ActionMenuListener {

    void showActionMenu(int position, String presetPlan);
}
