/*
 * Drives a photo editing screen: it starts an edit session from the "FINAL_PATH" intent extra,
 * shows a live preview in an image processing fragment, and switches a container below it between
 * preset, adjustment, favorites, single operation and intensity panels. Panel changes go through
 * showFragment and hideFragment, and each path that stages them ends with commitTransactions. The
 * tab icons and the top and bottom menus follow whichever panel is current, tracked in
 * lastShownFragment. Saving, gallery export and story sharing all run a tiled export off the main
 * thread and then act on the main thread, with their subscriptions held in disposeBag until
 * onDestroy. Touch gestures on the panel container compare the edited and original image or open
 * the favorites action, and a broadcast receiver closes the screen when the source image is
 * reported missing.
 */
package com.rennera.refactor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;
import com.rennera.R;
import com.rennera.activities.EditPhotoActivity;
import com.rennera.activities.TransitionActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.challenge.ChallengeActivity;
import com.rennera.iap.BaseBillingActivity;
import com.rennera.iap.DisposeBag;
import com.rennera.refactor.adapter.FavoriteAction;
import com.rennera.refactor.adapter.ItemSource;
import com.rennera.refactor.fragment.AdjustmentsFragment;
import com.rennera.refactor.fragment.BaseFragment;
import com.rennera.refactor.fragment.FavoritesFragment;
import com.rennera.refactor.fragment.ImageOperationFragment;
import com.rennera.refactor.fragment.ImageProcessingFragment;
import com.rennera.refactor.fragment.IntensityFragment;
import com.rennera.refactor.fragment.PresetsFragment;
import com.rennera.refactor.processing.FilterOperation;
import com.rennera.refactor.processing.FilterPipeline;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.FeatureFlags;
import com.rennera.utils.ImageFileManager;
import com.rennera.utils.ImageSaver;
import com.rennera.utils.Logger;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.ShareUtils;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.rennera.utils.customviews.CustomProximaSemiBoldTextview;

import io.reactivex.Single;
import io.sentry.Sentry;

import java.io.File;
import java.util.Map;

/**
 * Extends the billing activity so that onIapBillingReady can publish billing readiness through
 * isInappReady.
 */
public class AdjustmentActivity extends BaseBillingActivity {

