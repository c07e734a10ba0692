/*
 * Drives the horizontal strip of preset thumbnails on the adjustment screen and turns each tap
 * into an edit-session change: restore the last edit, reload the original, open the shop, or apply
 * a preset's LUT asynchronously. Premium status, read once at start-up, decides whether the
 * sorting tabs appear and whether premium presets show the indicator, banner and upgrade dialogs.
 * Favourite changes arrive on the activity's thumbnailOrderUpdater stream. They move items between
 * the two preview lists held in AppPreferences, and the adapter is then reloaded from those lists.
 * A broadcast receiver redraws the strip when thumbnail URLs arrive, and onDestroy tears down both
 * the subscription and the receiver.
 */
package com.rennera.refactor.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.luts.LutThumbnailProcessor;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.premium.features.PremiumFeatureList;
import com.rennera.refactor.AdjustmentActivity;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.PremiumDialogRouter;
import com.rennera.refactor.adapter.FavoriteAction;
import com.rennera.refactor.adapter.ItemSelectionListener;
import com.rennera.refactor.adapter.ItemSource;
import com.rennera.refactor.adapter.PresetsAdapter;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.RateLimiter;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.squareup.picasso.Target;

import io.sentry.Sentry;

import java.io.File;
import java.util.Map;

/**
 * Receives taps from the adapter through ItemSelectionListener.onItemSelected. The host activity
 * is cast to AdjustmentActivity throughout, so any other host would fail with a
 * ClassCastException.
 */
public class PresetsFragment extends BaseFragment implements ItemSelectionListener {

    /**
     * Laid out horizontally, with its adapter and layout manager attached in initRecyclerView.
     */
    @BindView(R.id.rclPresets)
    RecyclerView rclPresets;

    /**
     * Sorting tabs, made visible only for premium users in initViews.
     */
    @BindView(R.id.lytSorting)
    RelativeLayout lytSorting;

    @BindView(R.id.txAllPresets)
    CustomProximaBoldTextview txAllPresets;

    @BindView(R.id.txPopularPresets)
    CustomProximaBoldTextview txPopularPresets;

    @BindView(R.id.txFavoritePresets)
    CustomProximaBoldTextview txFavoritePresets;

    /**
     * Shown only through showBanner, and only when isBannerEnabled is true; tapping it opens the
     * unlimited-presets premium dialog.
     */
    @BindView(R.id.lytPremiumBanner)
    RelativeLayout lytPremiumBanner;

    /**
     * The banner's title, description and button text are filled once, in prepareBanner.
     */
    @BindView(R.id.txBannerTitle)
    CustomProximaBoldTextview txBannerTitle;

    @BindView(R.id.txBannerDesc)
    CustomProximaRegularTextview txBannerDesc;

    @BindView(R.id.txBannerUpgrade)
    CustomProximaBoldTextview txBannerUpgrade;

    private Target target;
    /**
     * Created in initRecyclerView; most later methods dereference it, so they depend on
     * onAfterCreate having already run.
     */
    private PresetsAdapter thumbnailsAdapter;
    /**
     * Set to true only in initRecyclerView, when the fetched premium object reports own == 1;
     * nothing here ever sets it back to false.
     */
    private boolean isPremium = false;
    /**
     * Shared by scrollToCenter and scrollToNext for offset scrolling.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Created and registered in registerReceivers; unregistered in onDestroy.
     */
    private BroadcastReceiver thumbnailUrlsReceiver;
    /**
     * Created lazily on the first preset application, using the document's cache path.
     */
    private LutThumbnailProcessor lutApplyManager;
    /**
     * Subscription to the activity's favourite-update stream, disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable thumbnailsOrderObserver;

    /**
     * True only when the features object reports getF6() == 1; handed to the adapter once, at
     * construction.
     */
    private boolean shouldShowPresetCode = false;
    /**
     * Recomputed on every selection and passed to the intensity fragment or intensity warning when
     * a selected item is tapped again.
     */
    private boolean shouldShowFixedOriginal = false;
    /**
     * Stays false unless prepareBanner finds complete fixed-image info, so showBanner otherwise
     * always hides the banner.
     */
    private boolean isBannerEnabled;

    public PresetsFragment() {
        super(R.layout.fragment_preset);
    }

    public static PresetsFragment create() {
        return new PresetsFragment();
    }

