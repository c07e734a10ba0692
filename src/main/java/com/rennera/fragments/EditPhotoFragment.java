/*
 * Shows the photo being edited as two CombinedView layers stacked in one FrameLayout: the edited
 * image sits on top, and its alpha, driven by the intensity seek bar, lets a second image loaded
 * underneath show through. On creation it loads EditPhotoActivity.imagePath with Picasso and
 * either applies the stored contrast, brightness, saturation, rotation and intensity or resets
 * them to neutral. Local "thumbnail_tapped" broadcasts go to intentHelper, which swaps the images,
 * applies the adjustment map carried by the intent and records which kind of image was applied.
 * onAttach must run first, because nearly every method reads the editPhotoActivity it stores.
 */
package com.rennera.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.rennera.R;
import com.rennera.activities.EditPhotoActivity;
import com.rennera.imageprocessing.CombinedView;
import com.rennera.utils.AppUtils;
import com.rennera.utils.ImageFileManager;
import com.rennera.utils.Logger;
import com.rennera.utils.PresetDataManager;
import com.rennera.utils.models.JsonFileModel;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import io.sentry.Sentry;
import org.json.JSONObject;

public class EditPhotoFragment extends Fragment {

    private View rootView;
    private FrameLayout imgFullScreen;
    private Map<String, Object> adjustmentValues;
    /**
     * The four applied* fields are written by assignLastPresetAppliedInfo,
     * checkIfImageEditedBefore and prepareScreenWithIntentMap; appliedType takes one of
     * "ORIGINAL", "LAST_EDIT", "PRESET" or "ADJUSTMENT".
     */
    private String appliedPresetCode = null;
    private String appliedPresetPlan = null;
    private String appliedCollectionName = null;
    private String appliedType = null;
    /**
     * Top layer holding the edited image. It is created once in prepareImageView and reused
     * afterwards.
     */
    CombinedView combinedView;
    /**
     * Lower layer drawn beneath combinedView. It is created lazily, only when an intensity is
     * stored or an intent image arrives, so it may stay null.
     */
    CombinedView combinedViewOriginal;
    EditPhotoActivity editPhotoActivity;
    BroadcastReceiver receiver;
    /**
     * True from onCreateView until prepareScreenWithIntentMap runs; while it is true, every finger
     * lift rereads the stored preset info and edit state.
     */
    private boolean isEditFragmentJustCreated = false;
    LottieAnimationView progress;
    private io.reactivex.disposables.Disposable seekBarValueObserver;
    /**
     * Last committed intensity, used by the cancel button to undo seek bar previews; it stays null
     * until an intensity has been applied or reset.
     */
    private Integer intensityLast = null;
    private HashMap<String, Object> hashMapAdjustments;
    /**
     * The context and intent of the last received broadcast, kept so that the touch handler can
     * replay them.
     */
    private Context myContext;
    private Intent myIntent;
    private android.support.v4.view.GestureDetectorCompat mDetector;
    private View.OnTouchListener touchListener;


