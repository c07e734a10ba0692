/*
 * Drives the floating add or remove favorite panel on AdjustmentActivity for the preset currently
 * selected in EditSession. showFavAction paints the panel from the previews list in
 * AppPreferences, animates it in and wires its click handlers. A tap on the button runs
 * onFavClicked, which either routes to PremiumDialogRouter or calls toggleFavorite. toggleFavorite
 * flips the panel's look, sends the add or remove request and then calls hideFavAction. The
 * panel's label text is the state toggleFavorite reads, and each change is pushed through the
 * activity's thumbnailOrderUpdater before the server replies, with onFailure pushing the opposite
 * action.
 */
package com.rennera.refactor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.PreviewOrdersResponse;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.refactor.adapter.FavoriteAction;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritesController {

    /**
     * Created lazily by getInstance without locking; showFavAction and all the handlers go through
     * this one instance, so the favorited field is shared across taps.
     */
    private static FavoritesController instance;
    /**
     * Holds the result of the premium ownership check from the last tap, not whether the preset is
     * a favorite; toggleFavorite branches on it to choose between toggling and the premium dialog.
     */
    public boolean favorited = false;

    public static FavoritesController getInstance() { if (instance == null) { instance = new FavoritesController(); } return instance; }

    public void showFavAction(final AdjustmentActivity activity){

        // Repaints first so the label, colors and star match the selected preset before the panel
        // appears; toggleFavorite later reads that label to decide between add and remove.
        getInstance().updateFavViews(activity, EditSession.getInstance().getDocument().getSelectedPreset());

        //Dont show fav view when sorting is 2 and the preset is not in favorites
        boolean show = true;

        // When the panel is skipped, none of the click listeners below are rebound either, so the
        // views keep whatever listeners an earlier call set.
        if(AppPreferences.getInstance().getLastSorting(activity) == 2){
            if(!getInstance().isPresetFavorite(EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode())){
                show = false;
            }
        }

        if(show){
            activity.favActionView.setVisibility(View.VISIBLE);
            activity.lytContainerFavAction.setFocusable(true);

            // Start pose: pushed 204 pixels down and scaled to zero. The three animators below run
            // together for 300 ms to bring it to full size at its resting position. hideFavAction
            // animates the same three properties back to these values, so change both together.
            activity.lytContainerFavAction.setTranslationY(204);
            activity.lytContainerFavAction.setScaleX(0f);
            activity.lytContainerFavAction.setScaleY(0f);
            activity.lytContainerFavAction.setVisibility(View.VISIBLE);
            activity.lytContainerFavAction.setFocusable(true);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(activity.lytContainerFavAction, "scaleX", 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.lytContainerFavAction, "scaleY", 1f);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(activity.lytContainerFavAction, "translationY", 0);
            scaleX.setDuration(300);
            scaleY.setDuration(300);
            translationY.setDuration(300);
            AnimatorSet animSet = new AnimatorSet();

            animSet.play(scaleX).with(scaleY).with(translationY);
            animSet.start();
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) { }
                @Override
                public void onAnimationRepeat(Animator animation) {}
                @Override
                public void onAnimationStart(Animator animation) {}
            });

            // setOnClickListener replaces any earlier listener, so showing the panel again does
            // not stack handlers; each lambda captures the activity passed to this call.
            activity.btnFavAction.setOnClickListener(view -> onFavClicked(activity, view));

            // The handler does nothing, but registering a click listener makes the view clickable,
            // so taps on it end here and do nothing.
            activity.lytFavContainer.setOnClickListener(FavoritesController::onContainerTapped);

            // Taps on the outer view close the panel, but only while the inner container is
            // VISIBLE; hideFavAction never changes that container's visibility, only its scale and
            // offset.
            activity.favActionView.setOnClickListener(view -> onFavContainerClicked(activity, view));
        }
    }

    /**
     * getOwn() == 1 lets toggleFavorite add or remove. Any other value opens the premium dialog.
     * If AppPreferences or fetchPremium is null, the value from the previous tap is reused, and it
     * starts as false.
     */
    private void onFavClicked(AdjustmentActivity activity, View view){
        if(AppPreferences.getInstance() != null){
            if(AppPreferences.getInstance().fetchPremium(activity) != null){
                if(AppPreferences.getInstance().fetchPremium(activity).getOwn() == 1){
                    favorited = true;
                }else{
                    favorited = false;
                }
            }
        }
        getInstance().toggleFavorite(activity, favorited);
    }

    private static void onContainerTapped(View view){

    }

    private static void onFavContainerClicked(AdjustmentActivity activity, View view){
        if(activity.lytContainerFavAction.getVisibility() == View.VISIBLE){
            getInstance().hideFavAction(activity);
        }
    }

    //Check if preset is in user's favorites
    public boolean isPresetFavorite(String code) {
        // Membership test against the previews list held by AppPreferences, which serves as the
        // favorites set. It returns false for a null or empty code and for a null list.
        boolean isFav = false;

        if(code != null && !code.equals("")){
            if(AppPreferences.getInstance().getPreviews() != null){
                // index counts presets whose code differs from code. A match skips the increment
                // through continue, so the scan still runs to the end and logs IN once per
                // matching entry.
                int index = 0;
                for (PreviewsItem preset : AppPreferences.getInstance().getPreviews()) {
                    if (preset.getPresetCode().equals(code)) {
                        isFav = true;
                        Logger.getInstance().log("PRESET", "IN");
                        continue;
                    }
                    index++;
                }

                // index equals the list size only when nothing matched. With three previews and
                // one match, index ends at 2 and OUT is not logged; with no match it reaches 3 and
                // OUT is logged. An empty list also logs OUT.
                if(index == AppPreferences.getInstance().getPreviews().size()){
                    Logger.getInstance().log("PRESET", "OUT");
                }

            }else{
                if(AppPreferences.getInstance() != null) {
                    if (AppPreferences.getInstance().getPreviews() != null) {
                        int index = 0;
                        for (PreviewsItem preset : AppPreferences.getInstance().getPreviews()) {
                            if (preset.getPresetCode().equals(code)) {
                                isFav = true;
                                Logger.getInstance().log("PRESET", "IN");
                                continue;
                            }
                            index++;
                        }

                        if(index == AppPreferences.getInstance().getPreviews().size()){
                            Logger.getInstance().log("PRESET", "OUT");
                        }
                    }
                }
            }
        }

        return isFav;
    }

    /**
     * Sets one of the panel's two fixed looks from the preset's favorite status: remove label,
     * purchase color, red circle and filled star, or add label, black, black circle and outlined
     * star. toggleFavorite compares the label with add_to_favs, so these strings double as the
     * panel's state. photo must not be null.
     */
    public void updateFavViews(AdjustmentActivity activity, PreviewsItem photo){

        if(getInstance().isPresetFavorite(photo.getPresetCode())){
            activity.txFavContainerText.setText(activity.getResources().getString(R.string.remove_from_favs));
            activity.lytFavContainer.setBackgroundColor(activity.getResources().getColor(R.color.colorOfferPurchase));
            activity.btnFavAction.setBackground(activity.getResources().getDrawable(R.drawable.circle_red));
            activity.imgFavAction.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_icon_white));
        }else{
            activity.txFavContainerText.setText(activity.getResources().getString(R.string.add_to_favs));
            activity.lytFavContainer.setBackgroundColor(activity.getResources().getColor(R.color.colorBlack));
            activity.btnFavAction.setBackground(activity.getResources().getDrawable(R.drawable.circle_black));
            activity.imgFavAction.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_icon_white_outline));
        }
    }

    /**
     * Plays the entry animation of showFavAction in reverse over 300 ms. Only favActionView is set
     * GONE, and only when the set ends; the inner container stays VISIBLE at zero scale, and
     * showFavAction resets it before its next run.
     */
    public void hideFavAction(final AdjustmentActivity activity){

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(activity.lytContainerFavAction, "scaleX", 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.lytContainerFavAction, "scaleY", 0f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(activity.lytContainerFavAction, "translationY", 204);
        scaleX.setDuration(300);
        scaleY.setDuration(300);
        translationY.setDuration(300);
        AnimatorSet animSet = new AnimatorSet();

        animSet.play(scaleX).with(scaleY).with(translationY);
        animSet.start();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding waits for the end, so the shrink stays visible; in the Animator API a
                // cancelled set also reaches onAnimationEnd.
                activity.favActionView.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationStart(Animator animation) {}
        });
    }

    /**
     * fav is the premium check result from onFavClicked. true toggles the selected preset; false
     * only shows the premium dialog and leaves the panel and the favorites as they are.
     */
    public void toggleFavorite(final AdjustmentActivity activity, boolean fav){
        if(fav){
            // The current label picks the direction: add_to_favs means the preset is not yet a
            // favorite. Any other label text, including one never set by updateFavViews, takes the
            // remove path.
            if(activity.txFavContainerText.getText().toString().equals(activity.getResources().getString(R.string.add_to_favs))){ //Set fav
                // The request and the thumbnail update go out before the Lottie plays; the panel
                // switches to its favorite look only when that animation ends.
                addFavorite(activity, EditSession.getInstance().getDocument().getSelectedPreset());

                activity.lytFavLottie.setVisibility(View.VISIBLE);
                activity.lytFavLottie.setSpeed(2);
                activity.lytFavLottie.playAnimation();
                // Clearing listeners before adding the new one keeps repeated adds on the same
                // Lottie view from running several end callbacks at once.
                activity.lytFavLottie.removeAllAnimatorListeners();
                activity.lytFavLottie.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The same look updateFavViews gives a favorite preset; keep the two in
                        // step.
                        activity.txFavContainerText.setText(activity.getResources().getString(R.string.remove_from_favs));
                        activity.txFavContainerText.startAnimation(activity.fadeIn);
                        activity.lytFavContainer.setBackgroundColor(activity.getResources().getColor(R.color.colorOfferPurchase));
                        activity.btnFavAction.setBackground(activity.getResources().getDrawable(R.drawable.circle_red));
                        activity.imgFavAction.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_icon_white));
                        activity.lytFavLottie.setVisibility(View.GONE);
                        // fadeIn is one Animation shared through the activity and holds a single
                        // listener, so this replaces whatever the remove path set; the panel hides
                        // when the label fade finishes.
                        activity.fadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                hideFavAction(activity);
                                }
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });
                    }
                    @Override
                    public void onAnimationStart(Animator animation) {}
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
            }else{ //Set remove fav
                // Removal changes the look at once, with no Lottie, then fades the label in and
                // hides the panel when the fade ends.
                removeFavorite(activity, EditSession.getInstance().getDocument().getSelectedPreset());

                activity.lytFavLottie.setVisibility(View.GONE);
                activity.txFavContainerText.setText(activity.getResources().getString(R.string.add_to_favs));
                activity.txFavContainerText.startAnimation(activity.fadeIn);
                activity.lytFavContainer.setBackgroundColor(activity.getResources().getColor(R.color.colorBlack));
                activity.btnFavAction.setBackground(activity.getResources().getDrawable(R.drawable.circle_black));
                activity.imgFavAction.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_icon_white_outline));
                activity.fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideFavAction(activity);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
        }else{
            // FAVPRESET is not TAB, so when pd is 0 showFavPremium fills the dialog's preset
            // fields from the selected preset.
            PremiumDialogRouter.getInstance().showFavPremium(activity, "FAVPRESET");
        }
    }

    /**
     * uPid is the file name of the current photo, so "/a/b/img_1.jpg" gives "img_1.jpg". The
     * thumbnail order is updated before the request and is moved back if the call fails. Analytics
     * run only on a successful response that has data.
     */
    private void addFavorite(final AdjustmentActivity activity, PreviewsItem previewsItem) {
        PreviewsItem photo = previewsItem;
        String uPid = new File(EditSession.getInstance().getDocument().getSourceFileUrl()).getName();
        sendFavUpdate(activity, FavoriteAction.ADDED_TO_FAVS, photo.getPresetCode());
        Call<RetrofitBaseResponse<PreviewOrdersResponse>> call = new RequestManager().addToFavorites(activity, photo.getPresetCode(), uPid);
        call.enqueue(new Callback<RetrofitBaseResponse<PreviewOrdersResponse>>() {
            @Override
            public void onResponse(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Response<RetrofitBaseResponse<PreviewOrdersResponse>> response) {
                // A response that arrives but is unsuccessful or has no data is ignored here: no
                // analytics and no reverting update, since only onFailure sends the opposite
                // action.
                if (response.isSuccessful() && response != null && response.body() != null && response.body().getData() != null) {
                    AnalyticsManager.getInstance().logAddedToFavorites(
                            activity,
                            photo.getPresetCode(),
                            photo.getCollectionName(),
                            photo.getPresetPlan(),
                            "EDIT"
                    );
                }
            }
            @Override
            public void onFailure(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Throwable t) {
                sendFavUpdate(activity, FavoriteAction.REMOVED_FROM_FAVS, photo.getPresetCode());
            }
        });
    }

    /**
     * Mirror of addFavorite, using REMOVED_FROM_FAVS, removeFromFavorites and logRemovedFromFavorites.
     */
    private void removeFavorite(final AdjustmentActivity activity, PreviewsItem previewsItem) {
        PreviewsItem photo = previewsItem;
        String uPid = new File(EditSession.getInstance().getDocument().getSourceFileUrl()).getName();

        // As in addFavorite, the thumbnail order is told first, before the server answers.
        sendFavUpdate(activity, FavoriteAction.REMOVED_FROM_FAVS, photo.getPresetCode());

        Call<RetrofitBaseResponse<PreviewOrdersResponse>> call = new RequestManager().removeFromFavorites(activity, photo.getPresetCode(), uPid);
        call.enqueue(new Callback<RetrofitBaseResponse<PreviewOrdersResponse>>() {
            @Override
            public void onResponse(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Response<RetrofitBaseResponse<PreviewOrdersResponse>> response) {
                if (response.isSuccessful() && response != null && response.body() != null && response.body().getData() != null) {
                    AnalyticsManager.getInstance().logRemovedFromFavorites(
                            activity,
                            photo.getPresetCode(),
                            photo.getCollectionName(),
                            photo.getPresetPlan(),
                            "EDIT"
                    );
                }
            }
            @Override
            public void onFailure(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Throwable t) {
                sendFavUpdate(activity, FavoriteAction.ADDED_TO_FAVS, photo.getPresetCode());
            }
        });
    }

    /**
     * Wraps one action and one code in a new single-entry map and pushes it through
     * thumbnailOrderUpdater.onNext. Both callers pass the preset code as photoId, so each emission
     * looks like {ADDED_TO_FAVS=code}.
     */
    private void sendFavUpdate(AdjustmentActivity activity, FavoriteAction favorite, String photoId) {
        Map<FavoriteAction, String> actionMap = new HashMap<>();
        actionMap.put(favorite, photoId);
        activity.thumbnailOrderUpdater.onNext(actionMap);
    }

}
