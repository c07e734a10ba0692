// Robolectric stand-in for GPUImage 2.1.0's view (jp.co.cyberagent.android.gpuimage.GPUImageView),
// whose GLSurfaceView needs OpenGL ES that Robolectric lacks. Plain: instead of the surface it holds
// an ImageView that shows the image unfiltered, and it keeps the filter it is given. Enable it
// together with ShadowGPUImage (see there).
package com.rennera.shadows;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(GPUImageView.class)
public class ShadowGPUImageView extends ShadowViewGroup {

    @RealObject
    private GPUImageView realView;
    private GPUImage gpuImage;
    private GPUImageFilter filter;
    private ImageView imageView;

    @Implementation
    protected void __constructor__(Context context) {
        init(context);
    }

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs) {
        init(context);
    }

    private void init(Context context) {
        gpuImage = new GPUImage(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        realView.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Implementation
    protected GPUImage getGPUImage() {
        return gpuImage;
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        gpuImage.setFilter(filter);
    }

    @Implementation
    protected GPUImageFilter getFilter() {
        return filter;
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        imageView.setImageBitmap(bitmap);
    }

    @Implementation
    protected void requestRender() {
    }
}
