/*
 * Callback for a chosen preview item, with where it came from and its position.
 */
package com.rennera.refactor.adapter;

import com.rennera.network.responsemodels.PreviewsItem;

public interface ItemSelectionListener {
    void onItemSelected(PreviewsItem item, ItemSource source, int position);
}
