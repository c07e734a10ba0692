/*
 * Callback receiving the EditTool that was selected.
 */
package com.rennera.utils.callbacks;

import com.rennera.utils.EditTool;

public interface OnItemSelectedListener {
    void onItemSelected(EditTool editTool);
}
