/*
 * Callback receiving the Special that was tapped.
 */
package com.rennera.utils.callbacks;

import com.rennera.network.responsemodels.Special;

public interface OnOfferTappedListener {
    void onOfferTapped(Special special);
}
