/*
 * Gson model for a favorite flag and an emoji code. The JSON key isFavorite maps to the field
 * favorite. A missing key leaves false or 0, because both fields are primitives.
 */
package com.rennera.utils.models;

import com.google.gson.annotations.SerializedName;

public class Favorite {

    @SerializedName("emojiCode")
    private int emojiCode;

    @SerializedName("isFavorite")
    private boolean favorite;

    public int getEmojiCode() {
        return emojiCode;
    }

    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public String toString() {
        return
                "Favorite{" +
                        "emojiCode = '" + emojiCode + '\'' +
                        ",isFavorite = '" + favorite + '\'' +
                        "}";
    }
}
