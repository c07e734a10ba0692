/*
 * Runs the home screen of a photo editing app: a three-column grid of imported photos, selection
 * menus for adjusting, saving, sharing, copying or pasting edits and deleting, and an offer banner
 * with a countdown. Photos arrive from the system picker through onActivityResult, or from an
 * intent relayed by the application object through initClipDataObserver. handleMultipleUploads and
 * imageUploaderHelper check premium ownership, quota and file size, then hand the URIs to
 * ImageFileManager.importImages and show the upload sheet. Two integer subjects on
 * RenneraApplication report progress: the first drives the progress bar and rotating status texts,
 * and the third counts finished files and closes the sheet when the count reaches
 * numOfSelectedImages. Broadcast receivers rebuild the grid after saves, failed previews and
 * edits. onAttach must set mainActivity before onCreateView runs, because nearly every step reads
 * it.
 */
package com.rennera.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.rennera.R;
import com.rennera.activities.CheckoutActivity;
import com.rennera.activities.EditPhotoActivity;
import com.rennera.activities.MainActivity;
import com.rennera.activities.OfferDetailActivity;
import com.rennera.activities.RenneraApplication;
import com.rennera.adapters.ImageGridAdapter;
import com.rennera.adapters.OfferAdapter;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.challenge.ChallengeActivity;
import com.rennera.iap.DisposeBag;
import com.rennera.iap.IAPCheckoutActivity;
import com.rennera.luts.LutStatusDialog;
import com.rennera.luts.LutThumbnailProcessor;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.GetOffersResponse;
import com.rennera.network.responsemodels.PreviewOrdersResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.network.responsemodels.Special;
import com.rennera.onboarding.OnboardingActivity;
import com.rennera.premium.PremiumAfterOnboardingDialog;
import com.rennera.premium.PremiumAfterOnboardingDialog2;
import com.rennera.premium.PremiumDialog;
import com.rennera.premium.PremiumStyle;
import com.rennera.refactor.AdjustmentActivity;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.PremiumDialogRouter;
import com.rennera.refactor.PresetProcessor;
import com.rennera.refactor.pipeline.ProcessingPipeline;
import com.rennera.refactor.pipeline.ProcessingTask;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppUtils;
import com.rennera.utils.FeatureFlags;
import com.rennera.utils.ImageFileManager;
import com.rennera.utils.Logger;
import com.rennera.utils.PageType;
import com.rennera.utils.PresetDataManager;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.RateDialog;
import com.rennera.utils.ThumbnailStatus;
import com.rennera.utils.callbacks.ActionMenuListener;
import com.rennera.utils.callbacks.OnEmptyDataListener;
import com.rennera.utils.callbacks.OnOfferTappedListener;
import com.rennera.utils.callbacks.OnRetryListener;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaLightTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

import io.reactivex.Observer;
import io.reactivex.Observable;
import io.sentry.Sentry;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter and file-manager callbacks, so ImageGridAdapter can report selection
 * counts (showActionMenu), an emptied grid (emptyDataSource) and retries, and ImageFileManager can
 * report a finished import (onReady).
 */
public class HomeFragment extends Fragment implements OnEmptyDataListener, OnOfferTappedListener, OnRetryListener, ActionMenuListener, ImageFileManager.OnReadyListener {

    /**
     * Request code passed to startActivityForResult in openGallery; onActivityResult handles only
     * results that carry this code.
     */
    private static final int SELECT_IMAGE = 1;
    public BottomSheetDialog bottomSheetDialog;
    public BottomSheetDialog exportBottomSheetDialog;
    public ProgressBar horizontalProgress;
    public CustomProximaRegularTextview txStatus;
    public View imageStatusesDialog;
    public View exportMenuLoc;

    /**
     * Static relay that onboarding can push into without a fragment reference;
     * showOnboardingActivity replaces it with a fresh relay and, when it emits true, clicks the
     * add-photo button so the gallery opens.
     */
    public static com.jakewharton.rxrelay2.BehaviorRelay<Boolean> openLibrary = com.jakewharton.rxrelay2.BehaviorRelay.create();
    /**
     * Stays null until showRenneraPremiumPopupWhenNeeded creates it. Each pair carries a popup
     * value and a style, and a nonzero value shows the matching premium dialog to users who own
     * nothing.
     */
    public static com.jakewharton.rxrelay2.BehaviorRelay<Pair<Integer, PremiumStyle>> openPaymentScreen = null;
    /**
     * Set to true by openGallery and by onActivityResult; nothing in this class sets it back to
     * false.
     */
    public static boolean isGalleryOpened;

    /**
     * IMPORT only adds photos to the grid; EDIT also opens AdjustmentActivity when the
     * save-complete broadcast carries it together with a workspace path.
     */
    public enum PhotoImportType {IMPORT, EDIT}

    private RecyclerView lytList;
    private ImageGridAdapter homeImagesAdapter;
    private FloatingActionButton btnAddPhoto;
    private RelativeLayout lytCollection, lytProfile, lytBottom, lytOffers;
    private View lytCopyEdits;
    private View lytPasteEdits;
    private LinearLayout lytClose, lytMore, lytSave, lytAdjust;
    private RelativeLayout lytBottomMore, lytSelectAll, lytDelete, lytCancel;
    private ImageView imgAdjust;
    private CustomProximaLightTextview txInformative;
    private CustomProximaRegularTextview txAddPhoto;
    private AppBarLayout appBarLayout;
    private View rootView;
    private RecyclerView lytOfferArea;
    private LinearLayoutManager offersLayout;
    private OfferAdapter offersAdapter;
    private GetOffersResponse offers;
    private RelativeLayout lytOpen, lytRemaining;
    private CustomProximaBlackTextview txRemainingTime;
    private MainActivity mainActivity;
    /**
     * Scratch holder reused while matching product details to each offer in addLayout; it keeps
     * the last match.
     */
    private com.anjlab.android.iab.v3.SkuDetails skuOffer;
    /**
     * Drives the offer banner countdown; onDestroy cancels it and then calls onFinish so the
     * banner is hidden.
     */
    private CountDownTimer countDownTimer;
    private List<Special> homeOffers;
    private RelativeLayout lytCancelShare;
    private View shareBottomSheet, lytJoinChallenge;
    private BottomSheetDialog shareBottomSheetDialog;
    private RelativeLayout lytSaveToGallery, lytShareAsStory;
    /**
     * Holds the 500 ms "deleted" message timer from deleteImages, so onDestroy can cancel it and
     * run its reset.
     */
    private CountDownTimer timer;
    private GridLayoutManager gridLayoutManager;
    /**
     * Holds the in-app readiness and product-info subscriptions; onDestroyView disposes it.
     */
    private DisposeBag disposeBag = new DisposeBag();

    private io.reactivex.disposables.Disposable pasteDisposible;

    /**
     * Counts save-complete and failed-preview broadcasts within one import batch. Each increment
     * is pushed to the third integer subject, and the count goes back to 0 once it equals
     * numOfSelectedImages, so the next batch starts from zero.
     */
    private int receivedThumbnails;
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverForImageSave;
    private BroadcastReceiver receiverForEditScreenTasksAreDone;
    private BroadcastReceiver unsuccessfulPreviewsReceiver;
    private BroadcastReceiver receiverForLimitedPhotoAddition;

    /**
     * Subscription to the first integer subject (upload percentages); updateProgressBar replaces
     * it, and refreshProgressBar and onDestroy dispose it.
     */
    private io.reactivex.disposables.Disposable disposable;

    /**
     * Subscription to the application's exported-URI subject made in showExportMenu; disposed in
     * onDestroy.
     */
    private io.reactivex.disposables.Disposable disposableExport;

    /**
     * Subscription to the third integer subject (finished-file count), captured in onSubscribe so
     * a later updateProgressBar call can drop the old one first.
     */
    private io.reactivex.disposables.Disposable countDisposable;

    /**
     * Delay in milliseconds before the next upload status text when the step is 0 or 1 modulo 3.
     */
    private static final int DELAY = 3000;

    /**
     * Longer delay in milliseconds, used when the upload status step is 2 modulo 3.
     */
    private static final int DELAYLONG = 5000;
    /**
     * Highest upload percentage shown so far in the batch, so that a lower report from another
     * file never moves the bar backwards.
     */
    private int oldProgressIncrement;
    /**
     * Number of 100 percent reports in the batch; when it equals numOfSelectedImages, every file
     * counts as uploaded.
     */
    private int uploadCompletedCount;

    /**
     * Workspace paths from ImageFileManager that back the grid; the adapter's selectedPositions
     * are indexes into this list, so it must be reloaded before each grid rebuild.
     */
    private List<String> addedImagesList;
    /**
     * Size of the batch being imported, set after the size filtering. Upload completion, receiver
     * counting and status wording all compare against it.
     */
    private int numOfSelectedImages;

    /**
     * handler posts the switch from upload texts to preset texts, handlerStatus posts each preset
     * text, and handlerUploading posts each upload text. Setting one to null stops its chain,
     * because each changer method checks for null before posting.
     */
    Handler handler, handlerStatus, handlerUploading;

    Runnable runnable, runnableStatus, runnableUploading;

    /**
     * Most recent exported image URI; lytOpen opens it in a viewer and clears it after every tap.
     */
    private Uri galleryUri;
    /**
     * Set when any file in a batch is over the size limit; once the batch completes, the size
     * dialog is shown and the flag is cleared.
     */
    private boolean isMbExceeded;

    private com.master.permissionhelper.PermissionHelper permissionHelper;
    /**
     * Keeps the upload text cycle from starting more than once per batch; it is cleared by
     * refreshProgressBar(true) and by batch completion.
     */
    private boolean isUploadStatusChangerStarted;
    private io.reactivex.disposables.Disposable obtainClipDataObserver;
    private DisposeBag lutDownloadDisposeBag = new DisposeBag();
    private io.reactivex.disposables.Disposable iapReadySubscription;
    /**
     * Static flag, true from onCreateView until the first grid status pass completes or an outside
     * intent's permission is granted. While it is true, photos with no thumbnail status are saved
     * as ERROR.
     */
    static boolean isHomeFragmentJustCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without a parent; the result becomes the fragment's root, and findViews looks
        // up every view in it.
        rootView = inflater.inflate(R.layout.home_fragment, null, false);