    /**
     * Inflates the layout and sets up the views, receivers and intensity controls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle instance) {
        // The layout is inflated without a parent. findViews must run before prepareImageView and
        // registerReceivers, since both touch progress and imgFullScreen.
        rootView = inflater.inflate(R.layout.edit_photo_fragment, null, false);
        isEditFragmentJustCreated = true;
        findViews();
        prepareImageView();
        initViews();
        registerReceivers();
        initIntensityObserver();
        initIntensityActionButtons();

        return rootView;
    }


    private void initViews() {

        // Touches on the image go first to the custom listener below and then to this detector,
        // which reports long press and fling to GestureListener.
        mDetector = new android.support.v4.view.GestureDetectorCompat(editPhotoActivity, new GestureListener());
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On each finger lift the view is rebuilt: the last broadcast intent is replayed
                // if one exists, otherwise the image is reloaded from imagePath.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Logger.getInstance().log("TAG", "onActionUp: ");
                    if(myContext!=null && myIntent!=null){
                        intentHelper( myContext,  myIntent);
                    }else{
                        prepareImageView();
                    }
                    if(isEditFragmentJustCreated){
                        assignLastPresetAppliedInfo();
                        checkIfImageEditedBefore();
                    }
                }
                // GestureListener.onDown returns true, so the detector returns true for
                // ACTION_DOWN and the view keeps receiving the move and up events of the gesture.
                return mDetector.onTouchEvent(motionEvent);
            }
        };
        imgFullScreen.setOnTouchListener(touchListener);
    }

    private void showFavAction(){
        // The favourite button is shown only when the activity has a non-null, non-empty selected
        // preset code.
        if (editPhotoActivity.selectedPresetCode != null && !editPhotoActivity.selectedPresetCode.equals("")) {
            editPhotoActivity.showFavActionButton();
        }
    }

    private void prepareImageView() {
        progress.setVisibility(View.VISIBLE);
        // The stored adjustments are read before loading starts and are captured by both Picasso
        // callbacks.
        Map<String, Object> adjustments = PresetDataManager.getInstance().readAdjustments(EditPhotoActivity.imagePath.toString());
        // A detached fragment has no activity, so nothing is loaded in that case.
        if (getActivity() != null) {
            if (combinedView == null) {
                combinedView = new CombinedView(editPhotoActivity);
                imgFullScreen.addView(combinedView);
            }
            // The frame stays invisible while loading and becomes visible again in the success
            // callbacks, so half-adjusted layers are not shown.
            imgFullScreen.setVisibility(View.INVISIBLE);

            Picasso.with(getActivity()).load(EditPhotoActivity.imagePath).fit().centerInside().into(combinedView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // A stored intensity means the top layer will be partly transparent, so a
                    // second image is loaded underneath to show through it.
                    if (adjustments.containsKey("intensity") && adjustments.get("intensity") != null) {
                        if (combinedViewOriginal == null) {
                            combinedViewOriginal = new CombinedView(editPhotoActivity);
                            imgFullScreen.addView(combinedViewOriginal);
                        }
                        // Keeps the edited layer on top even when the lower layer was just added
                        // after it.
                        imgFullScreen.bringChildToFront(combinedView);
                        // Clears the lower layer's old image before the new load replaces it.
                        combinedViewOriginal.setImageResource(0);
                        Picasso.with(getActivity())
                                .load(ImageFileManager.getInstance().getDisplayUri(EditPhotoActivity.imagePath).toString()).fit().centerInside().into(combinedViewOriginal, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // A path containing "_workspace.jpg" counts as the last edit and
                                // gets its stored values; any other path is reset to neutral.
                                if (EditPhotoActivity.imagePath.toString().contains("_workspace.jpg")) { // last edit
                                    prepareLastEditAdjustments(adjustments);
                                } else { // original
                                    prepareNoAdjustments();
                                }
                                imgFullScreen.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    } else {
                        if (EditPhotoActivity.imagePath.toString().contains("_workspace.jpg")) { // last edit
                            prepareLastEditAdjustments(adjustments);
                        } else { // original
                            prepareNoAdjustments();

                        }
                        imgFullScreen.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {
                    Logger.getInstance().log("TAG", "prepareImageView: image load failed");
                    imgFullScreen.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Skips intensity 255, which is fully opaque and so needs no alpha change. The other values
     * are stored at ten times their view value: a stored contrast of 50 becomes 5.0 and a stored
     * saturation of 1000 becomes 100, and rotation is folded with % 360, so 450 becomes 90.
     * contrast, brightness and saturation must be Float and rotate must be an Integer; a missing
     * key fails on unboxing.
     */
    public void prepareLastEditAdjustments(Map<String, Object> adjustments) {
        if (adjustments.containsKey("intensity") && adjustments.get("intensity") != null &&
                ((Integer) adjustments.get("intensity")) != 255) {
            combinedView.setImageAlpha((Integer) adjustments.get("intensity"));
            intensityLast = (Integer) adjustments.get("intensity");
            editPhotoActivity.seekBarIntensity.setProgress((Integer) adjustments.get("intensity"));
        }
        // The setters are posted to the view's queue so they run on the UI thread after pending
        // work on the view. They are applied to both layers so that the two stay aligned.
        combinedView.post(new Runnable() {
            @Override
            public void run() {
                combinedView.setContrast((Float) adjustments.get("contrast") / 10f);
                combinedView.setBright((Float) adjustments.get("brightness") / 10f);
                combinedView.setSaturation((Float) adjustments.get("saturation") / 10f);
                combinedView.setRotate((int) adjustments.get("rotate") % 360);
                if (combinedViewOriginal != null) {
                    combinedViewOriginal.setRotate((int) adjustments.get("rotate") % 360);
                    combinedViewOriginal.setContrast((Float) adjustments.get("contrast") / 10f);
                    combinedViewOriginal.setBright((Float) adjustments.get("brightness") / 10f);
                    combinedViewOriginal.setSaturation((Float) adjustments.get("saturation") / 10f);
                }

            }

        });
    }

