/*
 * Runs the photo-editing screen. It reads the working image, the original image and a source label
 * from the intent, and builds two horizontal lists: presets taken from the image's stored JSON
 * thumbnail data, and five adjustment tools. It swaps a shared edit fragment and a favorites
 * fragment inside one frame. Preset, original and last-edit selections arrive through onSelected,
 * which updates the selected-preset fields and the adjustment maps and sends a local
 * "thumbnail_tapped" broadcast. Adjustment fragments report back through onOkTappedOnAdjustments
 * and onCropCompleted, and saveEditedImage writes the result. When updateAdjustmentDataCompleted
 * is called afterwards, it closes the screen, exports the image or shares it.
 */
package com.rennera.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import me.toptas.fancyshowcase.FocusShape;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.GsonBuilder;
import com.rennera.R;
import com.rennera.adapters.EditItemsAdapter;
import com.rennera.adapters.PresetListAdapter;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.fragments.EditPhotoFragment;
import com.rennera.fragments.FavoritePresetsFragment;
import com.rennera.fragments.PremiumFavoriteDialog;
import com.rennera.fragments.ReferralDialog;
import com.rennera.fragments.PresetApplyExceededDialog;
import com.rennera.fragments.DiscoveredPremiumDialog;
import com.rennera.fragments.SelectedPresetInfoDialog;
import com.rennera.imageprocessing.brightness.BrightnessFragment;
import com.rennera.imageprocessing.adjustments.ContrastFragment;
import com.rennera.imageprocessing.cropper.CropFragment;
import com.rennera.imageprocessing.adjustments2.SaturationFragment;
import com.rennera.imageprocessing.rotate.RotateFragment;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.PreviewOrdersResponse;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppUtils;
import com.rennera.utils.EditTool;
import com.rennera.utils.FilePathResolver;
import com.rennera.utils.ImageFileManager;
import com.rennera.utils.ImageSaver;
import com.rennera.utils.PresetDataManager;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.RateDialog;
import com.rennera.utils.RateLimiter;
import com.rennera.utils.callbacks.OnImageSelectedListener;
import com.rennera.utils.callbacks.OnItemSelectedListener;
import com.rennera.utils.callbacks.OnLastEditImageTappedListener;
import com.rennera.utils.callbacks.OnPresetSelectedListener;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.rennera.utils.customviews.CustomProximaSemiBoldTextview;
import com.rennera.utils.models.JsonFileModel;

import io.sentry.Sentry;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity passes itself as the listener to both adapters and to the image tasks. Preset taps,
 * thumbnail selections, last-edit taps and tool picks therefore all land in methods of this class
 * and share its fields.
 */