        setFabricUser();

        Logger.getInstance().log("STATUS", "FRAG_CREATED");

        // Set before initViews, so that its first setGridLayout marks thumbnail-less photos as
        // failed.
        isHomeFragmentJustCreated = true;
        // Must run before initViews, which reads addedImagesList.size() and builds the grid from
        // the list.
        getAddedImages(mainActivity);
        // View lookups come before initViews, initShareDialog and disableScrollOfAppBar, because
        // all of them dereference these views.
        findViews();
        initViews();
        // Creates the upload sheet and its progress views before the receivers are registered,
        // since the receivers write to txStatus.
        initModalBottomSheet();
        initExportLocMenu();
        disableScrollOfAppBar();
        // Receivers go after the views and sheets exist, because every one of them changes the
        // grid or menus as soon as a broadcast arrives.
        registerReceivers();
        initClipDataObserver();
        initShareDialog();

        openOnboardingActivityIfNecessary();

        // Starts watching the LUT status 500 ms later on the main thread's handler.
        new Handler().postDelayed(this::obtainLutDownloadStatus, 500);
        // The offer banner is built only after the activity's in-app billing relay emits true. The
        // subscription sits in disposeBag, so onDestroyView ends it.
        disposeBag.add(iapReadySubscription = mainActivity.isInappReady.subscribe(ready -> {
            if (ready) {
                addLayout();
            }
        }));