    /**
     * Neutral state: opaque top layer, contrast 0, brightness 0, saturation 100 (the stored 1000
     * divided by 10) and no rotation on both layers. intensityLast becomes 255, so cancel then
     * restores full opacity.
     */
    public void prepareNoAdjustments() {
        combinedView.setImageAlpha(255);
        intensityLast = 255;
        combinedView.post(new Runnable() {
            @Override
            public void run() {
                combinedView.setContrast(0f);
                combinedView.setBright(0f);
                combinedView.setSaturation(100f);
                combinedView.setRotate(0);
                if (combinedViewOriginal != null) {
                    combinedViewOriginal.setRotate(0);
                    combinedViewOriginal.setContrast(0f);
                    combinedViewOriginal.setBright(0f);
                    combinedViewOriginal.setSaturation(100f);
                }

            }
        });
    }

    /**
     * Looks up the views of the fragment.
     */
    private void findViews() {
        imgFullScreen = (FrameLayout) rootView.findViewById(R.id.imgFullScreen);
        progress = (LottieAnimationView) rootView.findViewById(R.id.progress);
    }


    public void intentHelper(Context context, Intent intent) {
        String path = null;
        if (intent.hasExtra("image_path")) {
            path = intent.getStringExtra("image_path");

            if (!path.startsWith("file://") && !AppUtils.getInstance().isValidUrl(path))
                path = "file://" + path;
            if (editPhotoActivity.crImage != null) {
                combinedView.setImageBitmap(editPhotoActivity.crImage);
                if (editPhotoActivity.crOriginalImage != null) {
                    if (combinedViewOriginal == null) {
                        combinedViewOriginal = new CombinedView(editPhotoActivity);
                        imgFullScreen.addView(combinedViewOriginal);
                    }
                    combinedViewOriginal.setImageBitmap(editPhotoActivity.crOriginalImage);
                } else if (combinedViewOriginal != null) {
                    combinedViewOriginal.setImageBitmap(editPhotoActivity.crOriginalImage);
                }
            } else {
                if (combinedViewOriginal == null) {
                    combinedViewOriginal = new CombinedView(editPhotoActivity);
                    imgFullScreen.addView(combinedViewOriginal);
                }
                imgFullScreen.setVisibility(View.INVISIBLE);
                String finalPath = path;
                Picasso.with(context).load(Uri.parse(path)).fit().centerInside().into(combinedView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        imgFullScreen.bringChildToFront(combinedView);
                        // Local paths other than "_original.jpg" put the display image from
                        // ImageFileManager beneath; "_original.jpg" paths and URLs put the
                        // original image beneath.
                        if (!finalPath.contains("_original.jpg") && !AppUtils.getInstance().isValidUrl(finalPath)) {
                            Picasso.with(editPhotoActivity)
                                    .load(ImageFileManager.getInstance().getDisplayUri(EditPhotoActivity.imagePath).toString()).fit().centerInside().into(combinedViewOriginal, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    imgFullScreen.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onError() {

                                }
                            });
                        } else {
                            Picasso.with(editPhotoActivity)
                                    .load(ImageFileManager.getInstance().getOriginalUri(EditPhotoActivity.imagePath).toString()).fit().centerInside().into(combinedViewOriginal, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    imgFullScreen.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
        // The adjustment map is applied only when both extras are present and an image path was
        // found. For an "_original.jpg" path the map is applied only after the OK button;
        // otherwise the view is reset to neutral.
        if (intent.hasExtra("hashMapAdjustment") && intent.hasExtra("isFromOkButton")) {
            boolean isFromOkButton = intent.getBooleanExtra("isFromOkButton", false);
            if (path != null) {
                if (path.contains("_original.jpg")) {
                    if (isFromOkButton) {
                        prepareScreenWithIntentMap(intent);
                    } else {
                        prepareNoAdjustments();
                    }
                } else {
                    prepareScreenWithIntentMap(intent);
                }
            }
        }
    }

    /**
     * Seek bar values arrive on the main thread, so changeIntensity can change views directly. The
     * subscription is kept so that onDestroy can dispose it.
     */
    private void initIntensityObserver() {
        seekBarValueObserver = editPhotoActivity.getSeekBarSource()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Integer integer) -> {
                    Logger.getInstance().log("SEEKBAR","" +String.valueOf(integer));
                            changeIntensity(integer);
                        }
                );
    }

    /**
     * Only a preview: intensityLast is left unchanged, so cancelling can revert to it. The top
     * layer is raised so that its alpha blends over the lower layer.
     */
    public void changeIntensity(Integer value) {
        combinedView.setImageAlpha(value);
        imgFullScreen.bringChildToFront(combinedView);
    }

    public void initIntensityActionButtons() {
        editPhotoActivity.lytSaveIntensity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving stores the current seek bar progress under "intensity" in the activity's
                // adjustment data and passes it to onOkTappedOnAdjustments together with the
                // resolved path.
                editPhotoActivity.adjustmentData.put("intensity", new Integer(editPhotoActivity.seekBarIntensity.getProgress()));
                editPhotoActivity.onOkTappedOnAdjustments(EditPhotoActivity.AdjustmentResultType.INTESITY,
                        editPhotoActivity.pathHelper(editPhotoActivity.path, editPhotoActivity), editPhotoActivity.adjustmentData);
                editPhotoActivity.lytIntensity.setVisibility(View.GONE);
            }
        });