  /**
   * Authority passed to FileProvider.getUriForFile when sharing; it has to match a provider
   * authority declared for the app, or getUriForFile throws.
   */
  public static final String                       FILE_PROVIDER        = "com.rennera.fileprovider";
  @BindView(R.id.lytSlowDown) public      LinearLayout               lytSlowDown;
  @BindView(R.id.txSlowDown) public      CustomProximaRegularTextview txSlowDown;
  @BindView(R.id.fragmentContainerAdjustment) FrameLayout                            fragmentContainer;
  public    FavoritesFragment                      favoritesFragment;
  /**
   * Starts as false and is set to true in onIapBillingReady; as a BehaviorRelay it replays its
   * latest value, so a subscriber that arrives after billing is ready still sees true.
   */
  public    com.jakewharton.rxrelay2.BehaviorRelay<Boolean> isInappReady  = com.jakewharton.rxrelay2.BehaviorRelay.createDefault(false);
  @BindView(R.id.imgClose) ImageView                      imgClose;
  @BindView(R.id.imgQuickExport) ImageView                      imgQuickExport;
  @BindView(R.id.imgFavorites) ImageView                      imgFavorites;
  @BindView(R.id.imgAdjustments) ImageView                      imgAdjustments;
  @BindView(R.id.imgCheck) ImageView                      imgCheck;
  @BindView(R.id.imgPresets) ImageView                      imgPresets;
  @BindView(R.id.lottieAnimation) LottieAnimationView            lottieAnimation;
  public    View                           favActionView;
  public    BottomSheetDialog              exitSheetDialog;
  /**
   * Created in initFavActionView, so it is null until onCreate has reached that step; as a
   * PublishSubject it hands subscribers only items emitted after they subscribe.
   */
  public    io.reactivex.subjects.PublishSubject<Map<FavoriteAction, String>> thumbnailOrderUpdater;
  @BindView(R.id.lytEditButton) LinearLayout                   lytEditButton;
  @BindView(R.id.viewFull) RelativeLayout                 viewFull;
  @BindView(R.id.lytQuickExport) RelativeLayout                 lytQuickExport;
  public    Animation                      animShow;
  public    Animation                      animHide;
  public    Animation                      fadeIn;
  public    CustomProximaSemiBoldTextview  txFavContainerText;
  public    RelativeLayout                 btnFavAction;
  public    ImageView                      imgFavAction;
  public    RelativeLayout                 lytContainerFavAction;
  public    RelativeLayout                 lytFavActionBar;
  public    RelativeLayout                 lytFavContainer;
  public    RelativeLayout                 lytFavContent;
  public    LottieAnimationView            lytFavLottie;
  @BindView(R.id.lytFavorites) LinearLayout                   lytFavorites;
  @BindView(R.id.lytPresetsButton) LinearLayout                   lytPresetsButton;
  @BindView(R.id.lytBottomMenu) LinearLayout                   lytBottomMenu;
  @BindView(R.id.lytTop) RelativeLayout                 lytTop;
  public    ImageProcessingFragment        processingFragment;
  /**
   * The panel currently in the container, compared by tag to skip redundant switches and hidden
   * before the next panel appears; GestureListener also reads it so the upward fling acts only on
   * the presets tab.
   */
  BaseFragment               lastShownFragment;
  /**
   * Collects the export and save subscriptions so onDestroy can dispose them together.
   */
  private   DisposeBag                     disposeBag           = new DisposeBag();
  private   AdjustmentsFragment            adjustmentsFragment;
  private   PresetsFragment                presetFragment;
  private   GestureDetectorCompat          mDetector;
  private   View.OnTouchListener           touchListener;
  private   View                           shareBottomSheet;
  private   View                           lytCancelShare;
  private   RelativeLayout                 lytCancel;
  private   RelativeLayout                 lytDiscardChanges;
  private   RelativeLayout                 lytSaveAndExit;
  private   me.toptas.fancyshowcase.FancyShowCaseView fancyShowCaseView;
  private   View                           exitBottomSheet;
  private   View                           quickExportBottomSheet;
  private   BottomSheetDialog              quickExportBottomSheetDialog;
  private   BroadcastReceiver              imageNotFoundReceiver;
  private   io.reactivex.disposables.Disposable exportObserver;
  /**
   * Source label read from the "where" extra and passed to each tab-opened analytics call; it
   * stays null when the extra is absent.
   */
  private   String                         where;
  private   BottomSheetDialog              shareBottomSheetDialog;
  private   io.reactivex.disposables.Disposable saveSubscription;
  private   View                           lytSaveToGallery;
  private   View                           lytJoinChallenge;
  private   View                           lytShareAsStory;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // initSession may call finish when the path extra is missing, so the check below stops before
    // any layout or binding happens on a screen that is closing.
    initSession();
    if (isFinishing()) {
      return;
    }
    // The layout must be set before ButterKnife.bind, which looks up the annotated views in it.
    setContentView(R.layout.activity_adjustment);
    // The session's processor and file store are reset before the fragments and views below read
    // from EditSession.
    loadRepository(this);
    ButterKnife.bind(this);
    getIntentVariable();
    // Fragments are set up before initViews, which calls into processingFragment and shows
    // presetFragment.
    initFragments();
    initViews();
    initFavActionView();
    initGestures();
    initShareDialog();
    initExitBottomSheet();
    renderImage();
    // Runs after initViews, which left imgCheck clickable, so the screen opens with the save
    // button grey and disabled and the quick export button hidden until prepareButtonsForEdit
    // runs.
    deactivateSaveButton();
    // Registered last; if onCreate returned early above, imageNotFoundReceiver stays null, which
    // is the case the catch in onDestroy handles.
    registerReceivers();
  }

  /**
   * Hands the image path and the premium flag to PresetProcessor; without a "FINAL_PATH" extra it
   * reports an error and finishes the activity instead.
   */
  private void initSession() {
    final String path = getIntent().getStringExtra("FINAL_PATH");
    if (path == null) {
      final RuntimeException e = new RuntimeException("Final Path is null");
      Sentry.capture(e);
      // Sentry always receives the exception, while Crashlytics gets it only when the crash
      // reporting feature flag is on.
      if (FeatureFlags.isCrashReportingEnabled()) {
        Crashlytics.logException(e);
      }
      finish();
      return;
    }
    PresetProcessor.create().process(path, AppPreferences.getInstance().isPremium(this), this);
  }

  /**
   * Copies the optional "where" extra that serves as the analytics source.
   */
  private void getIntentVariable() {
    if (getIntent() != null && getIntent().hasExtra("where")) {
      where = getIntent().getStringExtra("where");
    }
  }

  private void initFavActionView() {
    final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With viewFull as the root, inflate attaches the favorites action layout to viewFull and
    // returns viewFull itself, so the findViewById lookups below search all of viewFull.
    favActionView = inflater.inflate(R.layout.fav_action, viewFull);
    lytContainerFavAction = favActionView.findViewById(R.id.lytContainerFavAction);
    lytFavActionBar = favActionView.findViewById(R.id.lytBar);
    lytFavContainer = favActionView.findViewById(R.id.lytContainer);
    txFavContainerText = favActionView.findViewById(R.id.txContainerText);
    btnFavAction = favActionView.findViewById(R.id.btnAction);
    imgFavAction = favActionView.findViewById(R.id.imgAction);
    lytFavLottie = favActionView.findViewById(R.id.lytLottie);
    // The lottie view of the favorites action starts hidden.
    lytFavLottie.setVisibility(View.GONE);
    lytFavContent = favActionView.findViewById(R.id.lytContent);
    initAnimation();
    thumbnailOrderUpdater = io.reactivex.subjects.PublishSubject.create();
  }

  private void initAnimation() {
    animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);
    animHide = AnimationUtils.loadAnimation(this, R.anim.view_hide);
    // fadeIn runs alpha from 0, invisible, to 1, opaque, over 1000 ms; animShow and animHide come
    // from animation resources.
    fadeIn = new AlphaAnimation(0, 1);
    fadeIn.setDuration(1000);
  }

  /**
   * Resets the session's filter processor and prepares its file store for this screen.
   */
  private void loadRepository(Context context) {
    EditSession.getInstance().resetProcessor(context);
    EditSession.getInstance().initFileStore(context);
  }

  /**
   * processingFragment is declared in the layout and found by id, while the three tab panels are
   * created here and only added to the container the first time showFragment shows them.
   */
  private void initFragments() {
    processingFragment = (ImageProcessingFragment) obtainFragmentManager().findFragmentById(R.id.fragmentImageProcessing);
    adjustmentsFragment = AdjustmentsFragment.newInstance();
    presetFragment = PresetsFragment.create();
    favoritesFragment = FavoritesFragment.newInstance();
  }

  private void hideTopActions() {
    lytTop.setVisibility(View.GONE);
  }

  private void showTopActions() {
    lytTop.setVisibility(View.VISIBLE);
  }

  private void initViews() {
    // Asks the preview fragment to process the image again before the first panel is shown.
    processingFragment.reprocessImage();
    // Presets is the initial panel; this first showFragment adds it and sets lastShownFragment,
    // which later tab switches hide before showing the next panel.
    showFragment(presetFragment, presetFragment.obtainTag());
    commitTransactions();
    // Tab index 0 is logged for presets and 1 for adjustments, while the favorites tab logs
    // nothing; the name is the file name of the document's source path.
    AnalyticsManager.getInstance().logTabOpened(this, new File(EditSession.getInstance().getDocument().getSourceFileUrl()).getName(), 0, where);
    lytPresetsButton.setOnClickListener(view -> {
      showTabFragment(presetFragment);
      AnalyticsManager.getInstance().logTabOpened(this, new File(EditSession.getInstance().getDocument().getSourceFileUrl()).getName(), 0, where);
    });
    lytEditButton.setOnClickListener(view -> {
      showTabFragment(adjustmentsFragment);
      AnalyticsManager.getInstance().logTabOpened(this, new File(EditSession.getInstance().getDocument().getSourceFileUrl()).getName(), 1, where);
    });
    // Favorites opens only when the stored premium record has getOwn() equal to 1; missing
    // preferences, a missing record or any other value show the favorites premium dialog with
    // source "TAB" instead.
    lytFavorites.setOnClickListener(view -> {
      if (AppPreferences.getInstance() != null && AppPreferences.getInstance()
                                                                .fetchPremium(AdjustmentActivity.this) != null) {
        if (AppPreferences.getInstance().fetchPremium(AdjustmentActivity.this).getOwn() == 1) {
          showTabFragment(favoritesFragment);
        } else {
          PremiumDialogRouter.getInstance().showFavPremium(AdjustmentActivity.this, "TAB");
        }
      } else {
        PremiumDialogRouter.getInstance().showFavPremium(AdjustmentActivity.this, "TAB");
      }
    });
    // Made clickable here, but deactivateSaveButton later in onCreate turns it off again until
    // activateSaveButton runs.
    imgCheck.setClickable(true);
    imgCheck.setOnClickListener(view -> saveAndExit());
    lytQuickExport.setOnClickListener(view -> quickExport());
    // Same choice as onBackPressed: in edit mode the exit sheet offers discard or save, otherwise
    // the screen exits at once.
    imgClose.setOnClickListener(view -> {
      if (EditSession.getInstance().isInEditMode()) {
        showExitDialog(false);
      } else {
        exit();
      }
    });
  }

  /**
   * The referral dialog appears only when a premium record exists, getOwn() is not 1 and
   * consumeQuota returns true; every other case opens the share sheet. Short-circuiting means
   * consumeQuota is called only for records whose getOwn() is not 1, so a record with getOwn()
   * equal to 1, or a null record, goes straight to the share sheet with no quota call.
   */
  private void quickExport() {
    if (AppPreferences.getInstance() != null && AppPreferences.getInstance()
                                                              .fetchPremium(this) != null && AppPreferences
      .getInstance().fetchPremium(this).getOwn() != 1 && AppPreferences.getInstance().consumeQuota(
      AppPreferences.LimitType.PHOTO_EXPORT, this)) {
      PremiumDialogRouter.getInstance().showReferral(this, "5EXPORT");
    } else {
      shareBottomSheetDialog.show();
    }
  }

  /**
   * Writes the current pipeline's result through TiledExporter into the session cache directory;
   * the export runs on an io thread and the file is delivered on the main thread, so subscribers
   * can touch dialogs and views.
   */
  private Single<File> exportObservable() {
    return new TiledExporter(getOperationRepository(), new File(EditSession.getInstance().getCachePath()), this)
      .export()
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * Entry point for the tab buttons: tapping the tab already shown does nothing; otherwise both
   * menus are restored, the current panel is hidden, the new one is shown and the staged changes
   * are committed.
   */
  private void showTabFragment(BaseFragment fragment) {
    if (lastShownFragment != null && lastShownFragment.obtainTag().equals(fragment.obtainTag())) {
      return;
    }
    showBottomMenu();
    hideFragment(lastShownFragment);
    showFragment(fragment, fragment.obtainTag());
    commitTransactions();
  }

  private void showFragment(Fragment fragment, String tag) {
    // Icons and top actions are updated before the same-tag check, so they are correct even when
    // the panel itself does not change.
    prepareActionButtons(fragment);
    if (lastShownFragment != null && lastShownFragment.obtainTag().equals(tag)) {
      return;
    }
    final FragmentTransaction transaction = getFragmentTransaction();
    // The first time a panel appears it is added to the container under its tag; later it is only
    // un-hidden, and its preview list is refreshed because the edit may have changed while it was
    // hidden.
    if (!fragment.isAdded()) {
      transaction.add(R.id.fragmentContainerAdjustment, fragment, tag);
    } else {
      transaction.show(fragment);
      updatePreviewListsWhenTabSwitching(fragment);
    }
    // The cast requires every fragment passed in to be a BaseFragment, otherwise it throws
    // ClassCastException.
    lastShownFragment = (BaseFragment) fragment;
  }

  /**
   * Only favorites and presets refresh when re-shown; presets receive FavoriteAction.TAB_SWITCH
   * with a null second argument.
   */
  private void updatePreviewListsWhenTabSwitching(Fragment fragment) {
    if (fragment instanceof FavoritesFragment) {
      favoritesFragment.refreshLists();
    } else if (fragment instanceof PresetsFragment) {
      presetFragment.updatePresetList(FavoriteAction.TAB_SWITCH, null);
    }
  }

  /**
   * Favorites hides the top actions and lights its own icon; presets lights the presets icon; any
   * other panel, including operation and intensity panels, shows the top actions and lights the
   * adjustments icon.
   */
  private void prepareActionButtons(Fragment fragment) {
    if (fragment instanceof FavoritesFragment) {
      hideTopActions();
      imgFavorites.setImageDrawable(getResources().getDrawable(R.drawable.fav_active_icon));
      imgPresets.setImageDrawable(getResources().getDrawable(R.drawable.preset_inactive_icon));
      imgAdjustments.setImageDrawable(getResources().getDrawable(R.drawable.adjustment_inactive_icon));
    } else if (fragment instanceof PresetsFragment) {
      showTopActions();
      imgFavorites.setImageDrawable(getResources().getDrawable(R.drawable.fav_inactive_icon));
      imgPresets.setImageDrawable(getResources().getDrawable(R.drawable.preset_active_icon));
      imgAdjustments.setImageDrawable(getResources().getDrawable(R.drawable.adjustment_inactive_icon));
    } else {
      showTopActions();
      imgFavorites.setImageDrawable(getResources().getDrawable(R.drawable.fav_inactive_icon));
      imgPresets.setImageDrawable(getResources().getDrawable(R.drawable.preset_inactive_icon));
      imgAdjustments.setImageDrawable(getResources().getDrawable(R.drawable.adjustment_active_icon));
    }
  }

  /**
   * Stages a hide on the transaction from getFragmentTransaction; each caller here, like those of
   * removeFragment, follows it with commitTransactions.
   */
  private void hideFragment(Fragment fragment) {
    getFragmentTransaction().hide(fragment);
  }

  private void removeFragment(Fragment fragment) {
    getFragmentTransaction().remove(fragment);
  }

  private void hideBottomMenu() {
    // The preview is raised before the menu goes, so it fills the space the bottom menu leaves;
    // the top menu is hidden too, leaving an operation or intensity panel alone under the preview.
    // showBottomMenu reverses each step.
    processingFragment.raiseAboveBottomMenu();
    lytBottomMenu.setVisibility(View.GONE);
    hideTopMenu();
  }

  private void hideTopMenu() {
    lytTop.setVisibility(View.GONE);
  }

  private void showTopMenu() {
    lytTop.setVisibility(View.VISIBLE);
  }

  private void showBottomMenu() {
    processingFragment.resetBottomMargin();
    lytBottomMenu.setVisibility(View.VISIBLE);
    showTopMenu();
  }

  /**
   * Returns the session's shared filter pipeline, which both exporters read.
   */
  public FilterPipeline getOperationRepository() {
    return EditSession.getInstance().getProcessor();
  }

  public void onCancelTapped(Fragment fragment) {
    // The cancelled panel is removed, not hidden, so the next open builds a fresh instance;
    // cancelling intensity returns to presets and any other panel returns to adjustments.
    // lastShownFragment still refers to the removed panel until showFragment replaces it.
    removeFragment(fragment);
    if (fragment instanceof IntensityFragment) {
      showFragment(presetFragment, presetFragment.obtainTag());
    } else {
      showFragment(adjustmentsFragment, adjustmentsFragment.obtainTag());
    }
    commitTransactions();
    showBottomMenu();
  }

  public void renderImage() {
    // Starts processing in the preview fragment; the gallery export also calls it after saving.
    processingFragment.startProcessing();
  }

  public void openOperationFragment(FilterOperation operation) {
    // The operation panel is built from the operation's id; the current panel and both menus are
    // hidden so the panel sits alone under the preview.
    final ImageOperationFragment operationFragment = ImageOperationFragment.Companion.getInstance(operation.getId());
    hideFragment(lastShownFragment);
    showFragment(operationFragment, operationFragment.obtainTag());
    hideBottomMenu();
    commitTransactions();
  }

  public void openIntensityFragment(boolean previous) {
    // Does nothing when the session has no preset file; previous is handed to the intensity panel
    // as its from-previous-session flag.
    if (!EditSession.getInstance().hasPresetFile()) {
      return;
    }
    final IntensityFragment isntensityFragment = IntensityFragment.Companion.newInstance();
    isntensityFragment.setFromPreviousSession(previous);
    hideFragment(lastShownFragment);
    showFragment(isntensityFragment, isntensityFragment.obtainTag());
    hideBottomMenu();
    commitTransactions();
  }

  /**
   * Unlike exportObservable it sets no schedulers, leaving them to the caller; the exported file
   * is decoded into a bitmap.
   */
  public Single<Bitmap> exportBitmap() {
    return new TiledExporter(getOperationRepository(), new File(EditSession.getInstance().getCachePath()), this)
      .export()
      .map(file -> BitmapFactory.decodeFile(file.getAbsolutePath()));
  }

  /**
   * The chain exports, then saves the edits, and only after the save result logs analytics and
   * exits; a failure hides the dialog and shows a message. The subscription sits in disposeBag, so
   * it is dropped when onDestroy runs.
   */
  private void saveAndExit() {
    ProgressDialogManager.getInstance().showSavingDialog(AdjustmentActivity.this);
    // subscribeOn applies to the whole upstream chain, so the export and the subscription to
    // saveEdits start on an io thread, while the result and error handlers run on the main thread.
    disposeBag.add(exportBitmap().flatMap((bitmap) -> EditSession
      .getInstance()
      .saveEdits(bitmap)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
      ProgressDialogManager.getInstance().dismissProgressDialog();
      // The save analytics record the selected preset, the source file name and the pipeline's
      // filters as they are at save time.
      AnalyticsManager.getInstance().logSave(AdjustmentActivity.this, EditSession.getInstance()
                                                                 .getDocument()
                                                                 .getSelectedPreset(), new File(EditSession.getInstance()
                                                                                           .getDocument()
                                                                                           .getSourceFileUrl()).getName(), EditSession
                                                                                                              .getInstance()
                                                                                                              .getProcessor()
                                                                                                              .getFilters());
      AdjustmentActivity.this.exit();
    }, error -> showExportError()));
  }

  /**
   * The edited image's cached copy is dropped before finishing, so the library loads the new one.
   * The "edit_screen_tasks_are_done" broadcast is sent so receivers elsewhere learn the edit screen
   * is finished.
   */
  public void exit() {
    ImageFileManager.getInstance().loadImage(this, EditSession.getInstance().getDocument().getResultUri().toString());
    finish();
    sendBroadcast(new Intent("edit_screen_tasks_are_done"));
  }

  private void hideSavingProgress() {
    ProgressDialogManager.getInstance().dismissSavingDialog();
  }

  private void showSavingProgress() {
    ProgressDialogManager.getInstance().showSavingDialog(this);
  }

  private void initGestures() {
    mDetector = new GestureDetectorCompat(this, new GestureListener());
    touchListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Lifting the finger always returns the preview to the processed image, so the original
        // shown by a long press lasts only while the finger stays down; the event still goes to
        // the detector afterward.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          Logger.getInstance().log("TAG", "onActionUp: ");
          showLastImage();
        }
        // The detector's result becomes the listener's result; because onDown returns true, the
        // container consumes the down event and keeps receiving the move and up events that long
        // press, fling and the restore above depend on.
        return mDetector.onTouchEvent(event);
      }
    };

    fragmentContainer.setOnTouchListener(touchListener);
  }

  public void showProgress() {
    processingFragment.showProgress();
  }

  public void hideProgress() {
    processingFragment.hideProgress();
  }

  @Override
  public void onIapBillingReady() {
    // Marks billing as ready for anything observing isInappReady.
    isInappReady.accept(true);
  }

  private void favAction() {
    // The favorites action opens only when the document has a selected preset; with none, the
    // fling does nothing.
    if (EditSession.getInstance().getDocument().getSelectedPreset() != null) {
      FavoritesController.getInstance().showFavAction(AdjustmentActivity.this);
    }
  }

  private void showLastImage() {
    // Switches the preview back to the processed image; showOriginalImage below switches it to the
    // unedited original.
    processingFragment.showProcessingView();
  }

  private void showOriginalImage() {
    processingFragment.showOriginalView();
  }

  public void onIntensityImageCreated(final Bitmap bitmap, Double intensityProgress) {
    // Stores the intensity bitmap as the session workspace and passes intensityProgress unchanged
    // to the pipeline as its strength.
    EditSession.getInstance().updateWorkspace(this, bitmap);
    EditSession.getInstance().getProcessor().setStrength(intensityProgress);
  }

  private void initShareDialog() {
    shareBottomSheet = LayoutInflater.from(this).inflate(R.layout.share_instagram, null);
    shareBottomSheetDialog = new BottomSheetDialog(this);
    shareBottomSheetDialog.setContentView(shareBottomSheet);
    // Touching outside does not close the sheet, so lytCancelShare is the way to leave it without
    // an action.
    shareBottomSheetDialog.setCanceledOnTouchOutside(false);
    lytSaveToGallery = shareBottomSheet.findViewById(R.id.lytSaveToGallery);
    lytShareAsStory = shareBottomSheet.findViewById(R.id.lytShareAsStory);
    lytCancelShare = shareBottomSheet.findViewById(R.id.lytCancelShare);
    lytJoinChallenge = shareBottomSheet.findViewById(R.id.lytJoinChallenge);

    // The join challenge row shows only when the features flag sc is 1 and the active challenge
    // list is non-empty; a null anywhere in the chain, sc other than 1, or an empty list hides it.
    // For example sc equal to 1 with zero challenges gives GONE.
    if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences
      .getInstance()
      .getFeatures()
      .getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures().getSc() == 1) {
      if (AppPreferences.getInstance() != null && AppPreferences.getInstance()
                                                                .getActiveChallenges() != null) {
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

    // Both export rows hide the quick export button, log the export with "Quick" plus their
    // target, close the sheet and show the saving dialog before the export starts; the export's
    // success or error handler dismisses the dialog.
    lytSaveToGallery.setOnClickListener(view -> {
      hideQuickExportButton();
      AnalyticsManager.getInstance().logExport(AdjustmentActivity.this, EditSession.getInstance()
                                                                           .getDocument()
                                                                           .getSelectedPreset(), new File(EditSession.getInstance()
                                                                                                     .getDocument()
                                                                                                     .getSourceFileUrl()).getName(), EditSession
                                                                                                                        .getInstance()
                                                                                                                        .getProcessor()
                                                                                                                        .getFilters(), "Quick", "Gallery");
      shareBottomSheetDialog.dismiss();
      ProgressDialogManager.getInstance().showSavingDialog(AdjustmentActivity.this);
      // A null share type selects the gallery path in saveEditedImage.
      saveEditedImage(null);
    });
    lytShareAsStory.setOnClickListener(view -> {
      hideQuickExportButton();
      AnalyticsManager.getInstance().logExport(AdjustmentActivity.this, EditSession.getInstance()
                                                                           .getDocument()
                                                                           .getSelectedPreset(), new File(EditSession.getInstance()
                                                                                                     .getDocument()
                                                                                                     .getSourceFileUrl()).getName(), EditSession
                                                                                                                        .getInstance()
                                                                                                                        .getProcessor()
                                                                                                                        .getFilters(), "Quick", "Story");
      shareBottomSheetDialog.dismiss();
      ProgressDialogManager.getInstance().showSavingDialog(AdjustmentActivity.this);
      saveEditedImage(EditPhotoActivity.ShareType.STORY);
    });
    lytJoinChallenge.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The challenge row closes the sheet and opens ChallengeActivity without exporting
        // anything.
        shareBottomSheetDialog.dismiss();
        Intent intent = new Intent(AdjustmentActivity.this, ChallengeActivity.class);
        startActivity(intent);
      }
    });
    lytCancelShare.setOnClickListener(view -> shareBottomSheetDialog.dismiss());
  }

  private void saveEditedImage(EditPhotoActivity.ShareType shareType) {
    // null means save to the gallery; any non-null share type goes to the story share.
    if (shareType == null) {
      saveImageToGallery();
    } else {
      shareOnInstagram(shareType);
    }
  }

  /**
   * The exported image is shared through a content URI from FILE_PROVIDER. The progress dialog is
   * hidden on success, and on failure, which also shows a message.
   */
  private void shareOnInstagram(EditPhotoActivity.ShareType shareType) {
    disposeBag.add(exportObservable().subscribe((file) -> {
      // The file that is shared is the one returned by EditSession.exportImage, called after the
      // export completes.
      final File exportedImageFile = EditSession.getInstance().exportImage();
      ShareUtils.getInstance().shareToStory(AdjustmentActivity.this, FileProvider.getUriForFile(AdjustmentActivity.this, FILE_PROVIDER, exportedImageFile), shareType);
      ProgressDialogManager.getInstance().dismissProgressDialog();
    }, error -> showExportError()));
  }

  private void saveImageToGallery() {
    disposeBag.add(exportObservable().subscribe(file -> {
      // The exported file is saved to the gallery, then a toast confirms it, the dialog closes and
      // processing restarts through renderImage; unlike saveAndExit, the screen stays open.
      ImageSaver.getInstance().saveImageToGallery(AdjustmentActivity.this, file.getAbsolutePath(), false);
      Toast.makeText(AdjustmentActivity.this, R.string.single_exported, Toast.LENGTH_LONG).show();
      ProgressDialogManager.getInstance().dismissProgressDialog();
      renderImage();
    }, error -> showExportError()));
  }

  /**
   * Shared error handler of the export and save chains: it closes the progress dialog and shows a
   * generic error toast.
   */
  private void showExportError() {
    ProgressDialogManager.getInstance().dismissProgressDialog();
    ProgressDialogManager.getInstance().showToast(this, R.string.something_went_wrong);
  }

  private void showQuickExportTutorial() {
    // The tutorial sheet is built afresh on each showing, so quickExportBottomSheetDialog exists
    // before it is shown and before the listeners below are set on it.
    initQuickExportTutorial();
    lottieAnimation.setVisibility(View.VISIBLE);
    lottieAnimation.playAnimation();
    // The showcase circles the lottie view after a 500 ms delay and closes when touched.
    fancyShowCaseView = new me.toptas.fancyshowcase.FancyShowCaseView.Builder(this).focusOn(lottieAnimation)
                                                                                              .focusShape(me.toptas.fancyshowcase.FocusShape.CIRCLE)
                                                                                              .delay(500)
                                                                                              .closeOnTouch(true)
                                                                                              .fitSystemWindows(true)
                                                                                              .focusBorderSize(0)
                                                                                              .build();
    fancyShowCaseView.show();
    // The tutorial is marked as seen for this user as soon as it appears, so closing it early does
    // not bring it back.
    AppPreferences.getInstance().setQuickExport(AppPreferences.getInstance().getUserId(this), this);
    quickExportBottomSheetDialog.show();
    // Closing the showcase either way ends the tutorial through hideQuickExportTutorial.
    fancyShowCaseView.setDismissListener(new me.toptas.fancyshowcase.DismissListener() {
      @Override
      public void onDismiss(String s) {
        hideQuickExportTutorial();
      }

      @Override
      public void onSkipped(String s) {
        hideQuickExportTutorial();
      }
    });
    quickExportBottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // The sheet hides the showcase only while it is still attached; hideQuickExportTutorial
        // dismisses the sheet after the showcase has closed, and this check leaves a detached
        // showcase alone.
        if (fancyShowCaseView.isAttachedToWindow()) {
          fancyShowCaseView.hide();
        }
      }
    });
    quickExportBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (fancyShowCaseView.isAttachedToWindow()) {
          fancyShowCaseView.hide();
        }
      }
    });
  }

  private void initQuickExportTutorial() {
    quickExportBottomSheet = LayoutInflater.from(this).inflate(R.layout.quick_export_tutorial, null);
    // The transparent background and the NoShadowDialog style leave only the sheet's own content
    // visible; it closes on outside touch or back.
    quickExportBottomSheet.setBackground(new ColorDrawable(Color.TRANSPARENT));
    quickExportBottomSheetDialog = new BottomSheetDialog(this, R.style.NoShadowDialog);
    quickExportBottomSheetDialog.setContentView(quickExportBottomSheet);
    quickExportBottomSheetDialog.setCanceledOnTouchOutside(true);
    quickExportBottomSheetDialog.setCancelable(true);
  }

  private void hideQuickExportTutorial() {
    // Stops and hides the animation and closes the sheet, which also runs the sheet's dismiss
    // listener.
    lottieAnimation.cancelAnimation();
    lottieAnimation.setVisibility(View.GONE);
    quickExportBottomSheetDialog.dismiss();
  }

  private void shouldShowQuickExportTutorial() {
    // Shows the tutorial only when isQuickExport is false for the current user id.
    if (!AppPreferences.getInstance().isQuickExport(this, AppPreferences.getInstance().getUserId(this))) {
      showQuickExportTutorial();
    }
  }

  public void prepareButtonsForEdit() {
    // Puts the screen into its edited state: quick export becomes visible, the tutorial may show,
    // and save is enabled.
    lytQuickExport.setVisibility(View.VISIBLE);
    shouldShowQuickExportTutorial();
    activateSaveButton();
  }

  public void hideQuickExportButton() {
    lytQuickExport.setVisibility(View.GONE);
  }

  public void activateSaveButton() {
    imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.check_icon_white_shadow));
    imgCheck.setClickable(true);
  }

  public void deactivateSaveButton() {
    // Greys out and disables save and hides quick export; onCreate calls it so the screen starts
    // in this state.
    imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.check_icon_grey_shadow));
    imgCheck.setClickable(false);
    hideQuickExportButton();
  }

  private void initExitBottomSheet() {
    // Builds the exit sheet once; its three rows get their listeners in showExitDialog.
    exitBottomSheet = LayoutInflater.from(this).inflate(R.layout.modal_bottomsheet, null);
    exitSheetDialog = new BottomSheetDialog(this);
    exitSheetDialog.setContentView(exitBottomSheet);
    exitSheetDialog.setCanceledOnTouchOutside(true);
    exitSheetDialog.setCancelable(true);
    lytCancel = exitBottomSheet.findViewById(R.id.lytCancel);
    lytDiscardChanges = exitBottomSheet.findViewById(R.id.lytDiscardChanges);
    lytSaveAndExit = exitBottomSheet.findViewById(R.id.lytSaveAndExit);
  }

  @Override
  public void onBackPressed() {
    if (EditSession.getInstance().isInEditMode()) {
      showExitDialog(false);
    } else {
      exit();
    }
  }

  public void showExitDialog(final boolean upload) {
    // The listeners are set again on every call so each captures the current upload flag; with
    // upload true both discard and save first start TransitionActivity, while cancel only hides
    // the sheet.
    exitSheetDialog.show();
    lytDiscardChanges.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (upload) {
          navigateToCollections();
        }
        AdjustmentActivity.this.exit();
      }
    });
    lytCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        exitSheetDialog.hide();
      }
    });
    lytSaveAndExit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (upload) {
          // When uploading, TransitionActivity is started before the save begins, and saveAndExit
          // shows its own saving dialog.
          navigateToCollections();
          saveAndExit();
        } else {
          ProgressDialogManager.getInstance().showSavingDialog(AdjustmentActivity.this);
          saveAndExit();
        }
      }
    });
  }

  public void navigateToCollections() {
    // Starts TransitionActivity on top of this screen.
    startActivity(new Intent(this, TransitionActivity.class));
  }

  public void showIntensityWarning(final boolean previous) {
    // OK opens the intensity panel with the given flag and Cancel closes the dialog;
    // setCancelable(false) leaves those two buttons as the only way out. The dialog is created and
    // shown through runOnUiThread, so the method may be called from a thread other than the main
    // one.
    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        openIntensityFragment(previous);
      }
    });
    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    builder.setTitle(getResources().getString(R.string.reminder));
    builder.setMessage(getResources().getString(R.string.reminder_desc));
    builder.setCancelable(false);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        builder.create().show();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The session's pending work is disposed through disposePending, then disposeBag drops this
    // screen's subscriptions so their handlers no longer run.
    EditSession.getInstance().disposePending();
    if (disposeBag != null) {
      disposeBag.dispose();
    }
    try {
      // The catch covers an unregister that fails, such as when onCreate returned before
      // registerReceivers and the receiver is still null; the exception is printed and sent to
      // Sentry instead of breaking teardown.
      unregisterReceiver(imageNotFoundReceiver);
    } catch (final Exception e) {
      e.printStackTrace();
      Sentry.capture(e);
    }
  }

  private void registerReceivers() {
    // On an "original_image_not_found" broadcast the screen reports the message and leaves through
    // exit.
    imageNotFoundReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Sentry.capture(getResources().getString(R.string.original_image_not_found));
        exit();
      }
    };
    registerReceiver(imageNotFoundReceiver, new IntentFilter("original_image_not_found"));
  }

  /**
   * Feeds mDetector; most callbacks only log and return true, while long press and fling act.
   */
  class GestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDown(MotionEvent event) {
      Logger.getInstance().log("TAG", "onDown: ");
      return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
      Logger.getInstance().log("TAG", "onSingleTapConfirmed: ");
      return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
      Logger.getInstance().log("TAG", "onLongPress: ");
      // Nothing happens only when the preset adapter is ORIGINAL_IMAGE and the session is not
      // modified; a different adapter, or a modified session, shows the original for comparison.
      if (!EditSession.getInstance()
                                                    .getDocument()
                                                    .getPresetAdapter()
                                                    .equals(ItemSource.ORIGINAL_IMAGE)) {
        showOriginalImage();
      } else if (EditSession.getInstance().isModified()) {
          showOriginalImage();
      }
    }

    // event when double tap occurs
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      Logger.getInstance().log("TAG", "onDoubleTap: ");
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      Logger.getInstance().log("TAG", "onScroll: ");
      return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
      // Screen Y grows downward, so a start Y larger than the end Y means an upward fling, for
      // example from y 900 to y 400; only then, and only on the presets tab, favAction runs, while
      // every fling reports itself handled.
      if (event1.getY() > event2.getY()) {
        Logger.getInstance().log("TAG", "onFling: ");
        if (lastShownFragment instanceof PresetsFragment) {
          favAction();
        }
      }
      return true;
    }
  }
}
