/*
 * Callback reporting an image selection with its URI, image path, selected flag, current image
 * path, index, selection type, thumbnail preview, EXIF image path, preset code and
 * installed-collection flag.
 */
package com.rennera.utils.callbacks;

import android.net.Uri;

import com.rennera.activities.EditPhotoActivity;

public interface OnImageSelectedListener {
    void onSelected(
            Uri imageUri,
            String imagePath,
            boolean isSelected,
            String currentImagePath,
            int indexPath,
            EditPhotoActivity.ImageSelectionType selectionType,
            String thumbnailPreview,
            String exifImagePath,
            String presetCode,
            boolean hasInstalledCollection
    );
}
