/*
 * The last onboarding screen wires a start button that ends onboarding through the host activity.
 * It also builds a before/after preview from the host's selected image resource and its
 * preset-applied bitmap, then hides the host's bottom layout. Views are found through a
 * per-fragment id-to-view cache. The cache fills lazily on lookup and is emptied in onDestroyView,
 * so views from a destroyed hierarchy are not returned later.
 */
package com.rennera.onboarding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import com.rennera.Ids.ViewIds;
import com.rennera.R;
import com.rennera.utils.customviews.CustomProximaBoldButton;

import java.util.HashMap;

public final class OnboardingFinalizeFragment extends BaseOnboardingFragment {
    /**
     * Holds the static factory; newInstance returns a new fragment with no arguments, since all
     * setup reads state from the host activity.
     */
    public static final Companion Companion = new Companion((kotlin.jvm.internal.DefaultConstructorMarker) null);

    public static final class Companion {
        private Companion() {
        }

        public final OnboardingFinalizeFragment newInstance() {
            return new OnboardingFinalizeFragment();
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    private HashMap viewCache3;

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Throws right away if the framework passes a null view, before any setup runs.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        setupImportButton();
        setupImages();
        getOnboardingActivity().hideBottomLayout();
    }

    /**
     * Passes true to finishOnboarding on every click of the button.
     */
    private final void setupImportButton() {
        ((CustomProximaBoldButton) _$_findCachedViewById(ViewIds.btnStartImport)).setOnClickListener(v -> getOnboardingActivity().finishOnboarding(true));
    }

    private final void setupImages() {
        // Decodes the image resource that the host activity has recorded as selected; this is the
        // unedited half of the preview.
        Bitmap bitmapOriginal = BitmapFactory.decodeResource(getOnboardingActivity().getResources(), getOnboardingActivity().getSelectedImageResource());
        Bitmap bitmapExported = getOnboardingActivity().getPresetAppliedImage();
        // A missing preset-applied image ends setup with a NullPointerException before any view is
        // touched.
        if (bitmapExported == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
        }
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(bitmapOriginal, "bitmapOriginal");
        // left half of the original next to the right half of the exported image
        Bitmap bitmap2 = Bitmap.createBitmap(bitmapOriginal, 0, 0, bitmapOriginal.getWidth() / 2, bitmapOriginal.getHeight());
        // The crop starts at width/2 and is width/2 wide, so for a 1001-px-wide image it covers x
        // 500..999 and drops the last column.
        Bitmap bitmap3 = Bitmap.createBitmap(bitmapExported, bitmapExported.getWidth() / 2, 0, bitmapExported.getWidth() / 2, bitmapExported.getHeight());
        ((ImageView) _$_findCachedViewById(ViewIds.imgLeft)).setImageBitmap(bitmap2);
        ((ImageView) _$_findCachedViewById(ViewIds.imgRight)).setImageBitmap(bitmap3);
        android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
        constraintSet.clone((ConstraintLayout) _$_findCachedViewById(ViewIds.lytExported));
        // The ratio always comes from the original bitmap, e.g. "W,1200 : 800" for a 1200x800
        // image, even though the right half is cut from the exported bitmap.
        constraintSet.setDimensionRatio(R.id.lytFinalImages, "W," + bitmapOriginal.getWidth() + " : " + bitmapOriginal.getHeight());
        constraintSet.applyTo((ConstraintLayout) _$_findCachedViewById(ViewIds.lytExported));
    }

    public OnboardingFinalizeFragment() {
        // Hands the layout resource to the base class, which is expected to inflate it.
        super(R.layout.fragment_onboarding_finalize);
    }

    @Override
    public View _$_findCachedViewById(int i) {
        if (this.viewCache3 == null) {
            this.viewCache3 = new HashMap();
        }
        View view = (View) this.viewCache3.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            // A null lookup result is also stored, but get then yields null again, so that id is
            // looked up afresh on each later call.
            this.viewCache3.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache3 != null) {
            this.viewCache3.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so that later lookups cannot return views from the torn-down hierarchy.
        _$_clearFindViewByIdCache();
    }
}