public class EditPhotoActivity extends BaseActivity implements OnItemSelectedListener,
		OnLastEditImageTappedListener, OnPresetSelectedListener, OnImageSelectedListener, ImageFileManager.OnReadyListener {

	private RelativeLayout viewFull;
	private ImageView imgClose, imgCheck, imgPresets, imgFavorites, imgAdjustments, imgFavAction;
	private RelativeLayout lytPresets, lytAdjust, lytEdit, lytQuickExport;
	public RelativeLayout lytIntensity, lytSaveIntensity, lytCancelIntensity, lytSeePreset, lytIntensityContent, lytPresetCode;
	private RelativeLayout lytSaveToGallery, lytShareAsStory, lytCancelShare, btnFavAction;
	private RelativeLayout lytFavActionBar, lytContainerFavAction, lytFavContainer, lytFavContent, lytBottom;
	private RelativeLayout lytTop, lytMain, lytDiscardChanges, lytSaveAndExit, lytCancel;
	private FrameLayout frameLayout;
	private RecyclerView lytPresetList, lytAdjustList;
	private PresetListAdapter presetListAdapter;
	private EditItemsAdapter editItemsAdapter;
	private LinearLayoutManager linearLayoutManager;
	private List<String> editItemsLabels = new ArrayList<>();
	private List<Integer> editItemsResources = new ArrayList<>();
	private OnItemSelectedListener editItemSelectedListener;
	private OnPresetSelectedListener presetSelectedListener;
	/**
	 * Holds the path of the image with a preset applied, and is non-null only after a PRESET_IMAGE
	 * selection. saveEditedImage branches on it: when set, an ImageLoadTask does the save; when
	 * null, the bitmap is decoded and saved here.
	 */
	private String presetAppliedImagePath = null;
	public String selectedPresetCode = null;
	private boolean isSelectedPresetFavorite = false;
	/**
	 * Static, so it keeps the value parsed by the most recently created instance. It is the key
	 * for the thumbnail JSON, the stored adjustments, the workspace and final saves, and the
	 * favorites image name.
	 */
	public static Uri imagePath;
	/**
	 * Filesystem path of the image currently shown. It goes to every adjustment fragment through
	 * pathHelper, and broadCastHelper rewrites it on each new selection.
	 */
	public String path = null;
	/**
	 * Live adjustment values. isImageEdited compares this map with the stored ones.
	 * clearAdjustmentData empties and refills this same map object, which is why callers copy it
	 * into hashMapAdjustment.
	 */
	public Map<String, Object> adjustmentData;
	/**
	 * Snapshot of the adjustments that is sent in broadcasts and used by saveEditedImage, which
	 * reads its Integer "rotate" entry.
	 */
	public HashMap<String, Object> hashMapAdjustment;
	/**
	 * Path passed to isImageEdited by the close button, the back press and the shop flow to decide
	 * whether to ask before leaving.
	 */
	private String lastPathOfImage = null;
	/**
	 * Set by onCropCompleted and cleared by each selection that resets the image. When non-null,
	 * the non-preset save path writes and rotates this bitmap instead of the decoded file.
	 */
	public Bitmap croppedImage = null;
	public Bitmap croppedOriginalImage = null;
	/**
	 * Mirrors croppedImage; each assignment to croppedImage in this class is paired with one to
	 * crImage.
	 */
	public Bitmap crImage = null;
	public Bitmap crOriginalImage = null;
	private OnImageSelectedListener thumbnailSelectedInterface;
	private OnLastEditImageTappedListener lastImageTappedInterface;
	/**
	 * Set when the shop entry is tapped, so that a save started from the exit sheet ends in
	 * updateAdjustmentDataCompleted by opening TransitionActivity instead of just closing.
	 */
	private boolean isShopTapped = false;
	/**
	 * Source label from the "where" extra. It is only passed to the tab-opened analytics events.
	 */
	private String where;
	public CustomProximaBoldTextview txPresetCode;
	private CustomProximaSemiBoldTextview txFavContainerText;

	private String originalImagePath = null;
	/**
	 * Each of these two flags limits the tab-opened analytics event to the first time its tab is
	 * opened in this activity.
	 */
	private boolean isPresetTabTapped = false;
	private boolean isAdjustmentTabTapped = false;
	private String selectedPresetPlan = null, selectedColorCode = null;
	private View modalBottomSheet, shareBottomSheet, quickExportBottomSheet;
	private BottomSheetDialog bottomSheetDialog, shareBottomSheetDialog, quickExportBottomSheetDialog;
	private LinearLayout lytPresetsButton, lytEditButton, lytFavorites;

	/**
	 * The fragment navigateToFragment last showed. It is hidden on the next tab switch, and the
	 * back-stack listener resets it.
	 */
	private Fragment displayedFragment;
	private EditPhotoFragment editPhotoFragment;
	private FavoritePresetsFragment favoritePresetsFragment;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Set once onTabSelected has popped the back stack. The next navigateToFragment then removes
	 * the other tab fragment instead of hiding the displayed one, and clears the flag.
	 */
	private boolean shouldReplace;
	/**
	 * Tab index: 0 presets, 1 edit, 2 favorites. It stays -1 until the first onTabSelected, and
	 * getFragmentByTabId maps -1 to the edit fragment.
	 */
	private int currentTabId = -1;

	private RelativeLayout lytSlowDown;
	private CustomProximaRegularTextview txSlowDown;
	private LottieAnimationView lottieAnimation;
	private me.toptas.fancyshowcase.FancyShowCaseView fancyShowCaseView;

	private Animation animShow, animHide, fadeIn;
	/**
	 * Emits every intensity seek bar progress value. Fragments obtain it through getSeekBarSource.
	 */
	private io.reactivex.subjects.PublishSubject<Integer> seekBarSource;
	public AppCompatSeekBar seekBarIntensity;
	public JSONObject jsonObjectThumbnails = null;
	private LottieAnimationView lytFavLottie;
	private View favActionView;
	private String collectionName = null;
	private String selectedCollectionDetail = null;
	/**
	 * Last cropOccurrence value read from stored adjustments by isImageEdited. clearAdjustmentData
	 * copies it into the defaults for a PRESET_IMAGE selection, so a preset keeps the crop state
	 * of the image.
	 */
	public int originalCropData;
	/**
	 * Left null when setPresetList finds earlier edits. In that case saveEditedImage decodes
	 * imagePath, and it decodes the original image only for ORIGINAL_IMAGE.
	 */
	private ImageSelectionType selectedType;
	/**
	 * Type of the last non-cancelled selection. A TAB_ACTION refresh in updatePresetList
	 * recomputes the highlighted position only when this is PRESET_IMAGE.
	 */
	private ImageSelectionType lastSelectionType;

	private enum BottomTab {
		PRESETS,
		EDIT,
		FAVORITES
	}

	/**
	 * showIntensityMenu acts differently only for a null source and for LAST_EDIT; the other
	 * values show no dialog on open and do nothing when the panel is tapped.
	 */
	private enum IntensitySource {
		PRESET_INFO,
		DISCOVERED_PREMIUM,
		REFERRAL,
		LAST_EDIT
	}

	/**
	 * onOkTappedOnAdjustments sends INTESITY results back to the presets tab and ADJUSTMENT
	 * results back to the edit tab.
	 */
	public enum AdjustmentResultType {
		INTESITY,
		ADJUSTMENT
	}

	public enum ImageSelectionType {
		ORIGINAL_IMAGE,
		LAST_IMAGE,
		SHOP,
		PRESET_IMAGE
	}

	/**
	 * Any non-null share type makes updateAdjustmentDataCompleted log a story export and call the
	 * Instagram story share.
	 */
	public enum ShareType {
		STORY,
		POST
	}

	private int emojiCodeOfSelectedPreset;

	/**
	 * The call order matters: the intent data must be read before setPresetList and the tab
	 * analytics use imagePath and originalImagePath, views must be found before initViews wires
	 * them, and the fragments must exist before setBottomActionButtonStates navigates to the
	 * presets tab.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_photo);

		getIntentData();
		initFragments();
		findViews();
		initViews();
		initAnimation();
		initFavActionView();
		initModalBottomSheet();
		initQuickExportTutorial();
		setPresetList();
		initEditListView();
		initShareDialog();
		setBottomActionButtonStates(BottomTab.PRESETS, false);
	}

	/**
	 * Both tab fragments are created once here and reused; later tab switches show, hide or remove
	 * these same instances.
	 */
	private void initFragments() {

		editPhotoFragment = new EditPhotoFragment();
		favoritePresetsFragment = new FavoritePresetsFragment();

		// Keeps displayedFragment in step with the back stack, for example when an adjustment
		// fragment is popped.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Index of the top entry, so -1 means the stack is empty; the listener then falls
				// back to the fragment of the current tab.
				int backStackCount = getSupportFragmentManager().getBackStackEntryCount() - 1;
				if (backStackCount != -1) {
					String tag = getSupportFragmentManager()
							.getBackStackEntryAt(backStackCount).getName();
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
					displayedFragment = fragment;
					if (displayedFragment != null)
						displayedFragment.setUserVisibleHint(true);

				} else {
					displayedFragment = getFragmentByTabId();
					if (displayedFragment != null)
						displayedFragment.setUserVisibleHint(true);
				}
			}
		});

	}

	/**
	 * Tabs 0 and 1 share editPhotoFragment, because the presets and edit tabs differ only in which
	 * bottom list is visible. Index 2 gives the favorites fragment, and any other value, including
	 * the initial -1, gives the edit fragment.
	 */
	public Fragment getFragmentByTabId() {
		switch (currentTabId) {
			case 0:
				return editPhotoFragment;
			case 1:
				return editPhotoFragment;
			case 2:
				return favoritePresetsFragment;
			default:
				return editPhotoFragment;
		}
	}

	/**
	 * Maps the bottom-tab index to a page; indexes outside 0 to 2 do nothing.
	 */
	private void setTabSelection(int pos) {

		switch (pos) {
			case 0:
				openEditPage();
				break;
			case 1:
				openAdjustmentPage();
				break;
			case 2:
				openFavoritesPage();
				break;
			default:
				break;
		}
	}

	private void openFavoritesPage() {
		onTabSelected(2);
	}

	private void openAdjustmentPage() {
		onTabSelected(1);
	}

	private void openEditPage() {
		onTabSelected(0);
	}

	public void onTabSelected(int position) {

		FragmentManager fragmentManager = getSupportFragmentManager();

		// Pops the back stack; the next navigation then removes the tab fragments instead of hiding them
		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
			try {
				// popBackStack only queues the pop and does not run it at once, so the entry count
				// stays the same during the loop and one pop is queued per entry.
				fragmentManager.popBackStack();
				shouldReplace = true;
			} catch (Exception e) {
				shouldReplace = true;
			}
		}

		// Reselecting a tab whose fragment is already displayed returns at once, with no
		// transaction.
		if (currentTabId == position) {

			if (displayedFragment == getFragmentByTabId()) return;

			navigateToFragment(this, getFragmentByTabId(), false, false, null);

		}

		if (position == 0) {

			navigateToFragment(this, editPhotoFragment, false, false, null);

		} else if (position == 1) {

			navigateToFragment(this, editPhotoFragment, false, false, null);

		} else {

			// The favorites fragment gets the file name of the original image, obtained from
			// imagePath through ImageFileManager, as its "imageName" argument.
			Bundle bundle = new Bundle();
			String fileName = new File(ImageFileManager.getInstance().getOriginalPath(imagePath.toString())).getName();
			bundle.putString("imageName", fileName);
			navigateToFragment(this, favoritePresetsFragment, false, false, bundle);

		}

		// currentTabId is updated only after navigation, so getFragmentByTabId returns the
		// fragment of the new tab when it is read on the next line.
		currentTabId = position;
		displayedFragment = getFragmentByTabId();

	}

	/**
	 * Builds a single transaction. It hides or removes the current fragment, shows an
	 * already-added target or adds a new one, optionally records a back-stack entry, and commits.
	 */
	public void navigateToFragment(Context context, Fragment fragment, boolean addToBackStack, boolean clearAllPreviousStacks, Bundle bundle) {

		FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();

		String tag = null;
		if (fragment.getClass() != null) {
			// The tag is the class name plus a random number from 0 to 999, for example
			// "EditPhotoFragment417". The same tag names the back-stack entry that the listener
			// later looks up.
			tag = fragment.getClass().getSimpleName() + new Random().nextInt(1000);
		}

		if (fragment != null) {
			try {
				// setArguments can throw for a fragment that is already active; the exception is
				// swallowed, and the fragment keeps its earlier arguments.
				fragment.setArguments(bundle);
			} catch (Exception e) {

			}
		}

		// Removes the other tab fragments after the back stack was popped, otherwise hides the current one
		if (displayedFragment != null) {

			if(shouldReplace) {

				if(editPhotoFragment.isAdded() && fragment != editPhotoFragment)
					ft.remove(editPhotoFragment);

				if(favoritePresetsFragment.isAdded() && fragment != favoritePresetsFragment)
					ft.remove(favoritePresetsFragment);

				shouldReplace = false;

			} else {
				ft.hide(displayedFragment);
			}
		}

		// An already-added fragment is only shown and refreshed. The favorites fragment reloads
		// its adapter, and the edit fragment triggers a TAB_ACTION rebuild of the preset list so
		// that favorites and the selected position are current.
		if (fragment.isAdded()) {

			ft.show(fragment);
			fragment.setUserVisibleHint(true);

			if(fragment instanceof FavoritePresetsFragment) {
				favoritePresetsFragment.refreshAdapter();

			} else if(fragment instanceof EditPhotoFragment) {
				updatePresetList(FavoritePresetsFragment.FavoriteAction.TAB_ACTION, null);

			}

		} else {

			ft.add(frameLayout.getId(), fragment, tag);

		}

		if (addToBackStack) {
			ft.addToBackStack(tag);
		}
		displayedFragment = fragment;

		// commitAllowingStateLoss lets the switch go through even after the activity state has
		// been saved; such a transaction is not restored if the activity is recreated.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Quick export sheet. Every action dismisses it first. Gallery calls saveEditedImage(true,
	 * null) and story calls saveEditedImage(false, STORY), and updateAdjustmentDataCompleted later
	 * exports or shares based on those two arguments.
	 */
	private void initShareDialog() {

		shareBottomSheet = LayoutInflater.from(this).inflate(R.layout.share_instagram, null);
		shareBottomSheetDialog = new BottomSheetDialog(this);
		shareBottomSheetDialog.setContentView(shareBottomSheet);
		// Touching outside does not close the sheet, so one of the three buttons must be used.
		shareBottomSheetDialog.setCanceledOnTouchOutside(false);

		lytSaveToGallery = shareBottomSheet.findViewById(R.id.lytSaveToGallery);
		lytShareAsStory = shareBottomSheet.findViewById(R.id.lytShareAsStory);
		lytCancelShare = shareBottomSheet.findViewById(R.id.lytCancelShare);

		lytSaveToGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareBottomSheetDialog.dismiss();
				ProgressDialogManager.getInstance().showSavingDialog(EditPhotoActivity.this);
				saveEditedImage(true, null);
			}
		});

		lytShareAsStory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareBottomSheetDialog.dismiss();
				ProgressDialogManager.getInstance().showSavingDialog(EditPhotoActivity.this);
				saveEditedImage(false, ShareType.STORY);
			}
		});

		lytCancelShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareBottomSheetDialog.dismiss();
			}
		});

	}

	/**
	 * Tutorial sheet with a transparent background and the NoShadowDialog style. Unlike the share
	 * sheet it closes on an outside touch or back, and those events hide the showcase overlay in
	 * showQuickExportTutorial.
	 */
	private void initQuickExportTutorial() {

		quickExportBottomSheet = LayoutInflater.from(this).inflate(R.layout.quick_export_tutorial, null);
		quickExportBottomSheet.setBackground(new ColorDrawable(Color.TRANSPARENT));

		quickExportBottomSheetDialog = new BottomSheetDialog(this, R.style.NoShadowDialog);
		quickExportBottomSheetDialog.setContentView(quickExportBottomSheet);
		quickExportBottomSheetDialog.setCanceledOnTouchOutside(true);
		quickExportBottomSheetDialog.setCancelable(true);

	}

	private void initAnimation() {
		animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);
		animHide = AnimationUtils.loadAnimation(this, R.anim.view_hide);

		// One-second fade from transparent to opaque. It is reused for the favorite label, and
		// each use replaces its listener.
		fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(1000);
	}

	/**
	 * Exit sheet, shown when the screen is left with unsaved edits. Discard finishes at once. Save
	 * and exit saves with saveEditedImage(false, null), and updateAdjustmentDataCompleted then
	 * closes the screen or opens the shop.
	 */
	private void initModalBottomSheet() {
		modalBottomSheet = LayoutInflater.from(this).inflate(
				R.layout.modal_bottomsheet, null);
		bottomSheetDialog = new BottomSheetDialog(this);
		bottomSheetDialog.setContentView(modalBottomSheet);
		bottomSheetDialog.setCanceledOnTouchOutside(true);
		bottomSheetDialog.setCancelable(true);

		lytCancel = modalBottomSheet.findViewById(R.id.lytCancel);
		lytDiscardChanges = modalBottomSheet.findViewById(R.id.lytDiscardChanges);
		lytSaveAndExit = modalBottomSheet.findViewById(R.id.lytSaveAndExit);

		lytDiscardChanges.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() only schedules the close, so the broadcast on the next line is still
				// sent.
				finish();
				editScreenTasksAreDone();
			}
		});

		lytCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomSheetDialog.hide();
			}
		});

		lytSaveAndExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialogManager.getInstance().showSavingDialog(EditPhotoActivity.this);
				saveEditedImage(false, null);
			}
		});

	}

	/**
	 * Plays the Lottie hint, puts a circular showcase over it after 500 ms and opens the tutorial
	 * sheet. Closing either one closes the other.
	 */
	private void showQuickExportTutorial() {
		lottieAnimation.setVisibility(View.VISIBLE);
		lottieAnimation.playAnimation();

		fancyShowCaseView = new me.toptas.fancyshowcase.FancyShowCaseView.Builder(this)
				.focusOn(lottieAnimation)
				.focusShape(FocusShape.CIRCLE)
				.delay(500)
				.closeOnTouch(true)
				.fitSystemWindows(true)
				.focusBorderSize(0)
				.build();

		fancyShowCaseView.show();

		// The tutorial is marked as seen for the current user before it shows, so a later
		// imageEditedCheck does not open it again.
		AppPreferences.getInstance().setQuickExport(AppPreferences.getInstance().getUserId(this), this);

		quickExportBottomSheetDialog.show();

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
				// The showcase may already be gone if the user dismissed it first, so hide is
				// called only while it is still attached.
				if(fancyShowCaseView.isAttachedToWindow())
					fancyShowCaseView.hide();
			}
		});

		quickExportBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(fancyShowCaseView.isAttachedToWindow())
					fancyShowCaseView.hide();
			}
		});
	}

	private void hideQuickExportTutorial() {
		lottieAnimation.cancelAnimation();
		lottieAnimation.setVisibility(View.GONE);
		quickExportBottomSheetDialog.dismiss();
	}

	private void getIntentData() {

		// FILE_PATH becomes the static imagePath Uri, ORIGINAL_IMAGE the original path, and
		// "where" the analytics source.
		if (getIntent() != null && getIntent().hasExtra("FILE_PATH")) {
			if (getIntent().getStringExtra("FILE_PATH") != null || !getIntent().getStringExtra("FILE_PATH").equals("")) {
				imagePath = Uri.parse(getIntent().getStringExtra("FILE_PATH"));
			}
		}

		if (getIntent() != null && getIntent().hasExtra("ORIGINAL_IMAGE")) {
			if (getIntent().getStringExtra("ORIGINAL_IMAGE") != null || !getIntent().getStringExtra("ORIGINAL_IMAGE").equals("")) {
				originalImagePath = getIntent().getStringExtra("ORIGINAL_IMAGE");

				if (originalImagePath.startsWith("file://"))
					originalImagePath = originalImagePath.replace("file://", "");
			}
		}

		if (getIntent() != null && getIntent().hasExtra("where")) {
			where = getIntent().getStringExtra("where");
		}
	}

	/**
	 * The label and icon lists are parallel: index i of one pairs with index i of the other, so an
	 * entry added to one must be added to the other at the same position. There are five entries:
	 * contrast, brightness, saturation, rotate and crop.
	 */
	private void initEditListView() {

		editItemsLabels.add(getResources().getString(R.string.contrast));
		editItemsLabels.add(getResources().getString(R.string.brightness));
		editItemsLabels.add(getResources().getString(R.string.saturation));
		editItemsLabels.add(getResources().getString(R.string.rotate));
		editItemsLabels.add(getResources().getString(R.string.crop));

		editItemsResources.add(R.drawable.contrast);
		editItemsResources.add(R.drawable.brightness_icon_white);
		editItemsResources.add(R.drawable.saturation);
		editItemsResources.add(R.drawable.rotate_icon_white);
		editItemsResources.add(R.drawable.crop_icon_white);

		editItemSelectedListener = this;
		editItemsAdapter = new EditItemsAdapter(this, editItemsLabels, editItemsResources, editItemSelectedListener);
		linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
		lytAdjustList.setAdapter(editItemsAdapter);
		lytAdjustList.setLayoutManager(linearLayoutManager);

	}

	private void setPresetList() {

		presetSelectedListener = this;
		thumbnailSelectedInterface = this;
		lastImageTappedInterface = this;
		Map<String, Object> lastPresetInfo = new HashMap<>();

		// Reads the stored JSON for the image and maps it onto JsonFileModel with Gson. The
		// thumbnails, the last preset and the adjustments all come from it.
		jsonObjectThumbnails = PresetDataManager.getInstance().readDataJson(imagePath);

		JsonFileModel jsonFileModel = null;

		if (jsonObjectThumbnails != null) {
			jsonFileModel = new GsonBuilder().create().fromJson(jsonObjectThumbnails.toString(), JsonFileModel.class);
		}

		List<PreviewsItem> previewsItems = new ArrayList<>();
		List<PreviewsItem> favPreviewsItems = null;

		// Without a JSON file or a thumbnails section, previewsItems stays an empty list, so the
		// adapter gets no presets instead of null.
		if (jsonFileModel != null && jsonFileModel.getThumbnails() != null && jsonFileModel.getThumbnails().getPreviews() != null) {
			previewsItems = jsonFileModel.getThumbnails().getPreviews();

		}

		favPreviewsItems = prepareFavPreviews(previewsItems, favPreviewsItems);

		if (favPreviewsItems != null)
			previewsItems.removeAll(favPreviewsItems);

		String lastPresetCode = null;
		int lastEmojiCode = 0;
		boolean islastPresetFav = false;
		boolean isEdited = false;

		// The favorite flag and the emoji code come from the preset section of the stored JSON.
		if (jsonFileModel != null && jsonFileModel.getPreset() != null) {
			lastPresetCode = jsonFileModel.getPreset().getPresetCode();
			islastPresetFav = jsonFileModel.getPreset().getFavorite().isFavorite();
			lastEmojiCode = jsonFileModel.getPreset().getFavorite().getEmojiCode();
		}

		// Any preset or an adjustment away from its default means the image was edited before
		if ((lastPresetCode != null && !lastPresetCode.equals("")) || (jsonFileModel != null && (
				jsonFileModel.getAdjustments().getContrast() != 0 || jsonFileModel.getAdjustments().getBrightness() != 0 ||
				jsonFileModel.getAdjustments().getSaturation() != 1000 || jsonFileModel.getAdjustments().getRotate() != 0
				|| jsonFileModel.getAdjustments().getCropOccurrence() != 0 ||
				(jsonFileModel.getAdjustments().getIntensity() != null &&
						jsonFileModel.getAdjustments().getIntensity() != 255))))
			isEdited = true;

		// For example contrast 0, brightness 0, saturation 1000, rotate 0, crop 0 and intensity
		// 255 with no preset code leave isEdited false, so saving starts from the original image.
		// An intensity of 200 alone would set isEdited.
		if(isEdited == false) {
			selectedType = ImageSelectionType.ORIGINAL_IMAGE;
		}

		// The adapter reads these four keys to set up its last-edit entry.
		lastPresetInfo.put("lastPresetCode", lastPresetCode);
		lastPresetInfo.put("islastPresetFav", islastPresetFav);
		lastPresetInfo.put("lastPresetEmojiCode", lastEmojiCode);
		lastPresetInfo.put("isEditedBefore", isEdited);

		// Premium means a stored premium record with own == 1; a missing record counts as not
		// premium.
		boolean ownPremium = AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(EditPhotoActivity.this) != null &&
				AppPreferences.getInstance().fetchPremium(EditPhotoActivity.this).getOwn() == 1;

		presetListAdapter = new PresetListAdapter(this, ownPremium, imagePath,
				presetSelectedListener, thumbnailSelectedInterface, previewsItems,
				lastPresetInfo, lastImageTappedInterface, favPreviewsItems);

		linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
		lytPresetList.setLayoutManager(linearLayoutManager);
		lytPresetList.setAdapter(presetListAdapter);

		try {
			// If the URI cannot be resolved, the error goes to Sentry and path keeps its previous
			// value, which is null on first creation.
			path = FilePathResolver.getPath(EditPhotoActivity.this, imagePath);
		} catch (URISyntaxException e) {
			Sentry.capture(e);
			e.printStackTrace();
		}

		adjustmentData = PresetDataManager.getInstance().readAdjustments(path);
		// lastPathOfImage starts as the resolved path, so a close before any change compares the
		// unchanged adjustments against the image's own file.
		lastPathOfImage = path;

	}

	/**
	 * Rebuilds the favorites list and the other presets list from the stored thumbnails and the
	 * favorites kept in AppPreferences. It applies one pending add or remove, writes both lists
	 * back, and updates the adapter for remove and tab actions. An add only rewrites the stored
	 * lists.
	 */
	private void updatePresetList(FavoritePresetsFragment.FavoriteAction action, String presetCode) {

		JsonFileModel jsonFileModel = null;

		if (jsonObjectThumbnails != null) {
			jsonFileModel = new GsonBuilder().create().fromJson(jsonObjectThumbnails.toString(), JsonFileModel.class);
		}

		List<PreviewsItem> previewsItems = new ArrayList<>();
		List<PreviewsItem> favPreviewsItems = null;

		if (jsonFileModel != null && jsonFileModel.getThumbnails() != null && jsonFileModel.getThumbnails().getPreviews() != null)
			previewsItems = jsonFileModel.getThumbnails().getPreviews();

		// Nothing happens until AppPreferences holds a favorites list; onDestroy sets it back to
		// null.
		if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getPreviews() != null) {

			favPreviewsItems = new ArrayList<>();

			for (PreviewsItem previewsItem : previewsItems) {
				for (PreviewsItem favItem : AppPreferences.getInstance().getPreviews()) {
					if (previewsItem.getPresetCode().equals(favItem.getPresetCode()))
						favPreviewsItems.add(previewsItem);
				}

				// An added preset is appended even if it is already in the stored favorites, so it
				// can appear twice; the remove pass below drops every copy.
				if (action.equals(FavoritePresetsFragment.FavoriteAction.ADDED_TO_FAVS) && previewsItem.getPresetCode().equals(presetCode)) {
					favPreviewsItems.add(previewsItem);
				}

			}

			if (action.equals(FavoritePresetsFragment.FavoriteAction.REMOVED_FROM_FAVS)) {

				// Every entry with the code is dropped. The loop runs backwards by index, so a
				// removal never shifts the entries still to be visited.
				for (int i = favPreviewsItems.size() - 1; i >= 0; i--) {
					if (favPreviewsItems.get(i).getPresetCode().equals(presetCode)) {
						favPreviewsItems.remove(i);
					}
				}
			}

			// The favorite entries are the same objects taken from previewsItems, so removeAll
			// drops them even under identity equality.
			previewsItems.removeAll(favPreviewsItems);

			int insertedPosition = 0;

			// insertedPosition is where the removed preset now sits among the other presets, and
			// the adapter uses it to animate the move. It stays 0 if the code is not found.
			if (action.equals(FavoritePresetsFragment.FavoriteAction.REMOVED_FROM_FAVS)) {
				for (PreviewsItem item : previewsItems) {

					if (item.getPresetCode().equals(presetCode)) {
						insertedPosition = previewsItems.indexOf(item);
						break;
					}
				}
			}

			AppPreferences.getInstance().setPreviews(favPreviewsItems);
			AppPreferences.getInstance().setSecondaryPreviews(previewsItems);

			if (action.equals(FavoritePresetsFragment.FavoriteAction.REMOVED_FROM_FAVS)) {
				presetListAdapter.setPreviews(previewsItems);
				presetListAdapter.setFavPresets(favPreviewsItems);
				presetListAdapter.onFavChanged(action, insertedPosition);
				presetListAdapter.setPendingEdit(true);
				presetListAdapter.notifyDataSetChanged();
			} else if (action.equals(FavoritePresetsFragment.FavoriteAction.TAB_ACTION)) {

				presetListAdapter.setPreviews(previewsItems);
				presetListAdapter.setFavPresets(favPreviewsItems);

				// The highlight position is recomputed only when the current image came from a
				// preset thumbnail.
				if (lastSelectionType == ImageSelectionType.PRESET_IMAGE) {

					int selectedPosition = 0;

					boolean isInFavs = false;

					for (PreviewsItem item : favPreviewsItems) {
						if (item.getPresetCode().equals(selectedPresetCode)) {
							selectedPosition = favPreviewsItems.indexOf(item);
							isInFavs = true;
							break;
						}
					}

					// Position in the full list: favorites first, then a separator when there are any
					if (!isInFavs) {
						for (PreviewsItem item : previewsItems) {
							if (item.getPresetCode().equals(selectedPresetCode)) {
								// For example, with 3 favorites and the preset at index 4 among
								// the others, the position is 4 + 3 + 1 = 8; with no favorites it
								// is 4.
								selectedPosition = (favPreviewsItems.size() > 0) ?
										previewsItems.indexOf(item) + favPreviewsItems.size() + 1 :
										previewsItems.indexOf(item) + favPreviewsItems.size();
								break;
							}
						}
					}

					presetListAdapter.onFavChanged(action, selectedPosition);
				}

				presetListAdapter.setPendingEdit(true);
				presetListAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Binds the layout views. The intensity panel views are public fields so that other classes
	 * holding this activity can reach them.
	 */
	private void findViews() {

		imgClose = findViewById(R.id.imgClose);
		imgCheck = findViewById(R.id.imgCheck);
		lytPresets = findViewById(R.id.lytPresets);
		lytPresetList = findViewById(R.id.lytPresetList);
		lytBottom = findViewById(R.id.lytBottom);
		lytPresetsButton = findViewById(R.id.lytPresetsButton);
		lytEditButton = findViewById(R.id.lytEditButton);
		lytFavorites = findViewById(R.id.lytFavorites);

		imgPresets = findViewById(R.id.imgPresets);
		imgAdjustments = findViewById(R.id.imgAdjustments);
		imgFavorites = findViewById(R.id.imgFavorites);

		frameLayout = findViewById(R.id.frameLayout);
		lytAdjust = findViewById(R.id.lytAdjust);
		lytAdjustList = findViewById(R.id.lytAdjustList);
		lytEdit = findViewById(R.id.lytEdit);
		lytSlowDown = findViewById(R.id.lytSlowDown);
		txSlowDown = findViewById(R.id.txSlowDown);
		lottieAnimation = findViewById(R.id.lottieAnimation);
		lytQuickExport = findViewById(R.id.lytQuickExport);

		lytIntensity = findViewById(R.id.lytIntensity);
		seekBarIntensity = findViewById(R.id.seekBarIntensity);
		lytCancelIntensity = findViewById(R.id.lytCancelIntensity);
		lytSaveIntensity = findViewById(R.id.lytSaveIntensity);
		lytIntensityContent = findViewById(R.id.lytIntensityContent);
		lytSeePreset = findViewById(R.id.lytSeePreset);
		lytPresetCode = findViewById(R.id.lytPresetCode);
		txPresetCode = findViewById(R.id.txPresetCode);

		lytTop = findViewById(R.id.lytTop);
		lytMain = findViewById(R.id.lytMain);

		viewFull = findViewById(R.id.viewFull);

	}

	/**
	 * Presets tab. Passing true keeps the adjustment list visible while the presets tab is
	 * selected, which onCancelTapped uses to return from a tool.
	 */
	public void showPresetFragment(boolean isAdjustmentFragment) {
		setBottomActionButtonStates(BottomTab.PRESETS, isAdjustmentFragment);
	}

	private void initViews() {

		// Created only once, so subscribers that got it from getSeekBarSource stay connected.
		if (seekBarSource == null) {
			seekBarSource = io.reactivex.subjects.PublishSubject.create();
		}

		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks before leaving when the image was changed
				if (isImageEdited(lastPathOfImage)) {
					bottomSheetDialog.show();
				} else {
					finish();
					editScreenTasksAreDone();
				}

			}
		});

		imgCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ProgressDialogManager.getInstance().showSavingDialog(EditPhotoActivity.this);

				saveEditedImage(false, null);

			}
		});

		lytPresetsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBottomActionButtonStates(BottomTab.PRESETS, false);
				// Leaving the favorites tab makes its button tappable again; it is disabled while
				// that tab is open, so a second tap does not renavigate.
				lytFavorites.setClickable(true);
			}
		});

		lytEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBottomActionButtonStates(BottomTab.EDIT, false);
				lytFavorites.setClickable(true);
			}
		});

		lytFavorites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only premium owners (own == 1) can open the favorites tab; others get the
				// premium dialog with screen name "TAB". With no premium record, the tap does
				// nothing.
				if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(EditPhotoActivity.this) != null) {

					if (AppPreferences.getInstance().fetchPremium(EditPhotoActivity.this).getOwn() == 1) {
						setBottomActionButtonStates(BottomTab.FAVORITES, false);
						lytFavorites.setClickable(false);
					} else {
						showPremiumFavoriteDialog("TAB", "", "", "");
					}

				}

			}
		});

		lytQuickExport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareBottomSheetDialog.show();
			}
		});

		// The screen opens with saving disabled and quick export hidden; imageEditedCheck and
		// onOkTappedOnAdjustments enable them later.
		deactiveSaveButton();
		hideQuickExportButton();
	}

	/**
	 * The screen name tells the dialog where it was opened from: "TAB" from the favorites tab,
	 * "FAVPRESET" from the favorite button.
	 */
	private void showPremiumFavoriteDialog(String screenName, String presetCode, String presetPlan, String collectionName) {
		FragmentManager sfm = getSupportFragmentManager();

		PremiumFavoriteDialog premiumFavoriteDialog = new PremiumFavoriteDialog();
		Bundle bundle = new Bundle();
		bundle.putString("screenName", screenName);
		bundle.putString("presetCode", presetCode);
		bundle.putString("presetPlan", presetPlan);
		bundle.putString("collectionName", collectionName);

		premiumFavoriteDialog.setArguments(bundle);

		premiumFavoriteDialog.show(sfm, "PREMIUM_FAVORITE");
	}

	/**
	 * The grey icon and the disabled click always change together, so the icon shows whether
	 * saving is possible.
	 */
	private void deactiveSaveButton() {
		imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.check_icon_grey_shadow));
		imgCheck.setClickable(false);
	}

	private void activateSaveButton() {
		imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.check_icon_white_shadow));
		imgCheck.setClickable(true);
	}

	private void showQuickExportButton() {
		lytQuickExport.setVisibility(View.VISIBLE);
		lytQuickExport.setClickable(true);
	}

	private void hideQuickExportButton() {
		lytQuickExport.setVisibility(View.GONE);
		lytQuickExport.setClickable(false);
	}

	/**
	 * Restores the full editing frame. isFromAdjust chooses the list: true shows the adjustment
	 * tools and marks the adjustments icon active, false shows the presets.
	 */
	private void showPresetMenu(boolean isFromAdjust) {
		frameLayout.setVisibility(View.VISIBLE);
		lytTop.setVisibility(View.VISIBLE);
		lytEdit.setVisibility(View.VISIBLE);
		lytBottom.setVisibility(View.VISIBLE);

		if (isFromAdjust) {

			lytAdjust.setVisibility(View.VISIBLE);
			lytPresets.setVisibility(View.GONE);
			imgPresets.setImageDrawable(getResources().getDrawable(R.drawable.preset_inactive_icon));
			imgAdjustments.setImageDrawable(getResources().getDrawable(R.drawable.adjustment_active_icon));
			imgFavorites.setImageDrawable(getResources().getDrawable(R.drawable.fav_inactive_icon));

		} else {

			lytAdjust.setVisibility(View.GONE);
			lytPresets.setVisibility(View.VISIBLE);
			imgPresets.setImageDrawable(getResources().getDrawable(R.drawable.preset_active_icon));
			imgAdjustments.setImageDrawable(getResources().getDrawable(R.drawable.adjustment_inactive_icon));
			imgFavorites.setImageDrawable(getResources().getDrawable(R.drawable.fav_inactive_icon));

		}

		imgClose.setVisibility(View.VISIBLE);
		imgCheck.setVisibility(View.VISIBLE);
	}

	private void showEditMenu() {

		frameLayout.setVisibility(View.VISIBLE);
		lytTop.setVisibility(View.VISIBLE);
		imgPresets.setImageDrawable(getResources().getDrawable(R.drawable.preset_inactive_icon));
		imgFavorites.setImageDrawable(getResources().getDrawable(R.drawable.fav_inactive_icon));
		imgAdjustments.setImageDrawable(getResources().getDrawable(R.drawable.adjustment_active_icon));
		lytPresets.setVisibility(View.GONE);
		lytAdjust.setVisibility(View.VISIBLE);
	}

	/**
	 * The top bar and both bottom lists are hidden, so the favorites fragment fills the frame.
	 */
	private void showFavoritesMenu() {

		lytTop.setVisibility(View.GONE);
		imgPresets.setImageDrawable(getResources().getDrawable(R.drawable.preset_inactive_icon));
		imgFavorites.setImageDrawable(getResources().getDrawable(R.drawable.fav_active_icon));
		imgAdjustments.setImageDrawable(getResources().getDrawable(R.drawable.adjustment_inactive_icon));
		lytAdjust.setVisibility(View.GONE);
		lytPresets.setVisibility(View.GONE);
	}

	/**
	 * Navigates to the tab fragment first and then sets up the bottom menu. Presets (tab 0) and
	 * edit (tab 1) log a tab-opened event the first time; favorites logs nothing.
	 */
	private void setBottomActionButtonStates(BottomTab tab, boolean isFromAdjust) {

		switch (tab) {

			case EDIT:
				setTabSelection(1);
				showEditMenu();
				if (isAdjustmentTabTapped == false) {
					// new File is given originalImagePath, so the ORIGINAL_IMAGE extra must be
					// present before any tab is opened.
					AnalyticsManager.getInstance().logTabOpened(this, new File(originalImagePath).getName(), 1, where);
					isAdjustmentTabTapped = true;
				}
				break;

			case PRESETS:
				setTabSelection(0);
				showPresetMenu(isFromAdjust);
				if (isPresetTabTapped == false) {
					AnalyticsManager.getInstance().logTabOpened(this, new File(originalImagePath).getName(), 0, where);
					isPresetTabTapped = true;
				}
				break;

			case FAVORITES:
				setTabSelection(2);
				showFavoritesMenu();
				break;
		}
	}

	@Override
	public void onPresetSelected(String presetCode, String colorCode, String collectionName, String collectionDetail, String presetPlan, String emojiCode) {

		// A null plan becomes "", because showIntensityMenu calls equals on it without a null
		// check.
		if (presetPlan == null) presetPlan = "";

		// Without a stored premium record no intensity panel is shown; otherwise ownership decides
		// how the panel looks.
		if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(EditPhotoActivity.this) != null) {

			if (AppPreferences.getInstance().fetchPremium(EditPhotoActivity.this).getOwn() == 1) {
				showIntensityMenu(true, presetCode, colorCode, collectionName, collectionDetail, presetPlan, emojiCode, null, null);
			} else {
				showIntensityMenu(false, presetCode, colorCode, collectionName, collectionDetail, presetPlan, emojiCode, null, null);
			}

		}
	}

	/**
	 * The referral dialog is told it was opened from the preset info screen and which preset and
	 * collection led there.
	 */
	private void showReferralDialog(String presetCode, String collectionName) {
		FragmentManager sfm = getSupportFragmentManager();

		ReferralDialog referralDialog = new ReferralDialog();
		Bundle bundle = new Bundle();
		bundle.putString("screenName", "PRESETINFODIALOG");
		bundle.putString("presetCode", presetCode);
		bundle.putString("collectionName", collectionName);
		referralDialog.setArguments(bundle);
		referralDialog.show(sfm, "REFERRAL_FRAGMENT");
	}

	private void showDiscoveredPremiumFeatureDialog(String presetCode, String presetPlan, String collectionName) {
		FragmentManager sfm = getSupportFragmentManager();
		DiscoveredPremiumDialog discoveredPremiumDialog = new DiscoveredPremiumDialog();
		Bundle bundle = new Bundle();
		bundle.putString("screenName", "ThumbnailSelection");
		bundle.putString("presetCode", presetCode);
		bundle.putString("presetPlan", presetPlan);
		bundle.putString("collectionName", collectionName);
		discoveredPremiumDialog.setArguments(bundle);
		discoveredPremiumDialog.show(sfm, "DISCOVERED_PREMIUM");
	}

	private void showPresetInfoDialog(String presetCode, String colorCode, String collectionName, String collectionDetail,
									  String presetPlan) {
		FragmentManager sfm = getSupportFragmentManager();
		SelectedPresetInfoDialog presetInfoDialog = new SelectedPresetInfoDialog();
		Bundle bundle = new Bundle();
		bundle.putString("presetCode", presetCode);
		bundle.putString("colorCode", colorCode);
		bundle.putString("collectionName", collectionName);
		bundle.putString("collectionDetail", collectionDetail);
		bundle.putString("presetPlan", presetPlan);
		presetInfoDialog.setArguments(bundle);
		presetInfoDialog.show(sfm, "PRESET_INFO");
	}

	/**
	 * Called when the last-edit entry is tapped. It rebuilds the selection from the metadata and
	 * adjustments stored for imagePath, updates the selected-preset fields, and opens the
	 * intensity panel with the saved intensity as the seek bar start.
	 */
	@Override
	public void lastEditImageTappedListener(boolean isOwned) {

		Map<String, Object> presetDataMap = PresetDataManager.getInstance().readPresetInfo(imagePath.toString());
		String presetCode = null, colorCode = null, collectionName = null, collectionDetail = null, presetPlan = null;
		// Stays null when no intensity is stored, and the seek bar then keeps its current
		// position.
		Integer intensity = null;

		presetCode = (String) presetDataMap.get("presetCode");
		selectedPresetCode = presetCode;

		collectionName = (String) presetDataMap.get("collectionName");
		this.collectionName = collectionName;

		presetPlan = (String) presetDataMap.get("presetPlan");
		selectedPresetPlan = presetPlan;

		if (presetDataMap.containsKey("colorCode") && presetDataMap.get("colorCode") != null) {
			colorCode = (String) presetDataMap.get("colorCode");
			selectedColorCode = (String) presetDataMap.get("colorCode");
		}

		if (presetDataMap.containsKey("collectionDetail") && presetDataMap.get("collectionDetail") != null) {
			collectionDetail = (String) presetDataMap.get("collectionDetail");
			selectedCollectionDetail = (String) presetDataMap.get("collectionDetail");
		}

		Map<String, Object> adjustmentDataMap = PresetDataManager.getInstance().readAdjustments(imagePath.toString());

		if (adjustmentDataMap.containsKey("intensity") && adjustmentDataMap.get("intensity") != null) {
			intensity = (Integer)adjustmentDataMap.get("intensity");
		}

		showIntensityMenu(isOwned, presetCode, colorCode, collectionName, collectionDetail, presetPlan, null, IntensitySource.LAST_EDIT, intensity);
	}

	public void showIntensityMenu(boolean isOwned, String presetCode, String colorCode, String collectionName, String collectionDetail,
								  String presetPlan, String emojiCode, IntensitySource from, Integer intensity) {

		// The panel needs both a preset code and a collection detail; without either it is hidden
		// and nothing else runs.
		if (presetCode == null || presetCode.equals("") || collectionDetail == null || collectionDetail.equals("")) {
			lytIntensity.setVisibility(View.GONE);
			return;
		} else {
			lytIntensity.setVisibility(View.VISIBLE);
		}

		if (isOwned) {

			lytSeePreset.setVisibility(View.GONE);
			lytPresetCode.setVisibility(View.VISIBLE);
			txPresetCode.setText(presetCode);

			// Owners see the preset code. HQ presets get a fixed dark background, and the others
			// use their own color code, which must be a string Color.parseColor accepts, such as
			// "#RRGGBB".
			if (presetPlan.equals("HQ")) {
				lytPresetCode.setBackgroundColor(Color.parseColor("#262726"));
			} else {
				lytPresetCode.setBackgroundColor(Color.parseColor(colorCode));
			}

		} else {

			if (!presetPlan.equals("PREMIUM")) {
				lytSeePreset.setVisibility(View.VISIBLE);
				lytPresetCode.setVisibility(View.GONE);
				if (presetPlan.equals("HQ")) {
				}
			} else {
				lytSeePreset.setVisibility(View.VISIBLE);
				lytPresetCode.setVisibility(View.GONE);
			}

		}

		if (intensity != null) {
			seekBarIntensity.setProgress(intensity);

		}

		// Non-owners get the premium dialog as soon as the panel opens, both for a direct preset
		// tap (null source) and for the last-edit entry.
		if (from == null) {
			if (!isOwned) {
				showDiscoveredPremiumFeatureDialog(presetCode, presetPlan, collectionName);
			}
		}

		if (from != null && from.equals(IntensitySource.LAST_EDIT)) {
			if (!isOwned) {
				showDiscoveredPremiumFeatureDialog(presetCode, presetPlan, collectionName);
			}
		}

		// The listener is replaced on every call and captures this call's parameters, so a tap
		// always acts on the most recently shown preset.
		lytIntensityContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (from == null) {

					if (isOwned) {
						if (!presetPlan.equals("HQ")) {
							showPresetInfoDialog(presetCode, colorCode, collectionName, collectionDetail, presetPlan);
						}
					} else {
						// A free user tapping a fresh preset sees the referral dialog when
						// consumeQuota returns true, and the premium dialog otherwise.
						if (AppPreferences.getInstance().consumeQuota(AppPreferences.LimitType.PRESET_INFO_POPUP, EditPhotoActivity.this)) {
							showReferralDialog(presetCode, collectionName);
						} else {
							showDiscoveredPremiumFeatureDialog(presetCode, presetPlan, collectionName);
						}

					}

				}

				if (from != null && from.equals(IntensitySource.LAST_EDIT)) {

					if (isOwned) {

						if (presetCode != null && !presetPlan.equals("HQ")) {
							showPresetInfoDialog(presetCode, colorCode, collectionName, collectionDetail, presetPlan);
						}

					} else {

						if (presetCode != null) {
							showDiscoveredPremiumFeatureDialog(presetCode, presetPlan, collectionName);
						}

					}
				}
			}


		});

		seekBarIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// Every progress change is emitted, both drags and setProgress calls, because the
				// from-user flag is ignored.
				seekBarSource.onNext(i);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

	}

	/**
	 * Fragments subscribe here to follow intensity changes while the panel is open.
	 */
	public io.reactivex.subjects.PublishSubject<Integer> getSeekBarSource() {
		return seekBarSource;
	}

	/**
	 * The tool argument is ignored; both top buttons are hidden for every tool, so the tool must
	 * be closed from its own controls.
	 */
	private void hideTopActionButtons(EditTool tool) {
		imgCheck.setVisibility(View.GONE);
		imgClose.setVisibility(View.GONE);
	}

	@Override
	public void onItemSelected(EditTool tool) {

		// The tool list is hidden and the frame stays visible, so the tool fragment added next
		// covers the edit fragment.
		lytEdit.setVisibility(View.GONE);
		frameLayout.setVisibility(View.VISIBLE);

		hideTopActionButtons(tool);

		switch (tool) {

			case CONTRAST:
				contrastFragment();
				break;
			case BRIGHTNESS:
				brightnessFragment();
				break;
			case SATURATION:
				saturationFragment();
				break;
			case ROTATE:
				rotateFragment();
				break;
			case CROP:
				cropFragment();
				break;
		}

	}

	public String pathHelper(String path, Context context) {

		String newPath = path;

		if (path.contains("file://")) {
			try {
				newPath = FilePathResolver.getPath(context, Uri.parse(path));
			} catch (URISyntaxException e) {
				Sentry.capture(e);
				e.printStackTrace();
			}
		}

		return newPath;
	}

	/**
	 * Adds the tool on top of the tab fragment with a back-stack entry, so popping it shows the
	 * edit fragment again. Each tool gets the resolved current path and the live adjustmentData
	 * map.
	 */
	private void contrastFragment() {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		ContrastFragment contrastFragment = ContrastFragment.newInstance(pathHelper(path, this), adjustmentData);
		fragmentTransaction.add(frameLayout.getId(), contrastFragment, "CONTRAST_FRAGMENT");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	private void brightnessFragment() {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		BrightnessFragment brightnessFragment = BrightnessFragment.newInstance(pathHelper(path, this), adjustmentData);
		fragmentTransaction.add(frameLayout.getId(), brightnessFragment, "BRIGHTNESS_FRAGMENT");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	private void saturationFragment() {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		SaturationFragment saturationFragment = SaturationFragment.newInstance(pathHelper(path, this), adjustmentData);
		fragmentTransaction.add(frameLayout.getId(), saturationFragment, "SATURATION_FRAGMENT");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	private void rotateFragment() {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		RotateFragment rotateFragment = RotateFragment.newInstance(pathHelper(path, this), adjustmentData);
		fragmentTransaction.add(frameLayout.getId(), rotateFragment, "ROTATE_FRAGMENT");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * The crop tool reports its bitmaps through onCropCompleted; the crop count lives in the
	 * adjustment map under "cropOccurrence".
	 */
	private void cropFragment() {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		CropFragment cropFragment = CropFragment.newInstance(pathHelper(path, this), adjustmentData);
		fragmentTransaction.add(frameLayout.getId(), cropFragment, "CROP_FRAGMENT");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Returns from a tool to the presets tab while keeping the adjustment list visible.
	 */
	public void onCancelTapped() {

		showPresetFragment(true);
	}

	/**
	 * Receives a tool's result, records the new adjustments and path, and re-broadcasts the image
	 * with isFromOkButton set. The selected preset is left as it was.
	 */
	public void onOkTappedOnAdjustments(AdjustmentResultType type, String pathOfEditedImage, Map<String, Object> adjustData) {

		if (type == AdjustmentResultType.INTESITY) {
			setBottomActionButtonStates(BottomTab.PRESETS, false);
		} else if (type == AdjustmentResultType.ADJUSTMENT) {
			setBottomActionButtonStates(BottomTab.EDIT, false);
		}

		// This runs after adjustmentData takes the new values. The save button is then
		// enabled regardless of the result.
		adjustmentData = adjustData;
		imageEditedCheck(pathOfEditedImage);
		activateSaveButton();
		lastPathOfImage = pathOfEditedImage;
		hashMapAdjustment = new HashMap<>(adjustmentData);

		// 255 is the default intensity, so only a changed intensity is logged with the current
		// preset, plan and collection.
		if (hashMapAdjustment.containsKey("intensity") && hashMapAdjustment.get("intensity") != null && (Integer) hashMapAdjustment.get("intensity") != 255) {

			AnalyticsManager.getInstance().logIntensityChanged(this, selectedPresetPlan, selectedPresetCode,
					collectionName, (Integer) hashMapAdjustment.get("intensity"));
		}

		// The preset fields are sent as null; receivers get only the new path and adjustments.
		broadCastHelper(pathOfEditedImage, hashMapAdjustment, true, null, null, null, null);

	}

	private void broadCastHelper(String pathOfEditedImage, HashMap<String, Object> adjustData, boolean isFromOkButton,
								 String presetCode, String presetPlan, String collectionName, ImageSelectionType tempType) {

		if (!pathOfEditedImage.startsWith("file://")) {

			if(!AppUtils.getInstance().isValidUrl(pathOfEditedImage)) {
				path = pathOfEditedImage;
				pathOfEditedImage = "file://" + pathOfEditedImage;
			} else {
				path = pathOfEditedImage;
			}

		} else {
			path = pathOfEditedImage;
		}

		// The broadcast path becomes the path that later exit checks test with isImageEdited.
		lastPathOfImage = pathOfEditedImage;
		Intent broadcast = new Intent("thumbnail_tapped");
		broadcast.putExtra("image_path", pathOfEditedImage);
		broadcast.putExtra("hashMapAdjustment", adjustData);
		broadcast.putExtra("isFromOkButton", isFromOkButton);
		broadcast.putExtra("presetCode", presetCode);
		broadcast.putExtra("presetPlan", presetPlan);
		broadcast.putExtra("collectionName", collectionName);
		broadcast.putExtra("type", tempType);
		// A local broadcast with action "thumbnail_tapped": only receivers in this app get the
		// path, the adjustments and the selection type.
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	/**
	 * Sent with a global sendBroadcast, not the local manager, under the action
	 * "edit_screen_tasks_are_done". It follows each closing of the screen without opening the
	 * shop.
	 */
	public void editScreenTasksAreDone() {

		Intent broadcast = new Intent("edit_screen_tasks_are_done");
		sendBroadcast(broadcast);

	}

	/*
	 * Saves the image with the selections made in the edit screen;
	 * the flag and the share type are passed on to the save step
	 */
	private void saveEditedImage(boolean isForOriginalImage, ShareType shareType) {

		// With a preset applied, one ImageLoadTask does all the saving with the preset image, the
		// combined view, the adjustments, the crop and the preset metadata. Analytics are logged
		// as soon as the task starts.
		if (presetAppliedImagePath != null) {
			ImageFileManager.ImageLoadTask task = new ImageFileManager.ImageLoadTask(this,
					presetAppliedImagePath, imagePath,
					selectedPresetCode, isSelectedPresetFavorite,
					emojiCodeOfSelectedPreset, editPhotoFragment.getCombinedView(),
					hashMapAdjustment, croppedImage, collectionName, isForOriginalImage,
					selectedPresetPlan, shareType, selectedColorCode, selectedCollectionDetail);

			task.execute();

			AnalyticsManager.getInstance().logImageSaved(this, selectedPresetPlan, selectedPresetCode, collectionName,
					emojiCodeOfSelectedPreset, new File(originalImagePath).getName(), hashMapAdjustment);

		} else {
			Bitmap bitmap = null;
			String path = pathHelper(selectedType == ImageSelectionType.ORIGINAL_IMAGE ? originalImagePath : imagePath.toString(), this);

			bitmap = BitmapFactory.decodeFile(path);

			if (selectedType == ImageSelectionType.ORIGINAL_IMAGE) {

				// Choosing the original image replaces the workspace copy with the decoded
				// original before the final save.
				ImageFileManager.getInstance().saveWorkspaceImage(this, bitmap, imagePath);
			}
			// A crop replaces the workspace copy with the cropped bitmap, which is then rotated by
			// the stored "rotate" value. Without a crop, the decoded bitmap is rotated instead.
			// hashMapAdjustment must therefore already hold an Integer "rotate".
			if (croppedImage != null) {

				ImageFileManager.getInstance().saveWorkspaceImage(this, croppedImage, imagePath);

				croppedImage = ImageFileManager.getInstance().rotateBitmap(croppedImage, (Integer) hashMapAdjustment.get("rotate"));
				crImage = croppedImage;

			} else {
				bitmap = ImageFileManager.getInstance().rotateBitmap(bitmap, (Integer) hashMapAdjustment.get("rotate"));
			}
			ImageFileManager.getInstance().saveFinalImage(this, bitmap, imagePath,
					editPhotoFragment.getCombinedView(), croppedImage, hashMapAdjustment);

			PresetDataManager.getInstance().writeFavoritePreset(imagePath, selectedPresetCode, isSelectedPresetFavorite,
					emojiCodeOfSelectedPreset, collectionName, selectedPresetPlan, selectedColorCode, selectedCollectionDetail);

			// The adjustments are written with the gallery flag and the share type, and
			// updateAdjustmentDataCompleted later acts on the same two values.
			PresetDataManager.getInstance().writeAdjustments(this, imagePath, hashMapAdjustment, isForOriginalImage, shareType);

			AnalyticsManager.getInstance().logImageSaved(this, selectedPresetPlan, selectedPresetCode, collectionName,
					emojiCodeOfSelectedPreset, new File(originalImagePath).getName(), hashMapAdjustment);

		}

		// Runs in both branches, so a cropped original is saved whether or not a preset was
		// applied.
		if (croppedOriginalImage != null) {

			ImageFileManager.getInstance().saveCroppedOriginal(this, croppedOriginalImage, imagePath);
		}
	}

	public void exportImage() {
		ProgressDialogManager.getInstance().showSavingDialog(this);
		String pathOfEditedImage = ImageFileManager.getInstance().getFinalPath(originalImagePath);

		if (pathOfEditedImage != null && pathOfEditedImage.contains("file://")) {
			pathOfEditedImage = pathOfEditedImage.replace("file://", "");
			try {
				ImageSaver saver = ImageSaver.getInstance();
				saver.saveImageToGallery(this, pathOfEditedImage, false);

				pathOfEditedImage = ImageFileManager.getInstance().getWorkspacePath(pathOfEditedImage);
				lastPathOfImage = pathOfEditedImage;

			} catch (IOException e) {
				Sentry.capture(e);
				e.printStackTrace();
			}

		}

		// The saving dialog stays up for one second after the export, and then the confirmation
		// toast appears.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ProgressDialogManager.getInstance().dismissSavingDialog();
				Toast.makeText(EditPhotoActivity.this,
						getResources().getString(R.string.single_exported),
						Toast.LENGTH_SHORT).show();

				// Asks for a rating once the third export is reached
				if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getExportedPhoto(EditPhotoActivity.this) < 3) {

					AppPreferences.getInstance().incrementExportedPhoto(EditPhotoActivity.this);

					if (AppPreferences.getInstance().getExportedPhoto(EditPhotoActivity.this) == 3) {
						RateDialog.getInstance().showRateDialog(EditPhotoActivity.this);
					}

				}

			}
		}, 1000);

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onSelected(Uri pathOfImage, String code, boolean isFav, String collectionInfo, int emojiCode,
						   ImageSelectionType type, String presetPlan, String colorCode, String collectionDetail, boolean isCancelled) {

		// A cancelled selection changes nothing. lastSelectionType is recorded for every other
		// type, including SHOP.
		if (!isCancelled) {

			if (presetPlan == null) presetPlan = "";

			this.lastSelectionType = type;

			switch (type) {

				case ORIGINAL_IMAGE:

					// Back to the untouched original. The preset, favorite, emoji and crop fields
					// are cleared, the adjustments are reset to defaults, saving and quick export
					// are disabled, and the original path is broadcast.
					selectedType = ImageSelectionType.ORIGINAL_IMAGE;
					hashMapAdjustment = new HashMap<String, Object>(clearAdjustmentData(type));
					selectedPresetCode = null;
					isSelectedPresetFavorite = false;
					emojiCodeOfSelectedPreset = 0;
					presetAppliedImagePath = null;
					collectionName = null;
					croppedImage = null;
					crImage = null;
					croppedOriginalImage = null;
					crOriginalImage = null;
					selectedPresetPlan = presetPlan;
					selectedColorCode = null;
					selectedCollectionDetail = null;
					hideQuickExportButton();
					deactiveSaveButton();
					broadCastHelper(pathOfImage.toString(), hashMapAdjustment, false, selectedPresetCode, selectedPresetPlan, collectionInfo, type);

					break;

				case LAST_IMAGE:

					// The adjustments and metadata stored for the last edit are reloaded, and the
					// selection fields are rebuilt from them, each falling back to null.
					// presetAppliedImagePath is null, so a later save uses the decode path.
					adjustmentData = PresetDataManager.getInstance().readAdjustments(pathHelper(pathOfImage.toString(), this));
					Map<String, Object> metaData = PresetDataManager.getInstance().readPresetInfo(pathHelper(pathOfImage.toString(), this));
					selectedPresetCode = null;

					if (metaData.containsKey("presetCode") && metaData.get("presetCode") != null) {
						selectedPresetCode = (String) metaData.get("presetCode");
					}

					isSelectedPresetFavorite = false;
					emojiCodeOfSelectedPreset = 0;
					collectionName = null;

					if (metaData.containsKey("collectionName") && metaData.get("collectionName") != null) {
						collectionName = (String) metaData.get("collectionName");
					}

					presetAppliedImagePath = null;
					selectedCollectionDetail = null;

					if (metaData.containsKey("collectionDetail") && metaData.get("collectionDetail") != null) {
						selectedCollectionDetail = (String) metaData.get("collectionDetail");
					}

					selectedColorCode = null;

					if (metaData.containsKey("colorCode") && metaData.get("colorCode") != null) {
						selectedColorCode = (String) metaData.get("colorCode");
					}

					selectedPresetPlan = null;

					if (metaData.containsKey("presetPlan") && metaData.get("presetPlan") != null) {
						selectedPresetPlan = (String) metaData.get("presetPlan");
					}

					hideQuickExportButton();
					deactiveSaveButton();
					// Saving stays disabled until a tool changes something, because reopening the
					// last edit alone is not a change.
					hashMapAdjustment = new HashMap<String, Object>(adjustmentData);
					broadCastHelper(pathOfImage.toString(), hashMapAdjustment, false, selectedPresetCode, selectedPresetPlan, collectionInfo, type);

					break;

				case PRESET_IMAGE:

					// A preset thumbnail with no code does nothing.
					if (code != null) {

						// Premium owners can apply any preset without limits, and their favorite
						// button acts directly.
						if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(EditPhotoActivity.this) != null &&
								AppPreferences.getInstance().fetchPremium(EditPhotoActivity.this).getOwn() == 1) {


							AnalyticsManager.getInstance().logPresetApplied(this, presetPlan, code, collectionInfo, emojiCode,
									new File(originalImagePath).getName());


							selectedPresetCode = code;
							isSelectedPresetFavorite = isFav;
							emojiCodeOfSelectedPreset = emojiCode;
							selectedPresetPlan = presetPlan;
							selectedCollectionDetail = collectionDetail;
							selectedColorCode = colorCode;
							presetAppliedImagePath = pathOfImage.toString();
							// clearAdjustmentData runs before imageEditedCheck, so the fresh
							// defaults are compared with the stored adjustments. For a preset
							// image given as a URL, isImageEdited returns true, so saving and
							// quick export are enabled.
							hashMapAdjustment = new HashMap<String, Object>(clearAdjustmentData(type));
							imageEditedCheck(pathOfImage.toString());
							croppedImage = null;
							crImage = null;
							croppedOriginalImage = null;
							crOriginalImage = null;
							broadCastHelper(pathOfImage.toString(), hashMapAdjustment, false, selectedPresetCode,
									selectedPresetPlan, collectionInfo, type);
							this.collectionName = collectionInfo;

							prepareFavActionButton(selectedPresetCode, selectedPresetPlan, collectionInfo, true);

						} else if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(EditPhotoActivity.this) != null &&
								AppPreferences.getInstance().fetchPremium(EditPhotoActivity.this).getOwn() == 0) {

							if (presetPlan.equals("PREMIUM")) {

								// Free users pass RateLimiter for PREMIUM presets; each accepted
								// apply then follows the same steps as the owner branch.
								if (RateLimiter.getInstance().tryAcquire(EditPhotoActivity.this, true)) {

									AnalyticsManager.getInstance().logPresetApplied(this, presetPlan, code, collectionInfo, emojiCode,
											new File(originalImagePath).getName());


									selectedPresetCode = code;
									isSelectedPresetFavorite = isFav;
									emojiCodeOfSelectedPreset = emojiCode;
									selectedPresetPlan = presetPlan;
									selectedColorCode = colorCode;
									selectedCollectionDetail = collectionDetail;
									presetAppliedImagePath = pathOfImage.toString();
									hashMapAdjustment = new HashMap<String, Object>(clearAdjustmentData(type));
									imageEditedCheck(pathOfImage.toString());
									croppedImage = null;
									crImage = null;
									croppedOriginalImage = null;
									crOriginalImage = null;
									broadCastHelper(pathOfImage.toString(), hashMapAdjustment, false, selectedPresetCode,
											selectedPresetPlan, collectionInfo, type);

									this.collectionName = collectionInfo;

									// Warns once more than half of the allowed applies are used
									if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchRestriction(this) != null &&
											AppPreferences.getInstance().getIds(EditPhotoActivity.this, AppPreferences.getInstance().getUserId(EditPhotoActivity.this)).size()
													> AppPreferences.getInstance().fetchRestriction(this).getCount() / 2) {

										showSlowDownMenu();
									}

								} else {

									// Over the limit, the referral dialog appears while
									// consumeQuota allows it; otherwise the exceeded dialog shows
									// the limiter's remaining wait time.
									if (AppPreferences.getInstance().consumeQuota(AppPreferences.LimitType.PRESET_APPLY_EXCEEDED, this)) {
										FragmentManager sfm = getSupportFragmentManager();
										ReferralDialog referralDialog = new ReferralDialog();
										Bundle bundle = new Bundle();
										bundle.putString("screenName", "PREMIUMPRESETEXCEED");
										bundle.putString("presetCode", code);
										bundle.putString("collectionName", collectionInfo);
										referralDialog.setArguments(bundle);
										referralDialog.show(sfm, "REFERRAL_FRAGMENT");
									} else {
										FragmentManager sfm = getSupportFragmentManager();

										PresetApplyExceededDialog exceededDialog = new PresetApplyExceededDialog();
										Bundle bundle = new Bundle();
										bundle.putLong("remainingTime", RateLimiter.getInstance().getWaitTime());
										bundle.putString("presetCode", code);
										bundle.putString("presetPlan", presetPlan);
										bundle.putString("collectionName", collectionInfo);

										exceededDialog.setArguments(bundle);
										exceededDialog.show(sfm, "PRESET_APPLY_EXCEEDED");
									}

								}
							} else {

								AnalyticsManager.getInstance().logPresetApplied(this, presetPlan, code, collectionInfo, emojiCode,
										new File(originalImagePath).getName());

								selectedPresetCode = code;
								isSelectedPresetFavorite = isFav;
								emojiCodeOfSelectedPreset = emojiCode;
								presetAppliedImagePath = pathOfImage.toString();
								selectedPresetPlan = presetPlan;
								selectedColorCode = colorCode;
								selectedCollectionDetail = collectionDetail;
								hashMapAdjustment = new HashMap<String, Object>(clearAdjustmentData(type));
								imageEditedCheck(pathOfImage.toString());
								croppedImage = null;
								crImage = null;
								croppedOriginalImage = null;
								crOriginalImage = null;
								broadCastHelper(pathOfImage.toString(), hashMapAdjustment, false, selectedPresetCode,
										selectedPresetPlan, collectionInfo, type);
								this.collectionName = collectionInfo;
							}

							// Free users get the favorite button with isOwned false, so tapping it
							// opens the premium dialog. This runs for every free-user preset tap,
							// including one the limiter rejected.
							prepareFavActionButton(selectedPresetCode, selectedPresetPlan, collectionInfo, false);

						}


					}

					break;

				case SHOP:

					isShopTapped = true;

					// With unsaved changes the save/discard sheet is shown first
					if (isImageEdited(lastPathOfImage)) {
						bottomSheetDialog.show();
					} else {
						Intent intent = new Intent(this, TransitionActivity.class);
						startActivity(intent);
					}

					break;
			}

		}

	}

	/**
	 * Inflating with viewFull as the root attaches the favorite panel to it. The Lottie star stays
	 * hidden until an add plays it.
	 */
	private void initFavActionView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		favActionView = inflater.inflate(R.layout.fav_action, viewFull);
		lytContainerFavAction = favActionView.findViewById(R.id.lytContainerFavAction);
		lytFavActionBar = favActionView.findViewById(R.id.lytBar);
		lytFavContainer = favActionView.findViewById(R.id.lytContainer);
		txFavContainerText = favActionView.findViewById(R.id.txContainerText);
		btnFavAction = favActionView.findViewById(R.id.btnAction);
		imgFavAction = favActionView.findViewById(R.id.imgAction);
		lytFavLottie = favActionView.findViewById(R.id.lytLottie);
		lytFavLottie.setVisibility(View.GONE);
		lytFavContent = favActionView.findViewById(R.id.lytContent);
	}

	/**
	 * Sets the panel to the add or remove look. The label text set here is the state:
	 * initFavButton compares the label with the add string to decide which action a tap performs.
	 */
	public void prepareFavActionButton(String presetCode, String presetPlan, String collectionName, boolean isOwned) {

		boolean isFav = isPresetInFavorites(presetCode);

		if (isFav) {

			txFavContainerText.setText(getResources().getString(R.string.remove_from_favs));
			lytFavContainer.setBackgroundColor(getResources().getColor(R.color.colorOfferPurchase));
			btnFavAction.setBackground(getResources().getDrawable(R.drawable.circle_red));
			imgFavAction.setImageDrawable(getResources().getDrawable(R.drawable.star_icon_white));

		} else {

			txFavContainerText.setText(getResources().getString(R.string.add_to_favs));
			lytFavContainer.setBackgroundColor(getResources().getColor(R.color.colorBlack));
			btnFavAction.setBackground(getResources().getDrawable(R.drawable.circle_black));
			imgFavAction.setImageDrawable(getResources().getDrawable(R.drawable.star_icon_white_outline));

		}

		initFavButton(presetCode, presetPlan, collectionName, isOwned);
	}

	private void initFavButton(String presetCode, String presetPlan, String collectionName, boolean isOwned) {
		btnFavAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// For owners, the tap toggles by label. Adding plays the star at double speed and
				// switches to the remove look when the animation ends. Removing switches to the
				// add look at once. In both cases the panel hides once the label fade ends.
				if (isOwned) {
					if (txFavContainerText.getText().toString().equals(getResources().getString(R.string.add_to_favs))) {

						addToFavs(presetCode, presetPlan, collectionName);

						lytFavLottie.setVisibility(View.VISIBLE);
						lytFavLottie.setSpeed(2);
						lytFavLottie.playAnimation();

						// Earlier listeners are removed before one is added, so repeated adds do
						// not stack end handlers.
						lytFavLottie.removeAllAnimatorListeners();
						lytFavLottie.addAnimatorListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								txFavContainerText.setText(getResources().getString(R.string.remove_from_favs));
								txFavContainerText.startAnimation(fadeIn);
								lytFavContainer.setBackgroundColor(getResources().getColor(R.color.colorOfferPurchase));
								btnFavAction.setBackground(getResources().getDrawable(R.drawable.circle_red));
								imgFavAction.setImageDrawable(getResources().getDrawable(R.drawable.star_icon_white));
								lytFavLottie.setVisibility(View.GONE);

								fadeIn.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										hideFavActionButton();
									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}
								});
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}
						});

					} else {

						removeFromFavs(presetCode, presetPlan, collectionName);

						lytFavLottie.setVisibility(View.GONE);
						txFavContainerText.setText(getResources().getString(R.string.add_to_favs));
						txFavContainerText.startAnimation(fadeIn);
						lytFavContainer.setBackgroundColor(getResources().getColor(R.color.colorBlack));
						btnFavAction.setBackground(getResources().getDrawable(R.drawable.circle_black));
						imgFavAction.setImageDrawable(getResources().getDrawable(R.drawable.star_icon_white_outline));

						fadeIn.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								hideFavActionButton();
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
					}
				} else {

					showPremiumFavoriteDialog("FAVPRESET", presetCode, presetPlan, collectionName);

				}
			}
		});

		// The empty handler consumes taps on the content, so they do not reach the outer handler,
		// which hides the panel.
		lytFavContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// A tap on the area around the panel hides it while it is visible.
		favActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lytContainerFavAction.getVisibility() == View.VISIBLE) {
					hideFavActionButton();
				}
			}
		});
	}

	/**
	 * The local list is updated first. A successful response replaces the stored favorites and
	 * others with the server's lists, and a failure undoes the local change.
	 */
	public void addToFavs(String presetCode, String presetPlan, String collectionName) {

		// The server identifies the image by the file name of its original, derived from
		// imagePath.
		String imageName = new File(ImageFileManager.getInstance().getOriginalPath(imagePath.toString())).getName();

		updatePresetList(FavoritePresetsFragment.FavoriteAction.ADDED_TO_FAVS, presetCode);

		RequestManager requestManager = new RequestManager();

		requestManager.addToFavorites(this, presetCode, imageName).enqueue(new Callback<RetrofitBaseResponse<PreviewOrdersResponse>>() {
			@Override
			public void onResponse(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Response<RetrofitBaseResponse<PreviewOrdersResponse>> response) {

				if (response.isSuccessful()) {

					if (response != null && response.body() != null && response.body().getData() != null) {

						AppPreferences.getInstance().setPreviews(response.body().getData().getFavorites());
						AppPreferences.getInstance().setSecondaryPreviews(response.body().getData().getOthers());

						AnalyticsManager.getInstance().logAddedToFavorites(EditPhotoActivity.this, presetCode, collectionName, presetPlan, "EDIT");

					}
				}

			}

			@Override
			public void onFailure(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Throwable t) {
				// On a network failure the optimistic add is undone by removing the code again.
				updatePresetList(FavoritePresetsFragment.FavoriteAction.REMOVED_FROM_FAVS, presetCode);
			}
		});

	}

	/**
	 * Mirror of addToFavs: the local list is updated first, a successful response stores the
	 * server's two lists, and a network failure re-adds the code. That re-add, as an ADDED_TO_FAVS
	 * update, rewrites only the stored lists, not the adapter.
	 */
	public void removeFromFavs(String presetCode, String presetPlan, String collectionName) {

		String imageName = new File(ImageFileManager.getInstance().getOriginalPath(imagePath.toString())).getName();

		updatePresetList(FavoritePresetsFragment.FavoriteAction.REMOVED_FROM_FAVS, presetCode);

		RequestManager requestManager = new RequestManager();

		requestManager.removeFromFavorites(this, presetCode, imageName).enqueue(new Callback<RetrofitBaseResponse<PreviewOrdersResponse>>() {
			@Override
			public void onResponse(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Response<RetrofitBaseResponse<PreviewOrdersResponse>> response) {

				if (response.isSuccessful()) {

					if (response != null && response.body() != null && response.body().getData() != null) {

						AppPreferences.getInstance().setPreviews(response.body().getData().getFavorites());
						AppPreferences.getInstance().setSecondaryPreviews(response.body().getData().getOthers());

						AnalyticsManager.getInstance().logRemovedFromFavorites(EditPhotoActivity.this, presetCode, collectionName, presetPlan, "EDIT");
					}
				}

			}

			@Override
			public void onFailure(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Throwable t) {
				updatePresetList(FavoritePresetsFragment.FavoriteAction.ADDED_TO_FAVS, presetCode);
			}
		});

	}

	public boolean isPresetInFavorites(String presetCode) {

		return false;
	}

	/**
	 * Shrinks the panel to zero and moves it down 204 pixels over 300 ms, all at once, and then
	 * hides the whole overlay. showFavActionButton starts from these same values, so the two
	 * numbers must stay equal.
	 */
	public void hideFavActionButton() {

		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(lytContainerFavAction, "scaleX", 0);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(lytContainerFavAction, "scaleY", 0);
		ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(lytContainerFavAction, "translationY", 204);
		scaleXAnimator.setDuration(300);
		scaleYAnimator.setDuration(300);
		translateYAnimator.setDuration(300);

		AnimatorSet as = new AnimatorSet();
		as.play(scaleXAnimator).with(scaleYAnimator).with(translateYAnimator);
		as.start();

		// The listener is attached right after start; the end event comes 300 ms later, so it is
		// still received.
		as.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				favActionView.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

	}

	/**
	 * Places the panel in the hidden pose (scale 0, offset 204) and animates it back to full size
	 * and position in 300 ms.
	 */
	public void showFavActionButton() {

		favActionView.setVisibility(View.VISIBLE);

		lytContainerFavAction.setFocusable(true);
		lytContainerFavAction.setTranslationY(204);
		lytContainerFavAction.setScaleX(0);
		lytContainerFavAction.setScaleY(0);
		lytContainerFavAction.setVisibility(View.VISIBLE);
		lytContainerFavAction.setFocusable(true);

		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(lytContainerFavAction, "scaleX", 1f);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(lytContainerFavAction, "scaleY", 1f);
		ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(lytContainerFavAction, "translationY", 0);
		scaleXAnimator.setDuration(300);
		scaleYAnimator.setDuration(300);
		translateYAnimator.setDuration(300);

		AnimatorSet as = new AnimatorSet();
		as.play(scaleXAnimator).with(scaleYAnimator).with(translateYAnimator);
		as.start();

		as.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	private List<PreviewsItem> prepareFavPreviews(List<PreviewsItem> previewsItems, List<PreviewsItem> favPreviewsItems) {

		return favPreviewsItems;
	}

	/**
	 * Routes the end of a save. If the shop was tapped, the screen closes and the shop opens. A
	 * plain save closes the screen and sends the done broadcast. A gallery or story save keeps the
	 * screen open and hides quick export. The gallery export or story share then runs on the saved
	 * final image.
	 */
	public void updateAdjustmentDataCompleted(boolean isSaveToGalleryClicked, ShareType type) {

		// When the shop was tapped, the shop screen opens once saving is done
		if (isShopTapped == true) {
			isShopTapped = false;
			Intent intent = new Intent(this, TransitionActivity.class);

			// finish() only schedules the close, so the export, share and dialog steps below still
			// run in this call.
			finish();
			startActivity(intent);

		} else {
			if(isSaveToGalleryClicked == false && type == null) {
				finish();
				editScreenTasksAreDone();

			}  else {
				hideQuickExportButton();
			}

		}

		// The metadata and adjustments are read back from the saved final image, so analytics and
		// referral arguments describe what was saved.
		String pathOfEditedImage = ImageFileManager.getInstance().getFinalPath(originalImagePath);
		Map<String, Object> adjustmentData = PresetDataManager.getInstance().readAdjustments(pathOfEditedImage);
		Map<String, Object> metaData = PresetDataManager.getInstance().readPresetInfo(pathOfEditedImage);
		String origImagePath = ImageFileManager.getInstance().getOriginalPath(pathOfEditedImage);

		if(isSaveToGalleryClicked == true) {

			// A free user whose export quota check returns true gets the referral dialog
			// ("5EXPORT") with the saved preset and collection instead of the export; otherwise
			// the image is logged and exported. Either way saving is disabled afterwards.
			if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(this) != null &&
					AppPreferences.getInstance().fetchPremium(this).getOwn() != 1 &&
					AppPreferences.getInstance().consumeQuota(AppPreferences.LimitType.PHOTO_EXPORT, this)) {

				FragmentManager sfm = getSupportFragmentManager();

				ReferralDialog referralDialog = new ReferralDialog();
				Bundle bundle = new Bundle();
				bundle.putString("screenName", "5EXPORT");
				if (metaData.containsKey("presetCode") && metaData.get("presetCode") != null) {
					bundle.putString("presetCode", String.valueOf(metaData.get("presetCode")));
				}
				if (metaData.containsKey("collectionName") && metaData.get("collectionName") != null) {
					bundle.putString("collectionName", String.valueOf(metaData.get("collectionName")));
				}
				referralDialog.setArguments(bundle);
				referralDialog.show(sfm, "REFERRAL_FRAGMENT");
				deactiveSaveButton();

			} else {

				AnalyticsManager.getInstance().logExport(this, selectedPresetPlan, metaData, new File(origImagePath).getName(), adjustmentData, "Quick", "Gallery");
				exportImage();
				deactiveSaveButton();
			}
		}

		// A share type sends the original image's share URI to the Instagram story intent after
		// logging a story export.
		if(type != null) {

			AnalyticsManager.getInstance().logExport(this, selectedPresetPlan, metaData, new File(origImagePath).getName(), adjustmentData, "Quick", "Story");
			AppUtils.getInstance().shareToInstagramStory(this, ImageFileManager.getInstance().getShareUri(this, origImagePath), type);

		}

		// The workspace copy becomes the reference path, so the screen no longer counts as
		// unsaved.
		lastPathOfImage = ImageFileManager.getInstance().getWorkspacePath(pathOfEditedImage);
		ProgressDialogManager.getInstance().dismissSavingDialog();
	}

	/**
	 * Stores the crop result. The cropped original is replaced only when a new one is given, so an
	 * earlier one survives a crop that returns none.
	 */
	public void onCropCompleted(Bitmap bitmap, Bitmap originalBitmap) {

		croppedImage = bitmap;
		crImage = bitmap;

		if (originalBitmap != null) {
			croppedOriginalImage = originalBitmap;
			crOriginalImage = originalBitmap;
		}
	}

	/**
	 * Empties and refills the shared adjustmentData map and returns that same object, so callers
	 * wrap it in a new HashMap. ORIGINAL_IMAGE gets full defaults with crop 0, and PRESET_IMAGE
	 * keeps originalCropData. Any other type leaves the map empty. The boxed types matter to
	 * Map.equals in isImageEdited: Float 0f is not equal to Integer 0.
	 */
	private Map<String, Object> clearAdjustmentData(ImageSelectionType type) {
		adjustmentData.clear();
		if(type == ImageSelectionType.ORIGINAL_IMAGE) {
			adjustmentData.put("contrast", 0f);
			adjustmentData.put("brightness", 0f);
			adjustmentData.put("saturation", 1000f);
			adjustmentData.put("rotate", 0);
			adjustmentData.put("cropOccurrence", 0);
			adjustmentData.put("intensity", 255);
		} else if(type == ImageSelectionType.PRESET_IMAGE) {
			adjustmentData.put("contrast", 0f);
			adjustmentData.put("brightness", 0f);
			adjustmentData.put("saturation", 1000f);
			adjustmentData.put("rotate", 0);
			adjustmentData.put("cropOccurrence", originalCropData);
			adjustmentData.put("intensity", 255);
		}
		return adjustmentData;
	}

	private void showSlowDownMenu() {

		// The limit period is given in minutes
		if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchRestriction(this) != null) {
			// For example, a period of 60 shows the count with the "hour" string, 120 shows "2"
			// followed by the hours string, and 90 shows "90" followed by the minutes string.
			if (AppPreferences.getInstance().fetchRestriction(this).getPeriod() % 60 == 0) {
				if (AppPreferences.getInstance().fetchRestriction(this).getPeriod() / 60 == 1) {
					txSlowDown.setText(String.format(getResources().getString(R.string.slow_down),
							AppPreferences.getInstance().fetchRestriction(this).getCount(),
							getResources().getString(R.string.hour)));
				} else {
					txSlowDown.setText(String.format(getResources().getString(R.string.slow_down),
							AppPreferences.getInstance().fetchRestriction(this).getCount(),
							AppPreferences.getInstance().fetchRestriction(this).getPeriod() / 60 + getResources().getString(R.string.hours)));
				}
			} else {
				txSlowDown.setText(String.format(getResources().getString(R.string.slow_down),
						AppPreferences.getInstance().fetchRestriction(this).getCount(),
						AppPreferences.getInstance().fetchRestriction(this).getPeriod() + getResources().getString(R.string.minutes)));
			}

		}

		// The banner slides in and is hidden again three seconds later.
		lytSlowDown.startAnimation(animShow);
		lytSlowDown.setVisibility(View.VISIBLE);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lytSlowDown.startAnimation(animHide);
				lytSlowDown.setVisibility(View.GONE);
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The exit sheet is dismissed so that its window does not outlive the activity.
		bottomSheetDialog.dismiss();

		// The favorites lists are cleared, so updatePresetList does nothing until they are stored
		// again.
		AppPreferences.getInstance().setPreviews((List<PreviewsItem>) null);
		AppPreferences.getInstance().setSecondaryPreviews((List<PreviewsItem>) null);
	}


	@Override
	public void onBackPressed() {

		// Same rule as the close button: unsaved edits open the save/discard sheet, otherwise the
		// screen closes and the done broadcast is sent.
		if (isImageEdited(lastPathOfImage)) {
			bottomSheetDialog.show();
		} else {
			finish();
			editScreenTasksAreDone();
		}

	}

	/**
	 * Switches save and quick export on or off together. The first time edits appear for a user
	 * who has not seen it, the quick export tutorial opens.
	 */
	public void imageEditedCheck(String path) {

		if (isImageEdited(path)) {
			activateSaveButton();
			showQuickExportButton();
			if (!AppPreferences.getInstance().isQuickExport(this, AppPreferences.getInstance().getUserId(this))) {
				showQuickExportTutorial();
			}

		} else {
			deactiveSaveButton();
			hideQuickExportButton();
		}
	}

	public boolean isImageEdited(String path) {

		// A URL, such as a preset image from the server, always counts as edited.
		if(AppUtils.getInstance().isValidUrl(path)) {
			return true;

		} else {

			// Compares the current adjustments with the ones stored for the image
			String originalPath = path.startsWith("file://")? path.replace("file://", ""): path;
			Map<String, Object> contents = PresetDataManager.getInstance().readAdjustments(originalPath);
			// Reading the stored crop count here is a side effect that clearAdjustmentData relies
			// on for PRESET_IMAGE, so a preset selection must follow an isImageEdited call to
			// carry the right crop state.
			originalCropData = (int)contents.get("cropOccurrence");

			// Map.equals compares keys and boxed values, so a map that differs only in a value's
			// type (Float or Integer) also counts as edited.
			return !adjustmentData.equals(contents);
		}

	}

	@Override
	public void onReady(String path) {

	}

}
