package com.rennera.network.responsemodels;

import android.content.Context;
import android.graphics.Bitmap;

import com.rennera.luts.LutThumbnailProcessor;
import com.rennera.utils.AppPreferences;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * One preset preview of an image, as the favorites and others lists carry it. The fields and their
 * keys are those of FavoritesItem. presetPlan is "FREE" or "PREMIUM".
 */
public class PreviewsItem extends FavoritesItem {

    /**
     * Whether the preset stays in the list for a user with the given premium state: premium users
     * keep every preset, others only the non-premium ones.
     */
    public boolean sholdShowFix(boolean premium) {
        return premium || !"PREMIUM".equals(getPresetPlan());
    }

    /**
     * Whether the preset is shown on the fixed image instead of the user's photo: a premium preset
     * for a user who does not own premium.
     */
    public boolean sholdShowFix(Context context) {
        return "PREMIUM".equals(getPresetPlan()) && !AppPreferences.getInstance().isPremium(context);
    }

    /**
     * The "file://" address of this preset's thumbnail, rendered from defaultImage with the
     * preset's LUT when the thumbnail file is not there yet. sourceUrl is the image the LUT folder
     * is found from.
     */
    public Single<String> getThumbnailUrlSingle(Context context, Bitmap defaultImage, String sourceUrl) {
        return Single.fromCallable(() -> new LutThumbnailProcessor(context, sourceUrl).saveThumbnail(this, defaultImage))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public String toString() {
        return
                "PreviewsItem{" +
                        "presetCode = '" + getPresetCode() + '\'' +
                        ",presetPlan = '" + getPresetPlan() + '\'' +
                        ",collectionName = '" + getCollectionName() + '\'' +
                        ",thumbnailUrl = '" + getThumbnailUrl() + '\'' +
                        ",fullUrl = '" + getFullUrl() + '\'' +
                        "}";
    }
}