        editPhotoActivity.lytCancelIntensity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPhotoActivity.lytIntensity.setVisibility(View.GONE);
                // Cancel restores both the alpha and the seek bar to the last committed value; if
                // none was ever committed, the preview stays as it is.
                if(intensityLast!=null) {
                    combinedView.setImageAlpha(intensityLast);
                    editPhotoActivity.seekBarIntensity.setProgress(intensityLast);
                }
            }
        });
    }

    private void registerReceivers() {
        progress.setVisibility(View.VISIBLE);
        // Each broadcast is stored before it is handled, so that a later finger lift can replay
        // the same image and adjustments.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                myContext = context;
                myIntent = intent;
                intentHelper(context, intent);

            }
        };
        // The receiver is registered only when the fragment is attached to an activity; onDestroy
        // unregisters it.
        if (editPhotoActivity != null)
            LocalBroadcastManager.getInstance(editPhotoActivity).registerReceiver(receiver, new IntentFilter("thumbnail_tapped"));

    }


    /**
     * Each of the three keys becomes "" when it is absent or null, and otherwise its
     * String.valueOf, so a stored presetPlan of 3 becomes "3".
     */
    private void assignLastPresetAppliedInfo() {
        Map<String, Object> map = PresetDataManager.getInstance().readPresetInfo(EditPhotoActivity.imagePath.toString());

        if (map.containsKey("presetPlan")) {
            if (map.get("presetPlan") != null)
                appliedPresetPlan = String.valueOf(map.get("presetPlan"));
            else
                appliedPresetPlan = "";
        } else
            appliedPresetPlan = "";
        if (map.containsKey("collectionName")) {
            if (map.get("collectionName") != null)
                appliedCollectionName = String.valueOf(map.get("collectionName"));
            else
                appliedCollectionName = "";
        } else
            appliedCollectionName = "";

        if (map.containsKey("presetCode")) {
            if (map.get("presetCode") != null)
                appliedPresetCode = String.valueOf(map.get("presetCode"));
            else
                appliedPresetCode = "";
        } else
            appliedPresetCode = "";

    }

    /**
     * Missing JSON means ORIGINAL. Otherwise the image counts as edited if it has a non-empty
     * preset code, any adjustment off its neutral value (contrast 0, brightness 0, saturation
     * 1000, rotate 0, cropOccurrence 0), or an intensity set to anything but 255. For example,
     * saturation 1000 with all else neutral and no preset gives ORIGINAL, while intensity 128
     * gives LAST_EDIT.
     */
    private void checkIfImageEditedBefore() {
        JSONObject json = PresetDataManager.getInstance().readDataJson(EditPhotoActivity.imagePath);
        JsonFileModel jsonFileModel = null;
        if (json != null)
            jsonFileModel = new com.google.gson.GsonBuilder().create().fromJson(json.toString(), JsonFileModel.class);
        if (jsonFileModel == null) {
            appliedType = "ORIGINAL";
            return;
        }
        String presetCode = null;
        if (jsonFileModel.getPreset()!= null)
            presetCode = jsonFileModel.getPreset().getPresetCode();

        boolean isEdited = ((presetCode!= null && !presetCode.equals("")) ||
                        (jsonFileModel.getAdjustments().getContrast() != 0f ||
                                jsonFileModel.getAdjustments().getBrightness() != 0f ||
                                jsonFileModel.getAdjustments().getSaturation() != 1000f ||
                                jsonFileModel.getAdjustments().getRotate() != 0 ||
                                jsonFileModel.getAdjustments().getCropOccurrence() != 0) ||
                        (jsonFileModel.getAdjustments().getIntensity() != null && jsonFileModel.getAdjustments().getIntensity() != 255));
        if (!isEdited)
            appliedType = "ORIGINAL";
        else
            appliedType = "LAST_EDIT";

    }

    /**
     * Intensity is optional here, but brightness, contrast, saturation and rotate must be present
     * with the same types that prepareLastEditAdjustments expects. The lower layer must already
     * exist, since it is made visible unconditionally; intentHelper creates it before this point.
     */
    private void prepareScreenWithIntentMap(Intent intent) {
        if (intent.getSerializableExtra("hashMapAdjustment") instanceof HashMap) {
            hashMapAdjustments = (HashMap<String, Object>) intent.getSerializableExtra("hashMapAdjustment");
            Integer intensity = null;
            if (hashMapAdjustments.containsKey("intensity") && hashMapAdjustments.get("intensity") != null) {
                intensity = ((Integer) hashMapAdjustments.get("intensity"));
            }
            if (intensity != null) {
                combinedView.setImageAlpha(intensity);
                intensityLast = intensity;
                editPhotoActivity.seekBarIntensity.setProgress(intensity);
            }
            combinedView.post(new Runnable() {
                @Override
                public void run() {
                    combinedView.setBright(((Float) hashMapAdjustments.get("brightness") / 10f));
                    combinedView.setContrast(((Float) hashMapAdjustments.get("contrast")) / 10f);
                    combinedView.setSaturation(((Float) hashMapAdjustments.get("saturation")) / 10f);
                    combinedView.setRotate((int) hashMapAdjustments.get("rotate") % 360);
                    if (combinedViewOriginal != null) {
                        combinedViewOriginal.setRotate((int) hashMapAdjustments.get("rotate") % 360);
                        combinedViewOriginal.setBright(((Float) hashMapAdjustments.get("brightness")) / 10f);
                        combinedViewOriginal.setContrast(((Float) hashMapAdjustments.get("contrast")) / 10f);
                        combinedViewOriginal.setSaturation(((Float) hashMapAdjustments.get("saturation")) / 10f);
                    }

                }
            });
            combinedViewOriginal.setVisibility(View.VISIBLE);
        }
        EditPhotoActivity.ImageSelectionType type =
                (EditPhotoActivity.ImageSelectionType) intent.getSerializableExtra("type");
        // Clearing the flag stops later finger lifts from overwriting the applied info below with
        // the stored values.
        isEditFragmentJustCreated = false;

        // An intent without a "type" counts as a plain adjustment. For PRESET, only non-empty
        // extras overwrite the earlier values, so an empty presetCode keeps the previous one.
        if (type != null) {
            if (type == EditPhotoActivity.ImageSelectionType.ORIGINAL_IMAGE) {
                appliedPresetPlan = null;
                appliedCollectionName = null;
                appliedPresetCode = null;
                appliedType = "ORIGINAL";
            } else if (type == EditPhotoActivity.ImageSelectionType.LAST_IMAGE) {
                assignLastPresetAppliedInfo();
                appliedType = "LAST_EDIT";

            } else if (type == EditPhotoActivity.ImageSelectionType.PRESET_IMAGE) {
                appliedType = "PRESET";
                if (intent.getStringExtra("presetPlan") != null && !intent.getStringExtra("presetPlan").equals(""))
                    appliedPresetPlan = intent.getStringExtra("presetPlan");

                if (intent.getStringExtra("collectionName") != null && !intent.getStringExtra("collectionName").equals(""))
                    appliedCollectionName = intent.getStringExtra("collectionName");

                if (intent.getStringExtra("presetCode") != null && !intent.getStringExtra("presetCode").equals(""))
                    appliedPresetCode = intent.getStringExtra("presetCode");
            }
        } else {
            appliedType = "ADJUSTMENT";
        }

    }

    public CombinedView getCombinedView() {
        return combinedView;
    }


    /**
     * Called when the {@link EditPhotoFragment} is destroyed.
     */
    @Override
    public void onDestroy() {
        // Unregistering is guarded because the receiver was registered only when an activity was
        // present; any failure is reported to Sentry and logged.
        super.onDestroy();
        try {
            if (editPhotoActivity != null)
                LocalBroadcastManager.getInstance(editPhotoActivity).unregisterReceiver(receiver);
        } catch (Exception e) {
            Sentry.capture(e);
            e.printStackTrace();
        }
        // Ends the seek bar subscription so that no further values reach this fragment's views.
        if(!seekBarValueObserver.isDisposed())
            seekBarValueObserver.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Called when {@link EditPhotoFragment} is attached to {@link Context}.
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an EditPhotoActivity; any other host fails this cast with a
        // ClassCastException.
        editPhotoActivity = (EditPhotoActivity) context;

    }

    /**
     * Handles the gestures passed on from the touch listener. onDown returns true so the detector
     * keeps following the gesture, and only long press and fling change anything.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            Logger.getInstance().log("TAG", "onDown: ");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.getInstance().log("TAG", "onSingleTapConfirmed: ");
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Logger.getInstance().log("TAG", "onLongPress: ");
            // A long press resets to neutral and clears both layers, then loads the original image
            // into the lower layer if it exists, otherwise into the top layer. With a lower layer
            // present, the empty top layer lets the original show.
            prepareNoAdjustments();
            if(combinedView!=null)
                combinedView.setImageBitmap(null);
            if(combinedViewOriginal!=null)
                combinedViewOriginal.setImageBitmap(null);
            if(combinedViewOriginal!=null) {
                Picasso.with(getActivity()).load(ImageFileManager.getInstance().getOriginalUri(EditPhotoActivity.imagePath)).fit().centerInside().into(combinedViewOriginal);
            }
            else {
                Picasso.with(getActivity()).load(ImageFileManager.getInstance().getOriginalUri(EditPhotoActivity.imagePath)).fit().centerInside().into(combinedView);
            }

        }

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
            Logger.getInstance().log("TAG", "onFling: ");
            // A fling shows the favourite button, but only while a preset is selected.
            showFavAction();
            return true;
        }

    }

}
