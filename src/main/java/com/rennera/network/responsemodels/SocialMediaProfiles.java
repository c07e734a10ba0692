/*
 * Holds no fields; toString always yields the fixed text SocialMediaProfiles{}.
 */
package com.rennera.network.responsemodels;

public class SocialMediaProfiles {

    @Override
    public String toString() {
        return "SocialMediaProfiles{" + "}";
    }
}