    /**
     * The order matters. prepareBanner must run before initRecyclerView, which may call
     * showBanner. initRecyclerView sets isPremium and creates the adapter, which initViews, the
     * update stream and the receiver all rely on.
     */
    @Override
    protected void onAfterCreate() {
        prepareBanner();
        initRecyclerView();
        initThumbnailFavUpdater();
        registerReceivers();
        initViews();
    }

    private void initViews() {
        lytPremiumBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumDialogRouter.getInstance().showTriggeredPremium(
                        (AdjustmentActivity) activity,
                        PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS,
                        null);
            }
        });

        // The stored sorting index maps 0 to All, 1 to Popular and 2 to Favorite; any other value
        // leaves the tab colours as the layout defines them.
        if (isPremium) {
            lytSorting.setVisibility(View.VISIBLE);
            // This null check guards only the colour restore below; the click listeners are
            // attached either way.
            if (AppPreferences.getInstance() != null)
                if (AppPreferences.getInstance().getLastSorting(activity) == 0) {
                    txAllPresets.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                    txPopularPresets.setTextColor(activity.getResources().getColor(R.color.unselected));
                    txFavoritePresets.setTextColor(activity.getResources().getColor(R.color.unselected));
                } else if (AppPreferences.getInstance().getLastSorting(activity) == 1) {
                    txAllPresets.setTextColor(activity.getResources().getColor(R.color.unselected));
                    txPopularPresets.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                    txFavoritePresets.setTextColor(activity.getResources().getColor(R.color.unselected));
                } else if (AppPreferences.getInstance().getLastSorting(activity) == 2) {
                    txAllPresets.setTextColor(activity.getResources().getColor(R.color.unselected));
                    txPopularPresets.setTextColor(activity.getResources().getColor(R.color.unselected));
                    txFavoritePresets.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                }
            // Each tab persists its index, highlights itself, greys the other two and switches the
            // adapter. The indices written here must match those read above and the last-sorting
            // value passed to the adapter.
            txAllPresets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.getInstance().setLastSorting(activity, 0);
                    txAllPresets.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                    txPopularPresets.setTextColor(activity.getResources().getColor(R.color.unselected));
                    txFavoritePresets.setTextColor(activity.getResources().getColor(R.color.unselected));
                    prepareCustomSorting(PresetSortMode.ALL_PRESETS);
                }
            });

            txPopularPresets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.getInstance().setLastSorting(activity, 1);
                    txAllPresets.setTextColor(activity.getResources().getColor(R.color.unselected));
                    txPopularPresets.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                    txFavoritePresets.setTextColor(activity.getResources().getColor(R.color.unselected));
                    prepareCustomSorting(PresetSortMode.POPULAR_PRESETS);
                }
            });

            txFavoritePresets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.getInstance().setLastSorting(activity, 2);
                    txAllPresets.setTextColor(activity.getResources().getColor(R.color.unselected));
                    txPopularPresets.setTextColor(activity.getResources().getColor(R.color.unselected));
                    txFavoritePresets.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                    prepareCustomSorting(PresetSortMode.FAVORITE_PRESETS);
                }
            });
        } else {
            // Free users never see the tabs, although the adapter still receives the stored
            // sorting value.
            lytSorting.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the adapter's tab, then rebuilds the list with TAB_SWITCH and no preset code, so the
     * current preset is re-selected in the new ordering.
     */
    private void prepareCustomSorting(PresetSortMode sortMode) {
        if (sortMode == PresetSortMode.ALL_PRESETS) {
            thumbnailsAdapter.setCurrentTab(PresetSortMode.ALL_PRESETS);
            updatePresetList(FavoriteAction.TAB_SWITCH, null);
        } else if (sortMode == PresetSortMode.POPULAR_PRESETS) {
            thumbnailsAdapter.setCurrentTab(PresetSortMode.POPULAR_PRESETS);
            updatePresetList(FavoriteAction.TAB_SWITCH, null);
        } else if (sortMode == PresetSortMode.FAVORITE_PRESETS) {
            thumbnailsAdapter.setCurrentTab(PresetSortMode.FAVORITE_PRESETS);
            updatePresetList(FavoriteAction.TAB_SWITCH, null);
        }
    }

    /**
     * Shows the banner only when prepareBanner enabled it; otherwise it forces it hidden.
     */
    public void showBanner() {
        if (isBannerEnabled) {
            lytPremiumBanner.setVisibility(View.VISIBLE);
        } else {
            hideBanner();
        }
    }

    public void hideBanner() {
        lytPremiumBanner.setVisibility(View.GONE);
    }

    /**
     * The banner is enabled only when getFixedImage() == 1 and the info block with its fixed-image
     * texts exists; any missing link in the chain leaves it disabled.
     */
    private void prepareBanner() {
        if (AppPreferences.getInstance().getFeatures() != null)
            if (AppPreferences.getInstance().getFeatures().getFeatures() != null)
                if (AppPreferences.getInstance().getFeatures().getFeatures().getFixedImage() == 1)
                    if (AppPreferences.getInstance().getFeatures().getInfo() != null)
                        if (AppPreferences.getInstance().getFeatures().getInfo().getFixedImage() != null) {
                            txBannerTitle.setText(AppPreferences.getInstance().getFeatures().getInfo().getFixedImage().getTitle());
                            txBannerDesc.setText(AppPreferences.getInstance().getFeatures().getInfo().getFixedImage().getDesc());
                            txBannerUpgrade.setText(AppPreferences.getInstance().getFeatures().getInfo().getFixedImage().getButtonText());
                            isBannerEnabled = true;
                        }
    }

    /**
     * Subscribes on the io scheduler and delivers on the main thread, because getUpdaterValues
     * changes the adapter and the views.
     */
    private void initThumbnailFavUpdater() {
        thumbnailsOrderObserver = ((AdjustmentActivity) activity).thumbnailOrderUpdater
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((favoritesUpdatedHashMap) -> getUpdaterValues(favoritesUpdatedHashMap));
    }

    /**
     * Handles one action per map, in priority order ADDED_TO_FAVS, then REMOVED_FROM_FAVS, then
     * TAB_SWITCH. A map holding both ADDED_TO_FAVS and TAB_SWITCH triggers only the add. A null
     * map is ignored.
     */
    private void getUpdaterValues(Map<FavoriteAction, String> favoritesUpdatedHashMap) {
        if (favoritesUpdatedHashMap != null) {
            if (favoritesUpdatedHashMap.containsKey(FavoriteAction.ADDED_TO_FAVS))
                updatePresetList(FavoriteAction.ADDED_TO_FAVS, favoritesUpdatedHashMap.get(FavoriteAction.ADDED_TO_FAVS));
            else if (favoritesUpdatedHashMap.containsKey(FavoriteAction.REMOVED_FROM_FAVS))
                updatePresetList(FavoriteAction.REMOVED_FROM_FAVS, favoritesUpdatedHashMap.get(FavoriteAction.REMOVED_FROM_FAVS));
            else if (favoritesUpdatedHashMap.containsKey(FavoriteAction.TAB_SWITCH))
                updatePresetList(FavoriteAction.TAB_SWITCH, favoritesUpdatedHashMap.get(FavoriteAction.TAB_SWITCH));
        }
    }

    private void initRecyclerView() {
        if (AppPreferences.getInstance() != null)
            if (AppPreferences.getInstance().fetchPremium(activity) != null)
                if (AppPreferences.getInstance().fetchPremium(activity).getOwn() == 1)
                    isPremium = true;

        // Without AppPreferences or the features data, shouldShowPresetCode keeps its default of
        // false.
        if (AppPreferences.getInstance() != null)
            if (AppPreferences.getInstance().getFeatures() != null)
                if (AppPreferences.getInstance().getFeatures().getFeatures() != null)
                    if (AppPreferences.getInstance().getFeatures().getFeatures().getF6() == 1)
                        shouldShowPresetCode = true;
                    else
                        shouldShowPresetCode = false;


        // A session that already has operations re-selects the last edit and takes its preview
        // from the processor. A free user whose last edit used a premium preset gets the indicator
        // and banner back. A session with no operations starts on the original image.
        if (EditSession.getInstance().hasOperations()) {
            EditSession.getInstance().setPreviewItem(EditSession.getInstance().getProcessor().getPreview());
            EditSession.getInstance().getDocument().setPresetAdapter(ItemSource.LAST_EDIT);
            if (!isPremium &&
                    EditSession.getInstance().getPreviewItem() != null &&
                    EditSession.getInstance().getPreviewItem().getPresetPlan().equals("PREMIUM")) {
                getAdjustmentActivity().processingFragment.showPremiumIndicator();
                showBanner();
            } else {
                getAdjustmentActivity().processingFragment.hidePremiumIndicator();
                hideBanner();
            }
        } else {
            EditSession.getInstance().getDocument().setPresetAdapter(ItemSource.ORIGINAL_IMAGE);
        }

        Bitmap bitmap = BitmapFactory.decodeFile(EditSession.getInstance().getDocument().getSourceFileUrl().replace("file://", ""));
        bitmap = LutThumbnailProcessor.scaleBitmap(LutThumbnailProcessor.ThumbnailSize.THUMBNAIL, bitmap);

        // Built from the document's extras and items lists, the session's operation and preset
        // flags, and the stored sorting index.
        thumbnailsAdapter =
                new PresetsAdapter(activity,
                        this,
                        isPremium,
                        EditSession.getInstance().hasOperations(),
                        EditSession.getInstance().hasPreset(),
                        EditSession.getInstance().getDocument().getPreviewLists().getExtras(),
                        EditSession.getInstance().getDocument().getPreviewLists().getItems(),
                        shouldShowPresetCode,
                        bitmap, AppPreferences.getInstance().getLastSorting(activity)
                );

        layoutManager = new LinearLayoutManager(
                activity, LinearLayoutManager.HORIZONTAL, false);
        rclPresets.setLayoutManager(layoutManager);
        rclPresets.setAdapter(thumbnailsAdapter);
    }

    /**
     * Sets the flag to true only for a free user. That happens when the tapped preview is premium,
     * or when no preview was given, the source is LAST_EDIT, the session has a preview item and
     * the processor's preview plan is PREMIUM.
     */
    private void determineToShowFixedOriginal(PreviewsItem previewItem, ItemSource itemSource) {
        if (!isPremium) {
            if (previewItem != null && previewItem.getPresetPlan().equals("PREMIUM"))
                shouldShowFixedOriginal = true;
            else if (previewItem == null && itemSource.equals(ItemSource.LAST_EDIT))
                if (EditSession.getInstance().getPreviewItem() != null && EditSession.getInstance().getProcessor().getPreview().getPresetPlan().equals("PREMIUM"))
                    shouldShowFixedOriginal = true;
                else
                    shouldShowFixedOriginal = false;
            else
                shouldShowFixedOriginal = false;
        } else
            shouldShowFixedOriginal = false;
    }

    /**
     * Records the item source before anything else. A new position, or any SHOP tap, runs the
     * switch below; tapping the already selected item instead goes to the intensity handling in
     * the else branch.
     */
    @Override
    public void onItemSelected(PreviewsItem previewItem, ItemSource itemSource, int position) {
        EditSession.getInstance().getDocument().setPresetAdapter(itemSource);
        determineToShowFixedOriginal(previewItem, itemSource);
        // For example, with position 3 selected, tapping 3 as PRESET_IMAGE takes the else branch,
        // while tapping 5 takes the switch.
        if (itemSource.equals(ItemSource.SHOP) || thumbnailsAdapter.getSelectedPosition() != position) {
            switch (itemSource) {
                case LAST_EDIT:
                    // Restores the processor's preview, reloads the session and re-renders before
                    // moving the selection.
                    EditSession.getInstance().setPreviewItem(EditSession.getInstance().getProcessor().getPreview());
                    EditSession.getInstance().reloadFromActivity(activity);
                    getAdjustmentActivity().renderImage();
                    thumbnailsAdapter.setSelectedPosition(position);
                    thumbnailsAdapter.notifyDataSetChanged();
                    if (!isPremium &&
                            EditSession.getInstance().getPreviewItem() != null &&
                            EditSession.getInstance().getPreviewItem().getPresetPlan().equals("PREMIUM")) {
                        getAdjustmentActivity().processingFragment.showPremiumIndicator();
                        showBanner();
                    } else {
                        getAdjustmentActivity().processingFragment.hidePremiumIndicator();
                        hideBanner();
                    }
                    break;
                // Leaves the selection as it is. With unsaved edits the exit dialog is shown
                // first; otherwise it goes straight to collections.
                case SHOP:
                    if (EditSession.getInstance().isInEditMode())
                        getAdjustmentActivity().showExitDialog(true);
                    else
                        getAdjustmentActivity().navigateToCollections();
                    break;
                // Reloads the source image and hides the banner; the premium indicator is not
                // changed here.
                case ORIGINAL_IMAGE:
                    EditSession.getInstance().loadImage(activity);
                    thumbnailsAdapter.setSelectedPosition(position);
                    thumbnailsAdapter.notifyDataSetChanged();
                    hideBanner();
                    break;
                case PRESET_IMAGE:
                    // Clearing the modified flag after entering edit mode means a later re-tap of
                    // this preset counts as unmodified and opens the intensity fragment.
                    EditSession.getInstance().setPreviewItem(previewItem);
                    AnalyticsManager.getInstance().logPresetApplied(activity,
                            previewItem.getPresetPlan(),
                            previewItem.getPresetCode(),
                            previewItem.getCollectionName(),
                            0,
                            new File(EditSession.getInstance().getDocument().getSourceFileUrl()).getName());
                    EditSession.getInstance().enterEditMode(activity);
                    EditSession.getInstance().clearModified();
                    showSelectedImage(previewItem);
                    // The previous position is read before it is overwritten, because scrollToNext
                    // needs it to choose the scroll direction.
                    int prevPos = thumbnailsAdapter.getSelectedPosition();
                    thumbnailsAdapter.setSelectedPosition(position);
                    thumbnailsAdapter.notifyDataSetChanged();
                    scrollToNext(position, prevPos);
                    if (!isPremium) {
                        if (previewItem.getPresetPlan().equals("PREMIUM")) {
                            getAdjustmentActivity().processingFragment.showPremiumIndicator();
                            // The upgrade dialog opens automatically only until
                            // setTertiaryFlag(true) is stored. The banner for a premium preset is
                            // shown later, by the LUT callback in showSelectedImage.
                            if (!AppPreferences.getInstance().isTertiaryFlag()) {
                                PremiumDialogRouter.getInstance().showTriggeredPremium(
                                        (AdjustmentActivity) activity,
                                        PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS,
                                        null);
                                AppPreferences.getInstance().setTertiaryFlag(true);
                            }
                        } else {
                            hideBanner();
                            getAdjustmentActivity().processingFragment.hidePremiumIndicator();
                        }
                    } else {
                        hideBanner();
                    }
                    break;
            }
        } else {
            // A re-tap of the selected item: only LAST_EDIT and PRESET_IMAGE continue past the
            // return below.
            if (itemSource.equals(ItemSource.LAST_EDIT))
                EditSession.getInstance().setPreviewItem(EditSession.getInstance().getProcessor().getPreview());
            // re-selecting the current item only opens intensity controls for edits and presets
            if (!itemSource.equals(ItemSource.LAST_EDIT) && !itemSource.equals(ItemSource.PRESET_IMAGE))
                return;
            // An unmodified session opens the intensity fragment. A session holding a preset, or
            // one with a non-null preview item, shows the intensity warning. In each case a free
            // user with getIp() == 1 gets the intensity premium dialog instead. A free user with
            // no AppPreferences or features data gets nothing.
            if (!EditSession.getInstance().isModified() && !EditSession.getInstance().hasModifiedParams()) {
                if (!isPremium) {
                    if (AppPreferences.getInstance() != null)
                        if (AppPreferences.getInstance().getFeatures() != null)
                            if (AppPreferences.getInstance().getFeatures().getFeatures() != null)
                                if (AppPreferences.getInstance().getFeatures().getFeatures().getIp() == 1)
                                    PremiumDialogRouter.getInstance().showIntensityPremium(
                                            (AdjustmentActivity) activity, "ThumbnailSelection");
                                else
                                    getAdjustmentActivity().openIntensityFragment(shouldShowFixedOriginal);
                } else
                    getAdjustmentActivity().openIntensityFragment(shouldShowFixedOriginal);
            } else if (EditSession.getInstance().hasPreset()) {
                if (!isPremium) {
                    if (AppPreferences.getInstance() != null)
                        if (AppPreferences.getInstance().getFeatures() != null)
                            if (AppPreferences.getInstance().getFeatures().getFeatures() != null)
                                if (AppPreferences.getInstance().getFeatures().getFeatures().getIp() == 1)
                                    PremiumDialogRouter.getInstance().showIntensityPremium(
                                            (AdjustmentActivity) activity, "ThumbnailSelection");
                                else
                                    getAdjustmentActivity().showIntensityWarning(shouldShowFixedOriginal);
                } else
                    getAdjustmentActivity().showIntensityWarning(shouldShowFixedOriginal);
            } else if (previewItem != null) {
                if (!isPremium) {
                    if (AppPreferences.getInstance() != null)
                        if (AppPreferences.getInstance().getFeatures() != null)
                            if (AppPreferences.getInstance().getFeatures().getFeatures() != null)
                                if (AppPreferences.getInstance().getFeatures().getFeatures().getIp() == 1)
                                    PremiumDialogRouter.getInstance().showIntensityPremium(
                                            (AdjustmentActivity) activity, "ThumbnailSelection");
                                else
                                    getAdjustmentActivity().showIntensityWarning(shouldShowFixedOriginal);
                } else
                    getAdjustmentActivity().showIntensityWarning(shouldShowFixedOriginal);
            }
        }
    }

    private AdjustmentActivity getAdjustmentActivity() {
        return (AdjustmentActivity) activity;
    }

    /**
     * Starts from the scaled original, or from the bundled fixed thumbnail when sholdShowFix is
     * true. The LUT is applied by the processor, and the result is delivered on the main thread.
     * Success applies the bitmap and hides progress; failure hides progress and reports to Sentry.
     * The returned Disposable is not stored, hence the CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    private void showSelectedImage(PreviewsItem previewItem) {
        if (lutApplyManager == null)
            lutApplyManager = new LutThumbnailProcessor(activity, EditSession.getInstance().getDocument().getCachePath());
        Bitmap bitmap = EditSession.getInstance().getScaledOriginal(activity);
        if (previewItem.sholdShowFix(activity))
            bitmap = BitmapFactory.decodeResource(
                    activity.getResources(),
                    R.drawable.thumbnail_fixed);
        lutApplyManager.applyLutAsync(bitmap, previewItem)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(bitmapResult -> {
                    EditSession.getInstance().applyBitmap(activity, bitmapResult);
                    getAdjustmentActivity().hideProgress();
                    if (!isPremium && previewItem.getPresetPlan().equals("PREMIUM"))
                        showBanner();
                }, throwable -> {
                    getAdjustmentActivity().hideProgress();
                    Sentry.capture(throwable);
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops favourite updates from reaching a destroyed fragment's adapter and views.
        if (!thumbnailsOrderObserver.isDisposed())
            thumbnailsOrderObserver.dispose();
        // registerReceivers skips registration when activity is null, and unregistering a receiver
        // that was never registered throws IllegalArgumentException, so the call is wrapped and
        // reported.
        try {
            activity.unregisterReceiver(thumbnailUrlsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
    }

    /**
     * Acts only for premium users. It moves the item matching favItemCode between the others list
     * (getSecondaryPreviews) and the favourites list (getPreviews), re-sorts both, and reloads the
     * adapter for REMOVED_FROM_FAVS and TAB_SWITCH. selectPos defaults to 0.
     */
    public void updatePresetList(FavoriteAction action, String favItemCode) {
        int selectPos = 0;
        if (isPremium) {
            if (action.equals(FavoriteAction.ADDED_TO_FAVS)) {
                // The loop breaks right after removing the item; continuing to iterate a list just
                // modified would throw ConcurrentModificationException.
                for (PreviewsItem item : AppPreferences.getInstance().getSecondaryPreviews())
                    if (item.getPresetCode().equals(favItemCode)) {
                        AppPreferences.getInstance().getPreviews().add(item);
                        AppPreferences.getInstance().getSecondaryPreviews().remove(item);
                        break;
                    }
            } else if (action.equals(FavoriteAction.REMOVED_FROM_FAVS)) {
                for (PreviewsItem item : AppPreferences.getInstance().getPreviews())
                    if (item.getPresetCode().equals(favItemCode)) {
                        AppPreferences.getInstance().getSecondaryPreviews().add(item);
                        AppPreferences.getInstance().getPreviews().remove(item);
                        // The others list is sorted before indexOf, so selectPos is the removed
                        // favourite's place in the sorted order.
                        FavoritesFragment.applySortOrder(
                                AppPreferences.getInstance()
                                        .getSecondaryPreviews(), FavoritesFragment.SortOrder.OTHERS, activity);

                        selectPos = AppPreferences.getInstance().getSecondaryPreviews().indexOf(item);
                        break;
                    }
            }
            // Both lists are re-sorted on every premium call, including tab switches, so the
            // adapter always receives them in FAV and OTHERS order.
            FavoritesFragment.applySortOrder(
                    AppPreferences.getInstance()
                            .getPreviews(), FavoritesFragment.SortOrder.FAV, activity);
            FavoritesFragment.applySortOrder(
                    AppPreferences.getInstance()
                            .getSecondaryPreviews(), FavoritesFragment.SortOrder.OTHERS, activity);

            if (action.equals(FavoriteAction.REMOVED_FROM_FAVS)) {
                thumbnailsAdapter.setPreviews(AppPreferences.getInstance().getSecondaryPreviews());
                thumbnailsAdapter.setFavoritePreviews(AppPreferences.getInstance().getPreviews());
                thumbnailsAdapter.updateSelection(action, selectPos);
                thumbnailsAdapter.notifyDataSetChanged();
            } else if (action.equals(FavoriteAction.TAB_SWITCH)) {
                // If either shared list is null, the screen is closed and the event is reported
                // rather than handing nulls to the adapter.
                if (AppPreferences.getInstance().getSecondaryPreviews() == null || AppPreferences.getInstance().getPreviews() == null) {
                    ((AdjustmentActivity) activity).exit();
                    Sentry.capture("Adjustment Activity closed due to null preset objects");
                } else {
                    thumbnailsAdapter.setPreviews(AppPreferences.getInstance().getSecondaryPreviews());
                    thumbnailsAdapter.setFavoritePreviews(AppPreferences.getInstance().getPreviews());
                    // Finds the selected preset's position: its favourites index if present,
                    // otherwise its others index plus the favourites count, plus one more when
                    // favourites is non-empty. With 3 favourites and the preset at others index 2,
                    // this gives 2 + 3 + 1 = 6; with no favourites it gives 2. If the preset is in
                    // neither list, selectPos stays 0.
                    if (EditSession.getInstance().getDocument().getPresetAdapter() == ItemSource.PRESET_IMAGE) {
                        boolean isFound = false;
                        for (PreviewsItem item : AppPreferences.getInstance().getPreviews())
                            if (item.getPresetCode().equals(EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode())) {
                                selectPos = AppPreferences.getInstance().getPreviews().indexOf(item);
                                isFound = true;
                                break;
                            }
                        if (!isFound)
                            for (PreviewsItem item : AppPreferences.getInstance().getSecondaryPreviews())
                                if (item.getPresetCode().equals(EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode())) {
                                    if (AppPreferences.getInstance().getPreviews().size() > 0)
                                        selectPos = AppPreferences.getInstance().getSecondaryPreviews().indexOf(item) + AppPreferences.getInstance().getPreviews().size() + 1;
                                    else
                                        selectPos = AppPreferences.getInstance().getSecondaryPreviews().indexOf(item) + AppPreferences.getInstance().getPreviews().size();
                                    break;
                                }
                        thumbnailsAdapter.updateSelection(action, selectPos);
                    } else
                        thumbnailsAdapter.updateSelection(action, 0);
                    thumbnailsAdapter.notifyDataSetChanged();
                    scrollToCenter();
                }
            }
        }
    }

    /**
     * The offset is half the list width minus 33; with a width of 1080 px, the selected item is
     * placed 507 px from the start.
     */
    private void scrollToCenter() {
        int offset = (rclPresets.getWidth() / 2) - 24 - 4 - 5;
        layoutManager.scrollToPositionWithOffset(thumbnailsAdapter.getSelectedPosition(), offset);
    }

    /**
     * initViews stores these modes as the hand-written indices 0, 1 and 2, in declaration order.
     */
    public enum PresetSortMode {
        ALL_PRESETS,
        POPULAR_PRESETS,
        FAVORITE_PRESETS
    }

    /**
     * A forward move uses an offset of half the width minus 48, and a backward move half the width
     * plus 48. With a width of 1000, that is 452 forward and 548 back; equal positions take the
     * backward branch.
     */
    private void scrollToNext(int curPos, int prevPos) {
        if (curPos > prevPos) {
            layoutManager.scrollToPositionWithOffset(curPos, (rclPresets.getWidth() / 2) - 48);
        } else {
            layoutManager.scrollToPositionWithOffset(curPos, (rclPresets.getWidth() / 2) + 48);
        }
    }

    /**
     * A null preset code returns false and shows no dialog. Premium users and non-premium presets
     * pass. Otherwise a rate-limiter permit returns true, and may show the slow-down notice.
     * Without a permit, consumeQuota chooses between the referral and upgrade dialogs, and the
     * method returns false.
     */
    private boolean canApplyPreset(PreviewsItem value) {
        String lutCode = value.getPresetCode();
        if (lutCode != null) {
            if (isPremium || !value.getPresetPlan().equals("PREMIUM"))
                return true;
            if (RateLimiter.getInstance().tryAcquire(activity, true)) {
                // The notice appears once the stored id count exceeds half the restriction count,
                // using integer division: a count of 10 triggers it from the sixth id.
                if (AppPreferences.getInstance() != null)
                    if (AppPreferences.getInstance().fetchRestriction(activity) != null)
                        if (AppPreferences.getInstance().getIds(activity, AppPreferences.getInstance().getUserId(activity)).size() >
                                (AppPreferences.getInstance().fetchRestriction(activity).getCount() / 2))
                            showSlowDownMenu();
                return true;
            }
            if (AppPreferences.getInstance().consumeQuota(AppPreferences.LimitType.PRESET_APPLY_EXCEEDED, activity))
                PremiumDialogRouter.getInstance().showReferral(
                        (AdjustmentActivity) activity, "PREMIUMPRESETEXCEED");
            else
                PremiumDialogRouter.getInstance().showTriggeredPremium(
                        (AdjustmentActivity) activity,
                        PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS,
                        null);
        }
        return false;
    }

    /**
     * Builds the message from the restriction's count and period, read as minutes. A period of 60
     * uses the singular hour string; 120 becomes "2" plus the hours string; 90 becomes "90" plus
     * the minutes string.
     */
    private void showSlowDownMenu() {
        if (AppPreferences.getInstance() != null)
            if (AppPreferences.getInstance().fetchRestriction(activity) != null)
                if (AppPreferences.getInstance().fetchRestriction(activity).getPeriod() % 60 == 0) {
                    if (AppPreferences.getInstance().fetchRestriction(activity).getPeriod() / 60 == 1)
                        getAdjustmentActivity().txSlowDown.setText(
                                String.format(activity.getResources().getString(R.string.slow_down),
                                        AppPreferences.getInstance().fetchRestriction(activity).getCount(),
                                        activity.getResources().getString(R.string.hour))
                        );
                    else
                        getAdjustmentActivity().txSlowDown.setText(
                                String.format(activity.getResources().getString(R.string.slow_down),
                                        AppPreferences.getInstance().fetchRestriction(activity).getCount(),
                                        AppPreferences.getInstance().fetchRestriction(activity).getPeriod() / 60 + activity.getResources().getString(R.string.hours))
                        );
                } else
                    getAdjustmentActivity().txSlowDown.setText(
                            String.format(activity.getResources().getString(R.string.slow_down),
                                    AppPreferences.getInstance().fetchRestriction(activity).getCount(),
                                    AppPreferences.getInstance().fetchRestriction(activity).getPeriod() + activity.getResources().getString(R.string.minutes))
                    );

        // The notice is animated in even when no restriction was found, in which case txSlowDown
        // keeps its previous text.
        getAdjustmentActivity().lytSlowDown.startAnimation(getAdjustmentActivity().animShow);
        getAdjustmentActivity().lytSlowDown.setVisibility(View.VISIBLE);

        // The no-argument Handler binds to the calling thread's looper, and hides the notice 3000
        // ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAdjustmentActivity().lytSlowDown.startAnimation(getAdjustmentActivity().animHide);
                getAdjustmentActivity().lytSlowDown.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Any "thumbnail_urls_received" broadcast redraws every thumbnail. Registration is skipped
     * when activity is null, which onDestroy tolerates.
     */
    private void registerReceivers() {
        thumbnailUrlsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                thumbnailsAdapter.notifyDataSetChanged();
            }
        };
        if (activity != null)
            activity.registerReceiver(
                    thumbnailUrlsReceiver, new IntentFilter("thumbnail_urls_received"));
    }
}
