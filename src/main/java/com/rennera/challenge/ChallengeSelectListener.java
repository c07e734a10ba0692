/*
 * Callback through which the challenge list reports the challenge a user tapped.
 */
package com.rennera.challenge;

import com.rennera.network.responsemodels.ChallengesItem;

public interface ChallengeSelectListener {
    void onChallengeSelected(ChallengesItem challenge);
}
