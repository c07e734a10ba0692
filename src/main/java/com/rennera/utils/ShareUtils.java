package com.rennera.utils;

import android.content.Context;
import android.net.Uri;

import com.rennera.activities.EditPhotoActivity;

/**
 * Sharing of exported images. Sharing to the story is AppUtils' Instagram story share.
 */
public class ShareUtils {

    private static ShareUtils instance;

    public static ShareUtils getInstance() {
        if (instance == null)
            instance = new ShareUtils();
        return instance;
    }

    public void shareToStory(Context context, Uri uri, EditPhotoActivity.ShareType shareType) {
        AppUtils.getInstance().shareToInstagramStory(context, uri, shareType);
    }
}