        return rootView;
    }

    /**
     * Attaches the stored email to crash reports; any exception is swallowed, so a missing email
     * never stops the view from being created.
     */
    private void setFabricUser() {
        try {
            Crashlytics.setUserEmail(AppPreferences.getInstance().getEmailAddress(mainActivity));
        } catch (Exception e) {
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the in-app readiness and product-info subscriptions, so no callback touches views
        // of a destroyed hierarchy.
        disposeBag.dispose();
        if (lutDownloadDisposeBag != null) {
            // Ends the LUT status subscription made by obtainLutDownloadStatus.
            lutDownloadDisposeBag.dispose();
        }
    }

    private void obtainLutDownloadStatus() {
        // Subscribes to MainActivity's static LUT relay; each true value adds another
        // LutStatusDialog.
        lutDownloadDisposeBag.add(MainActivity.shouldShowDownloadingLutsScreen.subscribe(shouldShow -> {
            if (shouldShow) {
                Logger.getInstance().log("LUT_FILES_SHOULD_SHOW", "TRUE");
                showLutDownloadingScreen();
            }
        }));
    }

    /**
     * Adds the LUT progress dialog as a fragment tagged with this class name.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state, instead of throwing.
     */
    private void showLutDownloadingScreen() {
        FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
        LutStatusDialog lutStatusDialog = new LutStatusDialog();
        fragmentTransaction.add(lutStatusDialog, getClass().getName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void openOnboardingActivityIfNecessary() {
        // Onboarding runs when the primary flag is set and the onboarding feature value is 1, or
        // whenever sync is enabled. Thanks to short-circuiting, isOnboardingFeatureEnabled is read
        // only when the primary flag is true.
        if ((AppPreferences.getInstance().isPrimaryFlag() && isOnboardingFeatureEnabled()) || FeatureFlags.isSyncEnabled()) {
            // The flag is cleared before onboarding starts, so the next creation of this view
            // takes the else branch.
            AppPreferences.getInstance().setPrimaryFlag(false);
            // Onboarding opens 300 ms later; the payment relay is created right away so onboarding
            // finds it ready.
            new Handler().postDelayed(this::showOnboardingActivity, 300);
            showRenneraPremiumPopupWhenNeeded();
        } else if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(mainActivity) != null && AppPreferences.getInstance().fetchPremium(mainActivity).getOwn() == 0) {
            showPaymentAfterOBIfForced();
        }
    }

    /**
     * Picks the first nonzero value among paymentAfterOB (style A), styleB and styleC, and shows a
     * dialog only for the values 2, 4, 8, 10, 13 or 14. For example, paymentAfterOB 0 and styleB 8
     * give test 8 with STYLE_B, so PremiumAfterOnboardingDialog2 opens with popUpValue 8. If all
     * three are 0, test stays 0 and nothing is shown.
     */
    private void showPaymentAfterOBIfForced() {
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
            int test = 0;
            PremiumStyle style = PremiumStyle.NONE;
            if (AppPreferences.getInstance().getFeatures().getFeatures().getPaymentAfterOB() != 0) {
                test = AppPreferences.getInstance().getFeatures().getFeatures().getPaymentAfterOB();
                style = PremiumStyle.STYLE_A;
            } else if (AppPreferences.getInstance().getFeatures().getFeatures().getStyleB() != 0) {
                test = AppPreferences.getInstance().getFeatures().getFeatures().getStyleB();
                style = PremiumStyle.STYLE_B;
            } else if (AppPreferences.getInstance().getFeatures().getFeatures().getStyleC() != 0) {
                test = AppPreferences.getInstance().getFeatures().getFeatures().getStyleC();
                style = PremiumStyle.STYLE_C;
            }
            if (test == 2 || test == 4 || test == 8 || test == 10 || test == 13 || test == 14) {
                showPaymentAfterOB(test, style);
            }
        }
    }

    private boolean isOnboardingFeatureEnabled() {
        // Reads the features object with no null checks, so preferences must already hold loaded
        // features when this runs.
        return AppPreferences.getInstance().getFeatures().getFeatures().getOb() == 1;
    }

    @SuppressLint("CheckResult")
    private void showOnboardingActivity() {
        // A new relay is made so that a true left over from an earlier onboarding, which a
        // BehaviorRelay would replay to a new subscriber, does not open the gallery again.
        openLibrary = com.jakewharton.rxrelay2.BehaviorRelay.create();
        Intent onboardingIntent = new Intent(getContext(), OnboardingActivity.class);
        startActivity(onboardingIntent);
        // delay moves the emission off the main thread, so the button click is posted back with
        // runOnUiThread; clicking it goes through the add-photo rules in initViews.
        openLibrary.delay(300, TimeUnit.MILLISECONDS).subscribe(library -> {
            if (library) {
                mainActivity.runOnUiThread(() -> btnAddPhoto.performClick());
            }
        });
    }

    @SuppressLint("CheckResult")
    private void showRenneraPremiumPopupWhenNeeded() {
        // Each run replaces the static relay, so only the subscriber attached here receives later
        // popup requests.
        openPaymentScreen = com.jakewharton.rxrelay2.BehaviorRelay.create();
        openPaymentScreen.subscribe(pair -> {
            // A popup value of 0 means no popup; the owner check runs again at emission time
            // because ownership may have changed since subscribing.
            if (pair.first != 0) {
                if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(mainActivity) != null && AppPreferences.getInstance().fetchPremium(mainActivity).getOwn() == 0) {
                    showPaymentAfterOB(pair.first, pair.second);
                }
            }
        });
    }

    /**
     * Shows the premium dialog for the given style, tagged with this class name. popUpValue goes
     * into the arguments only when a style is set, and NONE matches no branch, so it shows
     * nothing.
     */
    public void showPaymentAfterOB(Integer popUpValue, PremiumStyle style) {
        FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        if (style != PremiumStyle.NONE) {
            bundle.putInt("popUpValue", popUpValue);
        }
        if (style == PremiumStyle.STYLE_A) {
            PremiumAfterOnboardingDialog afterOnboardingDialog = new PremiumAfterOnboardingDialog();
            afterOnboardingDialog.setArguments(bundle);
            fragmentTransaction.add(afterOnboardingDialog, getClass().getName());
            fragmentTransaction.commitAllowingStateLoss();
        } else if (style == PremiumStyle.STYLE_B) {
            PremiumAfterOnboardingDialog2 afterOnboardingDialog2 = new PremiumAfterOnboardingDialog2();
            afterOnboardingDialog2.setArguments(bundle);
            fragmentTransaction.add(afterOnboardingDialog2, getClass().getName());
            fragmentTransaction.commitAllowingStateLoss();
        } else if (style == PremiumStyle.STYLE_C) {
            PremiumDialog premiumDialog = new PremiumDialog();
            premiumDialog.setArguments(bundle);
            fragmentTransaction.add(premiumDialog, getClass().getName());
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Builds the single-photo share sheet. Touching outside does not close it, so each of its
     * buttons decides how the grid is reset.
     */
    private void initShareDialog() {
        shareBottomSheet = LayoutInflater.from(mainActivity).inflate(R.layout.share_instagram, null);
        shareBottomSheetDialog = new BottomSheetDialog(mainActivity);
        shareBottomSheetDialog.setContentView(shareBottomSheet);
        shareBottomSheetDialog.setCanceledOnTouchOutside(false);

        lytSaveToGallery = shareBottomSheet.findViewById(R.id.lytSaveToGallery);
        lytShareAsStory = shareBottomSheet.findViewById(R.id.lytShareAsStory);
        lytCancelShare = shareBottomSheet.findViewById(R.id.lytCancelShare);
        lytJoinChallenge = shareBottomSheet.findViewById(R.id.lytJoinChallenge);

        lytSaveToGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareBottomSheetDialog.dismiss();
                // Saving to the gallery goes through the adapter's export of the current
                // selection.
                homeImagesAdapter.exportSelected();
            }
        });

        lytShareAsStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareBottomSheetDialog.dismiss();
                // The loading dialog is shown before the story share starts; instagramShareHelper
                // itself never dismisses it.
                ProgressDialogManager.getInstance().showLoadingDialog(mainActivity);
                instagramShareHelper();
            }
        });

        lytCancelShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling hides both menus, clears the count label and rebuilds the grid
                // without selection.
                shareBottomSheetDialog.dismiss();
                showBottomMoreMenu(false);
                showActionButtonsMenu(false);
                txInformative.setText("");
                setGridLayout(false);
            }
        });

        lytJoinChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Loads the first selected photo's edits into EditSession before ChallengeActivity
                // starts. The selection has to be read here, while the adapter still holds it,
                // because setGridLayout below replaces the adapter.
                getAdjustmentData(mainActivity, addedImagesList.get(homeImagesAdapter.selectedPositions.get(0)));

                shareBottomSheetDialog.dismiss();

                Intent intent = new Intent(mainActivity, ChallengeActivity.class);
                startActivity(intent);

                showBottomMoreMenu(false);
                showActionButtonsMenu(false);
                setGridLayout(false);
                txInformative.setText("");
            }
        });

        shareBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Checked on every show, so the join-challenge row follows the current
                // preferences. It is visible only when feature sc equals 1 and at least one active
                // challenge is stored; any missing piece hides it.
                if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures().getSc() == 1) {
                    if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getActiveChallenges() != null) {
                        if (AppPreferences.getInstance().getActiveChallenges().getChallenges().size() > 0) {
                            lytJoinChallenge.setVisibility(View.VISIBLE);
                        } else {
                            lytJoinChallenge.setVisibility(View.GONE);
                        }
                    } else {
                        lytJoinChallenge.setVisibility(View.GONE);
                    }
                } else {
                    lytJoinChallenge.setVisibility(View.GONE);
                }
            }
        });

        // Copy and paste listeners are attached here because both rows live in the root layout
        // found by findViews, not in the share sheet.
        lytCopyEdits.setOnClickListener(view -> copySelectedImageEdits());
        lytPasteEdits.setOnClickListener(view -> pasteEditsToSelectedImages());
    }

    private void pasteEditsToSelectedImages() {
        showPastingDialog();
        // Keeps selected paths other than the path whose edits were copied. For example, selecting
        // four photos that include the copied source leaves three targets. The list is built
        // before lytCancel is clicked, because that click rebuilds the adapter through
        // setGridLayout and loses the selection.
        List<String> pastePaths = com.annimon.stream.Stream.of(addedImagesList)
                .filter((com.annimon.stream.function.Predicate<String>) s -> homeImagesAdapter.selectedPositions.contains(addedImagesList.indexOf(s)))
                .filter((com.annimon.stream.function.Predicate<String>) s -> !s.equals(ProcessingPipeline.getInstance().getPath()))
                .collect(com.annimon.stream.Collectors.toList());
        lytCancel.performClick();
        // Applies the copied task to every target on an IO thread and handles the result on the
        // main thread.
        pasteDisposible = ProcessingPipeline.getInstance()
                .processAll(mainActivity, pastePaths)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(track -> {
                    // The broadcast reaches receiverForEditScreenTasksAreDone, which reloads the
                    // paths, rebuilds the grid and refetches preview orders.
                    Intent intent = new Intent("edit_screen_tasks_are_done");
                    mainActivity.sendBroadcast(intent);
                    hidePastingDialog();
                    // Reports the paste with the filters currently in EditSession and the number
                    // of target paths.
                    AnalyticsManager.getInstance().trackEditsPasted(
                            mainActivity,
                            EditSession.getInstance().getPreviewItem(),
                            EditSession.getInstance().getProcessor().getFilters(),
                            pastePaths.size());
                });
    }

    private void hidePastingDialog() {
        ProgressDialogManager.getInstance().dismissProgressDialog();
    }

    private void showPastingDialog() {
        ProgressDialogManager.getInstance().showPastingDialog(mainActivity);
    }

    private void copySelectedImageEdits() {

        // The source path is read before cancelling, because cancelling swaps in a new adapter
        // whose selection no longer points at this photo.
        String sourcePath = addedImagesList.get(homeImagesAdapter.selectedPositions.get(0));
        lytCancel.performClick();
        // Stores the copied edits as the pipeline task; showBottomMoreMenu shows the paste row
        // only while a task exists and its file is still on disk.
        ProcessingPipeline.getInstance().setTask(new ProcessingTask(
                mainActivity.getApplicationContext(),
                sourcePath));

        showSomethingToShowEditsCoppied();

        // Loads the source photo's edits into EditSession so the analytics call below can report
        // its preview item and filters.
        getAdjustmentData(mainActivity, sourcePath);

        AnalyticsManager.getInstance().trackEditsCopied(
                mainActivity,
                EditSession.getInstance().getPreviewItem(),
                EditSession.getInstance().getProcessor().getFilters());
    }

    private void showSomethingToShowEditsCoppied() {
        Toast.makeText(mainActivity, getResources().getString(R.string.edits_coppied), Toast.LENGTH_SHORT).show();
    }

    private void instagramShareHelper() {
        // Nothing happens without a selection; only the first selected photo is shared.
        if (homeImagesAdapter.selectedPositions != null && homeImagesAdapter.selectedPositions.size() > 0) {

            String workSpacePath = addedImagesList.get(homeImagesAdapter.selectedPositions.get(0));

            String fromPreset = "";
            txInformative.setText("");
            // Reads the stored adjustments and preset info of the workspace; presetInfo must be
            // non-null because containsKey is called on it directly.
            PresetDataManager.getInstance().readAdjustments(workSpacePath);
            Map<String, Object> presetInfo = PresetDataManager.getInstance().readPresetInfo(workSpacePath);
            String fileName = ImageFileManager.getInstance().getOriginalPath(workSpacePath);

            if (presetInfo.containsKey("presetPlan")) {
                if (presetInfo.get("presetPlan") != null) {
                    fromPreset = String.valueOf(presetInfo.get("presetPlan"));
                }
            }

            // Puts the final image's edits into EditSession, so the export log below records them.
            getAdjustmentData(mainActivity, ImageFileManager.getInstance().getFinalPath(workSpacePath));

            AnalyticsManager.getInstance().logExport(
                    mainActivity,
                    EditSession.getInstance().getPreviewItem(),
                    new File(fileName).getName(),
                    EditSession.getInstance().getProcessor().getFilters(),
                    "Normal",
                    "Story");

            // Shares the original file's share URI as a story, then rebuilds the grid to clear the
            // selection.
            AppUtils.getInstance().shareToInstagramStory(mainActivity, ImageFileManager.getInstance().getShareUri(mainActivity, fileName), EditPhotoActivity.ShareType.STORY);
            setGridLayout(false);

        }
    }

    /**
     * Runs the preset processor on the final image of the given path, with the user's premium
     * flag, then resets the EditSession processor and file store. Callers read EditSession right
     * after this call.
     */
    private void getAdjustmentData(Context allowedAccess, String path) {
        PresetProcessor.create().process(
                ImageFileManager.getInstance().getFinalPath(path),
                AppPreferences.getInstance().isPremium(allowedAccess),
                mainActivity);
        EditSession.getInstance().resetProcessor(allowedAccess);
        EditSession.getInstance().initFileStore(allowedAccess);
    }

    /**
     * Builds the sheet shown after an export; unlike the other sheets it can be dismissed by
     * touching outside or pressing back.
     */
    private void initExportLocMenu() {
        exportMenuLoc = LayoutInflater.from(mainActivity).inflate(R.layout.export_image_loc, null);
        exportBottomSheetDialog = new BottomSheetDialog(mainActivity);
        exportBottomSheetDialog.setContentView(exportMenuLoc);
        exportBottomSheetDialog.setCanceledOnTouchOutside(true);
        exportBottomSheetDialog.setCancelable(true);

        lytOpen = exportMenuLoc.findViewById(R.id.lytOpen);
        lytOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer opens only when an export URI is stored. A missing viewer app is
                // reported to Sentry instead of crashing.
                if (galleryUri != null) {

                    AnalyticsManager.getInstance().trackImageOpenedInGallery(mainActivity);
                    exportBottomSheetDialog.dismiss();
                    try {
                        Intent galleryIntent = new Intent();
                        galleryIntent.setAction(Intent.ACTION_VIEW);
                        galleryIntent.setDataAndType(galleryUri, "image/RENNERA/*");
                        mainActivity.startActivity(galleryIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Sentry.capture(e);
                    }
                }
                // Cleared on every tap, so each exported URI can be opened at most once.
                galleryUri = null;
            }
        });

        // Subscribes to exported URIs now that the sheet exists, since the subscriber shows it.
        showExportMenu();
    }

    public void getAddedImages(Context mainActivity) {
        // Replaces the list with the paths stored by ImageFileManager; the parameter shadows the
        // mainActivity field.
        addedImagesList = ImageFileManager.getInstance().getImagePaths(mainActivity);
    }

    /**
     * The upload sheet cannot be cancelled by the user; batch completion in updateProgressBar, or
     * onDestroy, dismisses it.
     */
    private void initModalBottomSheet() {
        imageStatusesDialog = LayoutInflater.from(mainActivity).inflate(R.layout.image_statuses_dialog, null);
        bottomSheetDialog = new BottomSheetDialog(mainActivity);
        bottomSheetDialog.setContentView(imageStatusesDialog);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.setCancelable(false);
        horizontalProgress = imageStatusesDialog.findViewById(R.id.horizontalProgress);
        txStatus = imageStatusesDialog.findViewById(R.id.txStatus);
        // Subscribes to progress right away, so a batch started later has a live subscriber.
        updateProgressBar();
    }

    private void showExportMenu() {

        disposableExport = ((RenneraApplication) mainActivity.getApplicationContext()).getUriSubject()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(uri -> {
                    // A URI is stored only when the sheet was not already showing; a URI that
                    // arrives while it shows is not kept.
                    if (!exportBottomSheetDialog.isShowing()) {
                        exportBottomSheetDialog.show();
                        galleryUri = uri;
                    }

                    // Counts exports up to three and shows the rating dialog on the third. With a
                    // count of 2, it increments to 3 and the dialog opens; at 3 the check fails,
                    // so the dialog appears once.
                    if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getExportedPhoto(mainActivity) < 3) {
                        AppPreferences.getInstance().incrementExportedPhoto(mainActivity);
                        if (AppPreferences.getInstance().getExportedPhoto(mainActivity) == 3) {
                            RateDialog.getInstance().showRateDialog(mainActivity);
                        }
                    }
                });
    }

    private void initClipDataObserver() {
        Logger.getInstance().log("STATUS", "OBSERVER_CALLED");
        // Only subscribes when the application holds an intent callback; without one, outside
        // shares are not handled here.
        if (((RenneraApplication) mainActivity.getApplicationContext()).getIntentCallback() != null) {
            obtainClipDataObserver = ((RenneraApplication) mainActivity.getApplicationContext()).getIntentCallback()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(intent -> {
                        if (intent != null) {
                            // Storage permission is requested for each intent. Multi-item clip
                            // data is imported; a single data URI is imported as EDIT, so the
                            // adjustment screen opens once it is saved.
                            permissionHelper.request(new com.master.permissionhelper.PermissionHelper.PermissionCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    if (intent.getClipData() != null) {
                                        handleMultipleUploads(intent, "Outside", PhotoImportType.IMPORT);
                                    } else if (intent.getData() != null) {
                                        handleMultipleUploads(intent, "Outside", PhotoImportType.EDIT);
                                    }
                                    // Clears the just-created flag once the permission is granted.
                                    isHomeFragmentJustCreated = false;
                                }

                                @Override
                                public void onPermissionDenied() {

                                }

                                @Override
                                public void onPermissionDeniedBySystem() {

                                }

                                @Override
                                public void onIndividualPermissionGranted(String[] neverAskAgain) {

                                }
                            });
                            Logger.getInstance().log("STATUS", "OBSERVER_CAPTURED");
                        }
                    });
        }
    }

    public void updateProgressBar() {
        // Keeps the screen awake while a batch is in progress; the completion path turns this off.
        rootView.setKeepScreenOn(true);

        // Drops the previous progress subscription, so that percentages never reach two
        // subscribers.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = ((RenneraApplication) mainActivity.getApplicationContext())
                .getFirstIntegerSubject()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(percentage -> {
                    // The first percentage of a batch starts the rotating upload texts, worded for
                    // one or for several photos.
                    if (!isUploadStatusChangerStarted) {

                        if (handlerUploading == null) {
                            handlerUploading = new Handler();
                        }
                        if (numOfSelectedImages > 1) {
                            horizontalProgress.setVisibility(View.VISIBLE);
                            txStatus.setText(String.format(mainActivity.getResources().getString(R.string.uploading_photo_1_multiple), numOfSelectedImages));
                            uploadingStatusChanger(true, 0);
                        } else {
                            horizontalProgress.setVisibility(View.VISIBLE);
                            txStatus.setText(mainActivity.getResources().getString(R.string.uploading_photo_1_single));
                            uploadingStatusChanger(false, 0);
                        }
                    }
                    isUploadStatusChangerStarted = true;

                    // Only raises the bar. For example, if one file reports 60 and another then
                    // reports 30, the bar stays at 60.
                    if (percentage > oldProgressIncrement) {
                        horizontalProgress.setProgress(percentage);
                        oldProgressIncrement = percentage;
                    }

                    // Each emission of 100 counts as one finished file; when the count reaches the
                    // batch size, the counters reset and the bar turns indeterminate, thicker and
                    // black.
                    if (percentage == 100) {
                        uploadCompletedCount++;
                        if (uploadCompletedCount == numOfSelectedImages) {
                            uploadCompletedCount = 0;
                            oldProgressIncrement = 0;
                            horizontalProgress.setIndeterminate(true);
                            horizontalProgress.setScaleY(2f);
                            horizontalProgress.getIndeterminateDrawable()
                                    .setColorFilter(getResources().getColor(R.color.colorBlack),
                                            PorterDuff.Mode.SRC_IN);

                            if (handler == null) {
                                handler = new Handler();
                            }
                            // Stops the upload text chain: removing the pending runnable and
                            // nulling the handler makes uploadingStatusChanger post nothing more.
                            if (handlerUploading != null) {
                                handlerUploading.removeCallbacks(runnableUploading);
                                handlerUploading = null;
                            }
                            // Only the first completion schedules the preset texts; the first one
                            // shows 6 seconds later and then runs through
                            // processingPresetsStatusChanger.
                            if (runnable == null) {
                                txStatus.setText(mainActivity.getResources().getString(R.string.applying_presets_1));
                                runnable = new Runnable() {
                                    public void run() {
                                        if (handlerStatus == null) {
                                            handlerStatus = new Handler();

                                        }
                                        processingPresetsStatusChanger(0);
                                    }
                                };
                                handler.postDelayed(runnable, 6000L);
                            }
                        }
                    }

                });

        // Drops the previous finished-count subscription before subscribing again.
        if (countDisposable != null && !countDisposable.isDisposed()) {
            countDisposable.dispose();
        }
        ((RenneraApplication) mainActivity.getApplicationContext())
                .getThirdIntegerSubject()
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object value) {
                        // The raw Observer receives Objects, so each value is cast to Integer
                        // before it is compared with the batch size.
                        onCount((Integer) value);
                    }

                    public void onCount(Integer value) {
                        // This onComplete is the observer's own method, called directly when the
                        // count equals the batch size; the stream itself keeps running.
                        if (value == numOfSelectedImages) {
                            onComplete();
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.getInstance().log("PERCENTAGE", "COMPLETED");

                        // Closes the upload sheet and resets the bar without resubscribing; the
                        // next import calls refreshProgressBar(true), which subscribes again.
                        bottomSheetDialog.dismiss();
                        txStatus.setText("");
                        horizontalProgress.setIndeterminate(false);
                        refreshProgressBar(false);
                        rootView.setKeepScreenOn(false);
                        isUploadStatusChangerStarted = false;
                        // If any file was skipped for size, the batch size message shows after the
                        // sheet closes.
                        if (isMbExceeded) {
                            showMbExceededDialog(true);
                            isMbExceeded = false;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Keeps the disposable so the next updateProgressBar or onDestroy can end
                        // this subscription.
                        countDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    // Cycles the upload status text while uploads are running.
    private void uploadingStatusChanger(boolean multiple, int i) {

        // The step lives in a one-element array so that the runnable can change it. Each run adds
        // one, shows text 2 at step 1 mod 3, text 3 at step 2 mod 3 and text 1 at step 0 mod 3,
        // then schedules itself again. For i=0 the next run comes after 3 s (step 1), then after 3
        // s (step 2), then after 5 s (step 3, text 1). The chain stops when handlerUploading is
        // null.
        if (handlerUploading != null) {
            final int[] temp = {i};
            runnableUploading = new Runnable() {
                public void run() {
                    temp[0] = temp[0] + 1;
                    if (temp[0] % 3 == 0) {
                        if (multiple) {
                            txStatus.setText(String.format(mainActivity.getResources().getString(R.string.uploading_photo_1_multiple), numOfSelectedImages));
                        } else {
                            txStatus.setText(mainActivity.getResources().getString(R.string.uploading_photo_1_single));
                        }

                        uploadingStatusChanger(multiple, temp[0]);

                    } else if (temp[0] % 3 == 1) {
                        txStatus.setText(String.format(mainActivity.getResources().getString(R.string.uploading_photo_2), getEmojiByUnicode(0x23f3)));
                        uploadingStatusChanger(multiple, temp[0]);
                    } else {
                        txStatus.setText(String.format(mainActivity.getResources().getString(R.string.uploading_photo_3), getEmojiByUnicode(0x1f52a)));
                        uploadingStatusChanger(multiple, temp[0]);
                    }
                }
            };

            // The delay depends on the step passed in: 0 or 1 mod 3 waits DELAY, 2 mod 3 waits
            // DELAYLONG. The first two branches are the same.
            if (temp[0] % 3 == 0) {
                handlerUploading.postDelayed(runnableUploading, DELAY);
            } else if (temp[0] % 3 == 1) {
                handlerUploading.postDelayed(runnableUploading, DELAY);
            } else {
                handlerUploading.postDelayed(runnableUploading, DELAYLONG);
            }
        }
    }

    public String getEmojiByUnicode(int unicode) {
        // Converts a code point to a string; Character.toChars yields a surrogate pair for code
        // points above 0xFFFF and throws for invalid ones. A value of 0 gives an empty string.
        if (unicode != 0) {
            return new String(Character.toChars(unicode));
        } else return "";
    }

    public void showMbExceededDialog(boolean batch) {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(mainActivity, R.style.alertDialog);
        // Batch imports get the plural size message, single picks the singular one.
        if (batch) {
            alertDialog.setMessage(mainActivity.getResources().getString(R.string.mb_limit_exceeded));
        } else {
            alertDialog.setMessage(mainActivity.getResources().getString(R.string.mb_limit_exceeded_single));
        }
        alertDialog.setCancelable(true).setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });

        android.support.v7.app.AlertDialog alert = alertDialog.create();
        alert.show();
    }

    // Cycles the preset processing status text every few seconds.
    final void processingPresetsStatusChanger(int i) {

        // Each run adds one to the step on the UI thread. Steps 1 to 7 mod 8 show texts 2 to 8 and
        // reschedule after 6 s, and step 0 mod 8 shows text 9 without rescheduling. Starting from
        // 0, eight runs, about 48 s, reach the final text. refreshProgressBar stops the chain
        // early by nulling handlerStatus.
        if (handlerStatus != null) {
            final int[] temp = {i};
            runnableStatus = new Runnable() {
                public void run() {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            temp[0] = temp[0] + 1;
                            if (temp[0] % 8 == 1) {
                                txStatus.setText(String.format(mainActivity.getResources().getString(R.string.applying_presets_2), getEmojiByUnicode(0x1f310)));
                                processingPresetsStatusChanger(temp[0]);
                            } else if (temp[0] % 8 == 2) {
                                txStatus.setText(String.format(mainActivity.getResources().getString(R.string.applying_presets_3), getEmojiByUnicode(0x1f91e)));
                                processingPresetsStatusChanger(temp[0]);
                            } else if (temp[0] % 8 == 3) {
                                txStatus.setText(String.format(mainActivity.getResources().getString(R.string.applying_presets_4), getEmojiByUnicode(0x2764)));
                                processingPresetsStatusChanger(temp[0]);
                            } else if (temp[0] % 8 == 4) {
                                txStatus.setText(String.format(mainActivity.getResources().getString(R.string.applying_presets_5), getEmojiByUnicode(0x1f525)));
                                processingPresetsStatusChanger(temp[0]);
                            } else if (temp[0] % 8 == 5) {
                                txStatus.setText(String.format(mainActivity.getResources().getString(R.string.applying_presets_6), getEmojiByUnicode(0x1f3ad)));
                                processingPresetsStatusChanger(temp[0]);
                            } else if (temp[0] % 8 == 6) {
                                txStatus.setText(mainActivity.getResources().getString(R.string.applying_presets_7));
                                processingPresetsStatusChanger(temp[0]);
                            } else if (temp[0] % 8 == 7) {
                                txStatus.setText(String.format(mainActivity.getResources().getString(R.string.applying_presets_8), getEmojiByUnicode(0x1f459)));
                                processingPresetsStatusChanger(temp[0]);
                            } else {
                                txStatus.setText(String.format(mainActivity.getResources().getString(R.string.applying_presets_9), getEmojiByUnicode(0x1f926)));
                            }
                        }
                    });
                }
            };
            handlerStatus.postDelayed(runnableStatus, 6000L);
        }
    }

    private void navigateEditScreen(String file_path) {

        Intent intent = new Intent(mainActivity, EditPhotoActivity.class);
        // The editor receives the workspace path, the "Outside" source and the original image URI
        // string of the same workspace.
        String workspacePath = ImageFileManager.getInstance().getWorkspacePath(file_path);
        intent.putExtra("FILE_PATH", workspacePath);
        intent.putExtra("where", "Outside");
        intent.putExtra("ORIGINAL_IMAGE", ImageFileManager.getInstance().getOriginalUri(Uri.parse(workspacePath)).toString());
        mainActivity.startActivity(intent);
    }

    private void adjustImage(String file_path, String where) {
        LutThumbnailProcessor lutThumbnailProcessor = new LutThumbnailProcessor(mainActivity, file_path);
        // Without a LUT directory nothing happens: neither thumbnails nor the adjustment screen.
        if (lutThumbnailProcessor.getLutDirectory().exists()) {
            // Thumbnails are regenerated before AdjustmentActivity starts, with the source and
            // final path passed as extras.
            mapAndGenerateThumbnails(lutThumbnailProcessor, file_path, where);

            Intent intent = new Intent(mainActivity, AdjustmentActivity.class);
            intent.putExtra("where", where);
            intent.putExtra("FINAL_PATH", file_path);
            mainActivity.startActivity(intent);
        }
    }

    private void mapAndGenerateThumbnails(LutThumbnailProcessor lutThumbnailProcessor, String file_path, String where) {

        // When remote thumbnails are present, thumbnail data is written for the original image
        // path with a null value; the old thumbnails are then removed and new ones generated.
        if (lutThumbnailProcessor.checkRemoteThumbnail()) {
            PresetDataManager.getInstance()
                    .writeThumbnailsToData(mainActivity,
                            ImageFileManager.getInstance().getOriginalPath(lutThumbnailProcessor.getSourceUrl()), null);
        }

        lutThumbnailProcessor.cleanUpThumbnails();

        lutThumbnailProcessor.generateThumbnails();
    }

    private void unregisterReceivers() {
        // Unregistering failures are reported to Sentry and do not propagate.
        try {
            if (mainActivity != null) {
                mainActivity.unregisterReceiver(receiver);
                mainActivity.unregisterReceiver(receiverForImageSave);
                mainActivity.unregisterReceiver(receiverForEditScreenTasksAreDone);
                mainActivity.unregisterReceiver(unsuccessfulPreviewsReceiver);
                mainActivity.unregisterReceiver(receiverForLimitedPhotoAddition);
            }
        } catch (Exception e) {
            Sentry.capture(e);
            e.printStackTrace();
        }
    }

    private void registerReceivers() {
        // A view made again registers a new set, so the set registered with the earlier view goes.
        if (receiver != null) {
            unregisterReceivers();
        }
        // Handles a finished save: rebuilds the grid and menus, counts the file toward the batch
        // through the third subject, and clears the status text when the batch is done.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setGridLayout(false);
                showImages();
                showBottomMoreMenu(false);
                showActionButtonsMenu(false);
                txInformative.setText("");
                if (context.getApplicationContext() instanceof RenneraApplication) {
                    RenneraApplication app = (RenneraApplication) context.getApplicationContext();
                    receivedThumbnails = receivedThumbnails + 1;
                    app.getThirdIntegerSubject().onNext(receivedThumbnails);
                    if (receivedThumbnails == numOfSelectedImages) {
                        receivedThumbnails = 0;
                        txStatus.setText("");
                    }
                }

                // Counts imports up to five and shows the rating dialog on the fifth, once, in the
                // same way as the export count.
                if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getImportedPhoto(mainActivity) < 5) {
                    AppPreferences.getInstance().incrementImportedPhoto(mainActivity);

                    if (AppPreferences.getInstance().getImportedPhoto(mainActivity) == 5) {
                        RateDialog.getInstance().showRateDialog(mainActivity);
                    }
                }

                if (intent != null && intent.hasExtra("photoImportType")) {
                    PhotoImportType photoImportType = (PhotoImportType) intent.getSerializableExtra("photoImportType");
                    if (intent.hasExtra("photoImportType")) {
                        String workSpacePath = intent.getStringExtra("workSpacePath");
                        // An EDIT import with a workspace path opens the adjustment screen for
                        // that photo with the "Outside" source.
                        if (photoImportType == PhotoImportType.EDIT && workSpacePath != null) {
                            adjustImage(ImageFileManager.getInstance().getWorkspacePath(workSpacePath), "Outside");
                            showActionButtonsMenu(false);
                            txInformative.setText("");
                        }
                    }
                }
            }
        };
        if (mainActivity != null) {
            mainActivity.registerReceiver(receiver, new IntentFilter("save_files_task_completed"));
        }

        // A failed preview also counts toward the batch, so the upload sheet still closes when
        // some previews fail.
        unsuccessfulPreviewsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setGridLayout(false);
                showImages();
                showBottomMoreMenu(false);
                showActionButtonsMenu(false);
                txInformative.setText("");
                if (context.getApplicationContext() instanceof RenneraApplication) {
                    RenneraApplication app = (RenneraApplication) context.getApplicationContext();
                    receivedThumbnails = receivedThumbnails + 1;
                    app.getThirdIntegerSubject().onNext(receivedThumbnails);
                    if (receivedThumbnails == numOfSelectedImages) {
                        receivedThumbnails = 0;
                        txStatus.setText("");
                    }
                }
                // Reports the error code and description stored in preference extras; the code
                // must be a numeric string for Integer.parseInt.
                if (AppPreferences.getInstance().getExtras() != null) {
                    new RequestManager().onErrorCaptured(mainActivity, Integer.parseInt((String) AppPreferences.getInstance().getExtras().get("code")), (String) AppPreferences.getInstance().getExtras().get("desc"));
                }
            }
        };
        if (mainActivity != null) {
            mainActivity.registerReceiver(unsuccessfulPreviewsReceiver, new IntentFilter("previews_unsuccessful"));
        }

        // After an image save, only the grid and menus are reset.
        receiverForImageSave = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setGridLayout(false);
                showImages();
                showBottomMoreMenu(false);
                showActionButtonsMenu(false);
                txInformative.setText("");
            }
        };
        if (mainActivity != null) {
            mainActivity.registerReceiver(receiverForImageSave, new IntentFilter("image_save_completed"));
        }

        receiverForEditScreenTasksAreDone = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The paths are reloaded before setGridLayout, which builds the adapter from
                // addedImagesList.
                addedImagesList = ImageFileManager.getInstance().getImagePaths(mainActivity);
                setGridLayout(false);
                showImages();
                showBottomMoreMenu(false);
                showActionButtonsMenu(false);
                txInformative.setText("");
                // Preview orders are refreshed after edits are applied.
                getPreviewOrders();
            }
        };
        if (mainActivity != null) {
            mainActivity.registerReceiver(receiverForEditScreenTasksAreDone, new IntentFilter("edit_screen_tasks_are_done"));
        }

        receiverForLimitedPhotoAddition = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When the limited-addition prompt is dismissed, the gallery opens again for a
                // single pick.
                openGallery(false);
            }
        };
        if (mainActivity != null) {
            mainActivity.registerReceiver(receiverForLimitedPhotoAddition, new IntentFilter("limited_photo_addition_dismissed"));
        }
    }

    private void getPreviewOrders() {
        RequestManager requestManager = new RequestManager();
        requestManager.getPreviewOrders(mainActivity).enqueue(new Callback<RetrofitBaseResponse<PreviewOrdersResponse>>() {
            @Override
            public void onResponse(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Response<RetrofitBaseResponse<PreviewOrdersResponse>> response) {
                // On a successful response with data, the favorite previews, the other previews
                // and the fixed image URL are stored in preferences. A missing body or data, an
                // unsuccessful response or a network failure is only reported to Sentry.
                if (response.isSuccessful()) {
                    if (response != null && response.body() != null && response.body().getData() != null) {

                        Logger.getInstance().log("PREVIEW_ORDERS", "SUCCESS");

                        AppPreferences.getInstance().setPreviews(response.body().getData().getFavorites());
                        AppPreferences.getInstance().setSecondaryPreviews(response.body().getData().getOthers());
                        AppPreferences.getInstance().setPendingString(response.body().getData().getFixedImageUrl());
                    } else {
                        Sentry.capture("Preview Orders - NullBody + " + response.toString());
                    }
                } else {
                    Sentry.capture("Preview Orders - NotSuccessful + " + response.toString());
                }
            }

            @Override
            public void onFailure(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Throwable t) {
                Sentry.capture("Preview Orders - Failure + " + t.getMessage());
            }
        });
    }

    private void disableScrollOfAppBar() {
        // Swaps in a behavior whose drag callback always refuses, so dragging the app bar itself
        // cannot collapse it. The params must be CoordinatorLayout params for the cast to succeed.
        if (appBarLayout.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
            appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });
            layoutParams.setBehavior(appBarLayoutBehaviour);
        }
    }

    private void findViews() {
        btnAddPhoto = rootView.findViewById(R.id.btnAddPhoto);
        txAddPhoto = rootView.findViewById(R.id.txAddPhoto);
        lytList = rootView.findViewById(R.id.lytList);
        lytCollection = rootView.findViewById(R.id.lytCollection);
        lytProfile = rootView.findViewById(R.id.lytProfile);
        lytBottom = rootView.findViewById(R.id.lytBottom);
        lytCopyEdits = rootView.findViewById(R.id.lytCopyEdits);
        lytPasteEdits = rootView.findViewById(R.id.lytPasteEdits);
        lytClose = rootView.findViewById(R.id.lytClose);
        lytAdjust = rootView.findViewById(R.id.lytAdjust);
        lytSave = rootView.findViewById(R.id.lytSave);
        lytMore = rootView.findViewById(R.id.lytMore);
        lytOffers = rootView.findViewById(R.id.lytOffers);
        lytBottomMore = rootView.findViewById(R.id.lytBottomMore);
        lytSelectAll = rootView.findViewById(R.id.lytSelectAll);
        lytDelete = rootView.findViewById(R.id.lytDelete);
        lytCancel = rootView.findViewById(R.id.lytCancel);
        imgAdjust = rootView.findViewById(R.id.imgAdjust);
        txInformative = rootView.findViewById(R.id.txInformative);
        appBarLayout = rootView.findViewById(R.id.appBarLayout);
        lytOfferArea = rootView.findViewById(R.id.lytOfferArea);
        lytRemaining = rootView.findViewById(R.id.lytRemaining);
        txRemainingTime = rootView.findViewById(R.id.txRemainingTime);
    }

    private void initViews() {

        // Storage read and write permissions use request code 100; onRequestPermissionsResult
        // forwards results to this helper.
        permissionHelper = new com.master.permissionhelper.PermissionHelper(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

        btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Owners (getOwn() == 1) always pick several photos; others pick several only once
                // the grid has photos, so a first import is a single pick. Without a premium
                // record the tap does nothing.
                if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(mainActivity) != null) {
                    if (AppPreferences.getInstance().fetchPremium(mainActivity).getOwn() == 1) {
                        openGallery(true);
                    } else {
                        if (addedImagesList.size() > 0) {
                            openGallery(true);
                        } else {
                            openGallery(false);
                        }
                    }
                }
            }
        });

        lytCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves MainActivity's static pager to another page.
                MainActivity.viewPager.setCurrentItem(PageType.COLLECTIONS_PAGE.getValue());
            }
        });

        lytProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.viewPager.setCurrentItem(PageType.SETTINGS_PAGE.getValue());
            }
        });

        lytClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomMoreMenu(false);
                showActionButtonsMenu(false);
                setGridLayout(false);
                txInformative.setText("");
            }
        });

        lytAdjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adjusts only the first selected photo, with the "App" source.
                if (homeImagesAdapter.selectedPositions != null && homeImagesAdapter.selectedPositions.size() > 0) {
                    String file_path = addedImagesList.get(homeImagesAdapter.selectedPositions.get(0));
                    showActionButtonsMenu(false);
                    adjustImage(file_path, "App");
                    txInformative.setText("");
                }
            }
        });

        lytSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than one photo selected, export happens at once; a single photo opens
                // the share sheet instead.
                if (homeImagesAdapter.selectedPositions.size() > 1) {
                    homeImagesAdapter.exportSelected();
                } else {
                    txInformative.setText("");
                    showBottomMoreMenu(false);
                    showActionButtonsMenu(false);
                    shareBottomSheetDialog.show();
                }
            }
        });

        lytMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomMoreMenu(true);
            }
        });

        lytSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select-all rebuilds the grid in multi-select mode; the label uses the adapter's
                // total item count.
                setGridLayout(true);
                txInformative.setText(homeImagesAdapter.getItemCount() + " " + getResources().getString(R.string.selected));
            }
        });

        lytDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWarningForDelete();
            }
        });

        lytCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomMoreMenu(false);
                showActionButtonsMenu(false);
                txInformative.setText("");
                setGridLayout(false);
            }
        });

        txAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(mainActivity) != null) {
                    if (AppPreferences.getInstance().fetchPremium(mainActivity).getOwn() == 1) {
                        openGallery(true);
                    } else {
                        if (addedImagesList.size() > 0) {
                            openGallery(true);
                        } else {
                            openGallery(false);
                        }
                    }
                }
            }
        });
        // An empty list shows the add-photo text instead of the grid.
        if (addedImagesList.size() == 0) {
            showNoImageText();
        } else {
            showImages();
        }

        if (mainActivity != null) {
            setGridLayout(false);
        }
    }

    private void showWarningForDelete() {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(mainActivity, R.style.alertDialog);
        alertDialog.setNegativeButton(mainActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialog.setPositiveButton(mainActivity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteImages();
            }
        });
        alertDialog.setMessage(mainActivity.getResources().getString(R.string.delete_warning_message));
        android.support.v7.app.AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
    }

    private void deleteImages() {
        // deleteSelectedImages reports whether anything was removed. Only then does "deleted" show
        // for 500 ms before the menus and grid reset; the menus hide at once in either case.
        if (homeImagesAdapter.deleteSelectedImages()) {
            txInformative.setText(getResources().getString(R.string.deleted));
            timer = new CountDownTimer(500, 500) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    txInformative.setText("");
                    showBottomMoreMenu(false);
                    showActionButtonsMenu(false);
                    setGridLayout(false);
                }
            };
            timer.start();
        }
        showBottomMoreMenu(false);
        showActionButtonsMenu(false);
    }

    private void showBottomMoreMenu(Boolean more) {
        // true swaps the action bar for the more panel; false hides the more panel. The add button
        // stays hidden both ways.
        if (more) {
            btnAddPhoto.hide();
            lytBottom.setVisibility(View.GONE);
            lytBottomMore.setVisibility(View.VISIBLE);
        } else {
            lytBottomMore.setVisibility(View.GONE);
            btnAddPhoto.hide();
        }

        // Copy appears only for premium users with exactly one photo selected whose folder holds
        // an operations.json file.
        lytCopyEdits.setVisibility(AppPreferences.getInstance().isPremium(mainActivity) &&
                homeImagesAdapter.selectedPositions.size() == 1 && !isSelectionContainsOldImage()
                ? View.VISIBLE
                : View.GONE);

        lytPasteEdits.setVisibility(ProcessingPipeline.getInstance().hasNoTask()
                ? View.GONE
                : View.VISIBLE);

        if (ProcessingPipeline.getInstance().hasNoTask()) {
            lytPasteEdits.setVisibility(View.GONE);
        } else {
            if (ProcessingPipeline.getInstance().getPath() != null && !new File(ProcessingPipeline.getInstance().getPath().replace("file://", "")).exists()) {
                lytPasteEdits.setVisibility(View.GONE);
            } else {
                lytPasteEdits.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isSelectionContainsOldImage() {
        // An empty or missing selection does not count as old.
        if (homeImagesAdapter == null || homeImagesAdapter.selectedPositions == null || homeImagesAdapter.selectedPositions.size() == 0)
            return false;

        // Looks in the parent of the WORKSPACE session file under the first selected photo's
        // folder; the selection is old when no file path there contains operations.json.
        String workSpacePath = addedImagesList.get(homeImagesAdapter.selectedPositions.get(0));
        return !com.annimon.stream.Stream.of(EditSession.SessionFile.WORKSPACE.fileIn(new File(workSpacePath.replace("file://", "")).getParent())
                .getParentFile().listFiles()).anyMatch((com.annimon.stream.function.Predicate<File>) file -> file.getAbsolutePath().contains("operations.json"));
    }

    private void showActionButtonsMenu(Boolean show) {
        if (show) {
            lytBottom.setVisibility(View.VISIBLE);
            btnAddPhoto.hide();
            lytBottomMore.setVisibility(View.GONE);
            // With several photos selected, adjust is greyed out and unclickable, since it works
            // on one photo.
            if (homeImagesAdapter.selectedPositions.size() > 1) {
                disableButtons();
            } else {
                enableButtons();
            }
        } else {
            lytBottom.setVisibility(View.GONE);
            lytBottomMore.setVisibility(View.GONE);
            btnAddPhoto.show();
        }
    }


    @SuppressLint("CheckResult")
    public void setGridLayout(Boolean multipleSelect) {
        List<ThumbnailStatus> thumbStatus = new ArrayList<>();
        List<ThumbnailStatus> shownStatus = new ArrayList<>();
        homeImagesAdapter = new ImageGridAdapter(mainActivity, addedImagesList, HomeFragment.this, this, multipleSelect, shownStatus, this);
        gridLayoutManager = new GridLayoutManager(mainActivity, 3);
        // Nested scrolling is turned off for an empty grid.
        if (addedImagesList.size() == 0) {
            lytList.setNestedScrollingEnabled(false);
        } else {
            lytList.setNestedScrollingEnabled(true);
        }
        lytList.setLayoutManager(gridLayoutManager);
        lytList.setAdapter(homeImagesAdapter);

        // Works out each path's thumbnail status on an IO thread in list order and adds it to
        // shownStatus on the main thread, refreshing the adapter each time. fromIterable keeps the
        // order, so the nth status belongs to the nth path.
        Observable
                .fromIterable(addedImagesList)
                .map(path -> {
                    if (PresetDataManager.getInstance().getThumbnailsStatusFor(path) == ThumbnailStatus.NO_THUMBNAIL.getValue()) {
                        // Just after creation, a photo still without thumbnails is saved and shown
                        // as ERROR; later it stays NO_THUMBNAIL.
                        if (isHomeFragmentJustCreated) {
                            PresetDataManager.getInstance().saveThumbnailsStatus(mainActivity, path, ThumbnailStatus.ERROR.getValue());
                            thumbStatus.add(ThumbnailStatus.ERROR);
                        } else {
                            thumbStatus.add(ThumbnailStatus.NO_THUMBNAIL);
                        }
                    } else if (PresetDataManager.getInstance().getThumbnailsStatusFor(path) == ThumbnailStatus.RECEIVED.getValue()) {
                        // RECEIVED holds only while thumbnails really exist; any other stored
                        // value also becomes ERROR.
                        if (PresetDataManager.getInstance().hasThumbnails(path)) {
                            thumbStatus.add(ThumbnailStatus.RECEIVED);
                        } else {
                            thumbStatus.add(ThumbnailStatus.ERROR);
                        }
                    } else {
                        thumbStatus.add(ThumbnailStatus.ERROR);
                    }
                    return thumbStatus.get(thumbStatus.size() - 1);
                })
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // After the first full pass, later passes keep NO_THUMBNAIL photos as they
                        // are.
                        isHomeFragmentJustCreated = false;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    shownStatus.add(result);
                    homeImagesAdapter.notifyDataSetChanged();
                });
    }

    private void addLayout() {
        // Only the single special offer is used; without stored offers or a special, the banner is
        // hidden.
        if (AppPreferences.getInstance().getOffers() != null) {
            offers = AppPreferences.getInstance().getOffers();
            homeOffers = new ArrayList<>();
            int count = 0;
            if (offers != null && offers.getOffers() != null && offers.getOffers().getSpecial() != null) {
                homeOffers.add(offers.getOffers().getSpecial());
                count = 1;
            }
            if (count == 0) {
                lytOffers.setVisibility(View.GONE);
            } else {
                ArrayList<String> skuIds = new ArrayList<>(com.annimon.stream.Stream.of(homeOffers)
                        .map((com.annimon.stream.function.Function<Special, String>) Special::getActiveSku)
                        .collect(com.annimon.stream.Collectors.toList()));

                // Fetches product details for the offer SKUs and continues on the main thread.
                disposeBag.add(
                        mainActivity.getProductInfos(skuIds)
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(productInfos -> {
                                    // Copies each matching SKU's price text, value and currency
                                    // into its offer, then drops offers without a localized price.
                                    homeOffers = com.annimon.stream.Stream.of(homeOffers).map((com.annimon.stream.function.Function<Special, Special>) special -> {
                                        skuOffer = (com.anjlab.android.iab.v3.SkuDetails) com.annimon.stream.Stream.of(productInfos)
                                                .filter((com.annimon.stream.function.Predicate<com.anjlab.android.iab.v3.SkuDetails>) p -> p.productId.equals(special.getActiveSku()))
                                                .findFirst()
                                                .orElse(null);
                                        if (skuOffer != null) {
                                            special.setLocalPrice(skuOffer.priceText);
                                            special.setPrice(skuOffer.priceValue);
                                            special.setCurrency(skuOffer.currency);
                                        }
                                        return special;
                                    }).filter((com.annimon.stream.function.Predicate<Special>) special -> special.getLocalizedPrice() != null).collect(com.annimon.stream.Collectors.toList());

                                    if (homeOffers.size() > 0) {
                                        offersAdapter = new OfferAdapter(mainActivity, homeOffers, this);
                                        lytOffers.setVisibility(View.VISIBLE);
                                        lytRemaining.setVisibility(View.VISIBLE);
                                        offersLayout = new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
                                        lytOfferArea.setLayoutManager(offersLayout);
                                        lytOfferArea.setAdapter(offersAdapter);

                                        // The countdown runs to the first kept offer's end date.
                                        makeCountDownTimer(txRemainingTime, homeOffers.get(0).getEndDate());

                                    } else {
                                        lytOffers.setVisibility(View.GONE);
                                    }
                                }, error -> {
                                    // On a lookup error the banner is hidden; the error goes to
                                    // Crashlytics only when crash reporting is enabled.
                                    if (FeatureFlags.isCrashReportingEnabled()) {
                                        Crashlytics.logException(error);
                                    }
                                    lytOffers.setVisibility(View.GONE);
                                })
                );
            }
        } else {
            lytOffers.setVisibility(View.GONE);
        }
    }

    /**
     * Both calendars give epoch milliseconds, so the UTC zone does not change the result. Math.abs
     * keeps the duration non-negative, so an end date in the past counts down the time since it.
     * The text updates every second, and onFinish hides the banner.
     */
    public void makeCountDownTimer(CustomProximaBlackTextview txView, long millis) {

        Calendar start1 = Calendar.getInstance();
        start1.setTimeInMillis(millis);

        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        countDownTimer = new CountDownTimer(Math.abs(start1.getTimeInMillis() - start.getTimeInMillis()), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txView.setText(getString(R.string.remaining_time) + " " + getDurationBreakdown(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                lytRemaining.setVisibility(View.GONE);
                lytOffers.setVisibility(View.GONE);
            }
        }.start();
    }

    public String getDurationBreakdown(long duration) {
        // Negative input throws. For 90,061,000 ms the result is "1D 1H 1M 1SEC"; for 65,000 ms it
        // is "1M 5SEC", because zero days and hours are left out while minutes and seconds always
        // appear.
        if (duration < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long days = TimeUnit.MILLISECONDS.toDays(duration);
        long hours = TimeUnit.MILLISECONDS.toHours(duration) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) % 60;

        StringBuilder sb = new StringBuilder(64);


        if (days != 0) {
            sb.append(days);
            sb.append("D ");
        }
        if (hours != 0) {
            sb.append(hours);
            sb.append("H ");
        }
        sb.append(minutes);
        if (minutes > 1) {
            sb.append("M ");
        } else {
            sb.append("M ");
        }
        sb.append(seconds);
        sb.append("SEC");

        return (sb.toString());
    }

    @Override
    public void onOfferTapped(Special offer) {
        if (offer != null) {
            if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                // Feature value f3 sets both quick buy and the test type: 1 and 3 buy at once, 0
                // and 2 open the detail screen, and any other value acts like 0. Missing features
                // also act like 0.
                switch (AppPreferences.getInstance().getFeatures().getFeatures().getF3()) {
                    case 0:
                        navigateToOffer(offer, false, 0);
                        break;
                    case 1:
                        navigateToOffer(offer, true, 1);
                        break;
                    case 2:
                        navigateToOffer(offer, false, 2);
                        break;
                    case 3:
                        navigateToOffer(offer, true, 3);
                        break;
                    default:
                        navigateToOffer(offer, false, 0);
                        break;
                }
            } else {
                navigateToOffer(offer, false, 0);
            }
        }
    }

    private void navigateToOffer(Special offer, boolean shouldBuyQuick, int type) {
        Intent i;
        // Quick buy opens the in-app checkout when isNotStripeUser returns true and
        // CheckoutActivity otherwise, adding the product id and title.
        if (shouldBuyQuick) {
            if (AppPreferences.getInstance().isNotStripeUser(mainActivity)) {
                i = new Intent(mainActivity, IAPCheckoutActivity.class);
            } else {
                i = new Intent(mainActivity, CheckoutActivity.class);
            }
            i.putExtra("shouldBuyQuick", shouldBuyQuick);
            i.putExtra("ProductId", "" + offer.getId());
            i.putExtra("TitleName", offer.getTitle());
        } else {
            i = new Intent(mainActivity, OfferDetailActivity.class);
        }
        // Every path gets the full offer plus its fields; the offer's consumption type list must
        // not be empty, since the first entry is read.
        i.putExtra("testtype", type);
        i.putExtra(AppPreferences.SpecialOffer.key, offer);
        i.putExtra("special_offer", offer);
        i.putExtra("id", offer.getId());
        i.putExtra("title", offer.getTitle());
        i.putExtra("desc", offer.getDescription());
        i.putExtra("discount", offer.getDiscount());
        i.putExtra("startDate", offer.getStartDate());
        i.putExtra("endDate", offer.getEndDate());
        i.putExtra("consumptionType", (String) offer.getConsumptionTypes().get(0));
        i.putExtra("currency", offer.getCurrency());
        i.putExtra("price", offer.getPriceValue());
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume an empty list brings back the add-photo text.
        if (addedImagesList.size() == 0) {
            showNoImageText();
        }
    }

    private void showNoImageText() {
        txAddPhoto.setVisibility(View.VISIBLE);
        lytList.setVisibility(View.INVISIBLE);
    }

    private void enableButtons() {
        // Restores the adjust icon and makes it clickable for a single selection.
        imgAdjust.setImageDrawable(getResources().getDrawable(R.drawable.adjust_icon));
        lytAdjust.setClickable(true);
    }

    private void disableButtons() {
        imgAdjust.setImageDrawable(getResources().getDrawable(R.drawable.adjust_icon_grey));
        lytAdjust.setClickable(false);
    }

    public void showImages() {
        txAddPhoto.setVisibility(View.INVISIBLE);
        lytList.setVisibility(View.VISIBLE);
    }

    public void openGallery(final boolean multiple) {

        // The flag is set before permission is asked, so it stays set even when permission is
        // denied.
        isGalleryOpened = true;

        permissionHelper.request(new com.master.permissionhelper.PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // Opens a chooser for images with ACTION_GET_CONTENT; EXTRA_ALLOW_MULTIPLE follows
                // the argument, and the result returns under SELECT_IMAGE.
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_IMAGE);
            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionDeniedBySystem() {
                // A permanent system denial opens RequiredGalleryPermissionDialog; an ordinary
                // denial does nothing.
                onGalleryNeverAskAgain(mainActivity);
            }

            @Override
            public void onIndividualPermissionGranted(String[] neverAskAgain) {

            }
        });
    }

    private void onGalleryNeverAskAgain(Context context) {
        showNewGalleryPermissionDialog();
    }

    private void showNewGalleryPermissionDialog() {
        RequiredGalleryPermissionDialog permissionDialog = new RequiredGalleryPermissionDialog();
        permissionDialog.show(mainActivity.getSupportFragmentManager(), "REQUIRED_GALLERY_PERMISSION");
    }

    private void showOldGalleryPermissionDialog(Context context) {
        // Builds a warning whose settings button opens this app's details page, where permissions
        // can be granted.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme)
                .setTitle(context.getString(R.string.warning))
                .setMessage(context.getText(R.string.permission_warning))
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(getResources().getDrawable(R.drawable.ic_warning_black_24dp))
                .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mainActivity.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).show();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.colorBlack));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.colorBlack));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is needed for the helper's grant and denial callbacks to fire.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    final void handleMultipleUploads(Intent data, String where, PhotoImportType type) {

        try {
            int count = 0;
            // Counts items from clip data first, falling back to one for a single data URI.
            if ((data.getClipData() != null)) {
                count = data.getClipData().getItemCount();
            } else if (data.getData() != null) {
                count = 1;
            }

            List<Uri> imageUrisPhotoBatch = new ArrayList<>();

            // One photo always goes to imageUploaderHelper. Several photos show the
            // limited-addition prompt to non-owners, and owners may import up to five. For
            // example, an owner choosing seven sees the limit toast, while five are imported.
            if (count == 1) {
                imageUploaderHelper(count, data, imageUrisPhotoBatch, where, type);
            } else if (AppPreferences.getInstance().fetchPremium(mainActivity) != null && AppPreferences.getInstance().fetchPremium(mainActivity).getOwn() != 1) {
                showLimitedPhotoAddition(where);
            } else if (AppPreferences.getInstance().fetchPremium(mainActivity) != null && AppPreferences.getInstance().fetchPremium(mainActivity).getOwn() == 1) {
                if (count <= 5) {
                    imageUploaderHelper(count, data, imageUrisPhotoBatch, where, type);
                } else {
                    Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.limit_exceeded), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any failure in the checks or the import is reported to Sentry and swallowed.
            Sentry.capture(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isGalleryOpened = true;
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {

            if ((data.getClipData() != null || data.getData() != null)) {

                // Multi-item results go through the batch rules with the "App" source and IMPORT
                // type.
                if (data.getClipData() != null) {
                    handleMultipleUploads(data, "App", PhotoImportType.IMPORT);
                } else if (data.getData() != null) {
                    // For a single pick, a non-owner for whom consumeQuota(PHOTO_IMPORT) returns
                    // true gets the referral dialog instead of an import.
                    if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(mainActivity) != null && AppPreferences.getInstance().fetchPremium(mainActivity).getOwn() != 1 && AppPreferences.getInstance().consumeQuota(AppPreferences.LimitType.PHOTO_IMPORT, mainActivity)) {
                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                        ReferralDialog mReferralFragment = new ReferralDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("screenName", "10IMPORT");
                        mReferralFragment.setArguments(bundle);
                        mReferralFragment.show(fragmentManager, "REFERRAL_FRAGMENT");
                    } else {
                        Uri imageUri = data.getData();
                        // A picked file over the size limit shows the single-photo message and is
                        // not imported.
                        if (ImageFileManager.getInstance().isFileSizeAllowed(mainActivity, imageUri)) {
                            List<Uri> imageUriPhotoBatch = new ArrayList<>();
                            imageUriPhotoBatch.add(imageUri);
                            ImageFileManager.getInstance().importImages(
                                    mainActivity,
                                    imageUriPhotoBatch,
                                    this,
                                    "App",
                                    PhotoImportType.IMPORT);

                            // A one-photo batch: the progress state is reset and resubscribed
                            // before the upload sheet shows.
                            numOfSelectedImages = imageUriPhotoBatch.size();
                            refreshProgressBar(true);
                            bottomSheetDialog.show();
                        } else {
                            showMbExceededDialog(false);
                            isMbExceeded = false;
                        }
                    }
                }
            }
        }
    }

    private void imageUploaderHelper(int count, Intent data, List<Uri> imageUrisPhotoBatch, String where, PhotoImportType type) {

        // Same quota rule as a single pick in onActivityResult; when it applies, nothing is
        // imported.
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(mainActivity) != null && AppPreferences.getInstance().fetchPremium(mainActivity).getOwn() != 1 && AppPreferences.getInstance().consumeQuota(AppPreferences.LimitType.PHOTO_IMPORT, mainActivity)) {
            FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
            ReferralDialog mReferralFragment = new ReferralDialog();
            Bundle bundle = new Bundle();
            bundle.putString("screenName", "10IMPORT");
            mReferralFragment.setArguments(bundle);
            mReferralFragment.show(fragmentManager, "REFERRAL_FRAGMENT");
        } else {
            // Gathers the URIs that pass the size check and flags any that do not, so the size
            // message can follow completion.
            for (int i = 0; i < count; i++) {
                Uri imageUri = null;
                if ((data.getClipData() != null)) {
                    imageUri = data.getClipData().getItemAt(i).getUri();
                } else if (data.getData() != null) {
                    imageUri = data.getData();
                }
                if (imageUri != null) {
                    if (ImageFileManager.getInstance().isFileSizeAllowed(mainActivity, imageUri)) {
                        imageUrisPhotoBatch.add(imageUri);
                    } else {
                        isMbExceeded = true;
                    }
                }

            }
            // Imports only the accepted files and sizes the batch to them. For example, three
            // picks with one too large make a batch of two, and the size message appears when it
            // ends. If none pass, the message shows at once.
            if (imageUrisPhotoBatch.size() > 0) {
                ImageFileManager.getInstance().importImages(
                        mainActivity,
                        imageUrisPhotoBatch,
                        this,
                        where,
                        type);

                numOfSelectedImages = imageUrisPhotoBatch.size();
                refreshProgressBar(true);
                bottomSheetDialog.show();

            } else {
                showMbExceededDialog(true);
                isMbExceeded = false;
            }
        }
    }

    private void showLimitedPhotoAddition(String where) {
        // When consumeQuota(MULTIPLE_UPLOAD) returns true the referral dialog shows; otherwise the
        // router shows the premium prompt for adding photos.
        if (AppPreferences.getInstance()
                .consumeQuota(AppPreferences.LimitType.MULTIPLE_UPLOAD, mainActivity)) {
            FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
            ReferralDialog mReferralFragment = new ReferralDialog();
            Bundle bundle = new Bundle();
            bundle.putString("screenName", "MULTIPLEIMPORT");
            mReferralFragment.setArguments(bundle);
            mReferralFragment.show(fragmentManager, "REFERRAL_FRAGMENT");
        } else {
            PremiumDialogRouter.getInstance().showPhotoAdditionPremium(mainActivity, where);
        }
    }

    private void refreshProgressBar(boolean refresh) {
        // disposable is set by initModalBottomSheet during onCreateView and must exist before this
        // runs.
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
        // Cancels the pending switch to preset texts and stops the preset chain by nulling its
        // handler.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        if (handlerStatus != null) {
            handlerStatus.removeCallbacks(runnableStatus);
            handlerStatus = null;
            runnableStatus = null;
        }

        // Hides the bar and returns it to zero progress and normal thickness.
        horizontalProgress.setVisibility(View.GONE);
        horizontalProgress.setProgress(0);
        horizontalProgress.setScaleY(1f);

        // The starting text depends on batch size; a size of 0 leaves the text unchanged.
        if (numOfSelectedImages > 1) {
            txStatus.setText(mainActivity.getResources().getString(R.string.getting_photos));
        } else if (numOfSelectedImages == 1) {
            txStatus.setText(mainActivity.getResources().getString(R.string.getting_your_photo));
        }

        // For a new batch, clears the counters and the start flag, stops the upload text chain and
        // subscribes again through updateProgressBar. Without refresh, the progress subscription
        // stays disposed.
        if (refresh) {

            oldProgressIncrement = 0;
            uploadCompletedCount = 0;
            isUploadStatusChangerStarted = false;

            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            if (handler != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }

            if (handlerStatus != null) {
                handlerStatus.removeCallbacks(runnableStatus);
                handlerStatus = null;
                runnableStatus = null;
            }

            if (handlerUploading != null) {
                handlerUploading.removeCallbacks(runnableUploading);
                handlerUploading = null;
                runnableUploading = null;
            }
            updateProgressBar();
        }
    }

    public static HomeFragment newInstance() {

        return new HomeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other host fails this cast with a ClassCastException.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void showActionMenu(int count, String from) {
        // A positive count shows the action bar with the "n selected" label; zero hides the bar
        // and clears the label.
        if (count > 0) {
            showActionButtonsMenu(true);
        } else {
            showActionButtonsMenu(false);
        }
        if (count != 0) {
            txInformative.setText(count + " " + getResources().getString(R.string.selected));
        } else {
            txInformative.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses both sheets, so neither outlives the fragment.
        bottomSheetDialog.dismiss();
        exportBottomSheetDialog.dismiss();

        // disposable and disposableExport are both set in onCreateView and are expected to be
        // non-null here.
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }

        if (!disposableExport.isDisposed()) {
            disposableExport.dispose();
        }

        if (countDisposable != null && !countDisposable.isDisposed()) {
            countDisposable.dispose();
        }

        if (obtainClipDataObserver != null) {
            if (!obtainClipDataObserver.isDisposed()) {
                obtainClipDataObserver.dispose();
            }
        }

        // Receivers are removed here so no broadcast reaches a destroyed fragment.
        unregisterReceivers();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            // onFinish runs after cancel, so the offer banner is hidden.
            countDownTimer.onFinish();
        }

        if (timer != null) {
            timer.cancel();
            // Also runs the delete timer's reset of the label, menus and grid.
            timer.onFinish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void emptyDataSource() {
        // The adapter reports an emptied grid, and the add-photo text is shown in its place.
        showNoImageText();
    }

    @Override
    public void onReady(String path) {
        // UI work runs on the main thread; the list is reloaded before the grid is rebuilt from
        // it.
        mainActivity.runOnUiThread(() -> {
            addedImagesList = ImageFileManager.getInstance().getImagePaths(mainActivity);
            setGridLayout(false);
            showImages();
        });
    }

    @Override
    public void onRetryTappedListener() {
        // A retry is treated as a one-photo batch: the progress state is reset and the upload
        // sheet shows again.
        numOfSelectedImages = 1;
        refreshProgressBar(true);
        bottomSheetDialog.show();
    }
}
