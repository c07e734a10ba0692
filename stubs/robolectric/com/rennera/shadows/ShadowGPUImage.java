// Robolectric stand-in for GPUImage 2.1.0's renderer (jp.co.cyberagent.android.gpuimage.GPUImage),
// which needs OpenGL ES that Robolectric lacks. Plain: it keeps the image and filter it is given,
// and "rendering" returns an unfiltered copy of the image. Enable it with
// @Config(shadows = {ShadowGPUImage.class, ShadowGPUImageView.class}) or, for all tests, the line
// shadows=com.rennera.shadows.ShadowGPUImage,com.rennera.shadows.ShadowGPUImageView in
// robolectric.properties (listing a shadow also makes Robolectric instrument the library class).
package com.rennera.shadows;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    private Bitmap image;
    private GPUImageFilter filter;

    /** The real constructor refuses to run without OpenGL ES 2.0. */
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    @Implementation
    protected void requestRender() {
    }

    @Implementation
    protected void deleteImage() {
        image = null;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    /** A copy of the input; the filter's values are not applied. */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The filter last set, for tests. */
    public GPUImageFilter getFilter() {
        return filter;
    }

    /** The image last set, for tests. */
    public Bitmap getImage() {
        return image;
    }
}
