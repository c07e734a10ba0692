/*
 * Hosts the image being edited, using two views. An ImageView shows the source or pending preview
 * picture, and a processing view renders each preview bitmap the edit session publishes. While the
 * fragment is resumed it subscribes to the session's preview subject. Each bitmap resizes the
 * processing view to its aspect ratio, is handed to that view, and then has its pipeline run. The
 * other public methods switch which view is visible, show a progress animation, toggle the premium
 * badge and move the layout's bottom edge.
 */
package com.rennera.refactor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.rennera.R;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.processing.RenneraProcessingView;
import com.rennera.utils.AppPreferences;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.Disposable;

public class ImageProcessingFragment extends BaseFragment {

    @BindView(R.id.prcsView) RenneraProcessingView prcsView;
    @BindView(R.id.viewProgress) LottieAnimationView viewProgress;
    @BindView(R.id.lytConstraint) ConstraintLayout constraintLayout;
    @BindView(R.id.imgOriginalView) ImageView imgOriginalView;

    /**
     * Kept so that onPause can stop bitmap delivery; onResume takes a new one each time.
     */
    private Disposable subscription;

    public ImageProcessingFragment() {
        super(R.layout.fragment_image_processing);
    }

    @Override
    protected void onAfterCreate() {
        showSourceImage();
    }

    public void showSourceImage(){
        // fit() scales the image to the ImageView's size, and centerInside keeps the whole image
        // visible.
        Picasso.with(activity).load(EditSession.getInstance().getDocument().getSourceFileUrl()).fit().centerInside().into(imgOriginalView);
    }

    public void showPreviewImage(){
        // Loads whatever path or URL AppPreferences holds as the pending string.
        Picasso.with(activity).load(AppPreferences.getInstance().getPendingString()).fit().centerInside().into(imgOriginalView);
    }

    public void showOriginalView(){
        imgOriginalView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the processing view's space in the layout, unlike the GONE used by
        // showProgress.
        prcsView.setVisibility(View.INVISIBLE);
    }

    public void showProcessingView(){
        prcsView.setVisibility(View.VISIBLE);
        imgOriginalView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        subscription = EditSession.getInstance().getPreviewSubject().subscribe(bitmap ->
                onBitmapLoaded(bitmap)
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing on pause means that bitmaps published while paused are not delivered to this
        // fragment.
        if(subscription!=null && !subscription.isDisposed())
            subscription.dispose();
    }

    public void showProgress(){
        viewProgress.setVisibility(View.VISIBLE);
        viewProgress.playAnimation();
        // GONE takes the processing view out of the layout while the animation plays; hideProgress
        // makes it visible again.
        prcsView.setVisibility(View.GONE);
    }

    public void hideProgress(){
        // Returns quietly once the views have been unbound and the field is null.
        if(viewProgress == null) return;
        viewProgress.setVisibility(View.GONE);
        viewProgress.cancelAnimation();
        prcsView.setVisibility(View.VISIBLE);
    }

    public void reprocessImage(){
        // Passes no size to the session's preview update.
        EditSession.getInstance().updatePreview((Context) activity, (Size) null);
    }

    private void onBitmapLoaded(Bitmap bitmap){
        // Each published bitmap resizes prcsView, replaces its bitmap and is processed straight
        // away.
        applyAspectRatio(bitmap);
        prcsView.setup(bitmap);
        startProcessing();
    }

    private void applyAspectRatio(Bitmap bitmap) {
        int resWidth = bitmap.getWidth();
        int resHeight = bitmap.getHeight();
        ConstraintSet set = new ConstraintSet();

        // Constrain the processing view to the bitmap's aspect ratio
        set.clone(constraintLayout);
        // For example, a 4000×3000 bitmap gives "4000:3000", so the view is sized 4:3 within its
        // constraints. Cloning first keeps every other constraint of the layout unchanged.
        set.setDimensionRatio(R.id.prcsView, bitmap.getWidth()+":"+bitmap.getHeight());
        set.applyTo(constraintLayout);
    }

    public void startProcessing() {
        prcsView.applyPipeline();
    }

    /**
     * The badge over the preview that tells a non-owner the chosen preset is a premium one.
     */
    public void showPremiumIndicator(){
        rootView.findViewById(R.id.txPremiumIndicator).setVisibility(View.VISIBLE);
    }

    public void hidePremiumIndicator(){
        rootView.findViewById(R.id.txPremiumIndicator).setVisibility(View.GONE);
    }

    public void raiseAboveBottomMenu(){
        // Sets the bottom margin to the height_bottom_menu dimension in pixels; resetBottomMargin
        // sets it back to 0.
        setBottomMargin(activity.getResources().getDimensionPixelSize(R.dimen.height_bottom_menu));
    }

    public void resetBottomMargin(){
        setBottomMargin(0);
    }

    private void setBottomMargin(int margin){
        // The cast requires the constraint layout's parent to use FrameLayout params, and setting
        // the params again makes the new margin take effect.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) constraintLayout.getLayoutParams();
        params.bottomMargin = margin;
        constraintLayout.setLayoutParams(params);
    }
}
