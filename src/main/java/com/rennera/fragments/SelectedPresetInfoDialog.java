/*
 * Shows a full-screen card for the selected preset: the preset code on a colored background, the
 * collection name with a "collection" label, and the collection's description. All of these values
 * come from the fragment arguments. onCreateView reads the arguments before setupListeners,
 * because setupListeners also fills the views from those fields. It then logs that the dialog was
 * shown. The only action is a button that closes the dialog.
 */
package com.rennera.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.activities.BaseActivity;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

import org.apache.commons.lang3.StringUtils;

public class SelectedPresetInfoDialog extends DialogFragment {

    private View rootView;
    private RelativeLayout actionButtonLayout;
    private CustomProximaBoldTextview actionButtonText;
    private RelativeLayout collectionNameLayout;
    private CustomProximaRegularTextview collectionDescText;
    private CustomProximaBoldTextview collectionNameText;
    private ImageView mainImage;
    private RelativeLayout presetCodeLayout;
    private CustomProximaBlackTextview presetCodeText;
    private String presetCode;
    /**
     * A color string for the preset code background. Color.parseColor must accept it, or
     * populateViews throws.
     */
    private String colorCode;
    private String collectionName;
    private String collectionDetail;
    private String presetPlan;
    private BaseActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selected_preset_info_dialog, container, false);

        initViews();
        // Must run before setupListeners, because populateViews reads the fields it fills.
        readArguments();
        setupListeners();
        // Logged after readArguments, so the event carries the preset code and plan, or "" for
        // missing keys.
        AnalyticsManager.getInstance().trackPresetInfoDialogShown(activity, presetCode, presetPlan);

        return rootView;
    }

    private void readArguments(){
        Bundle bundle = getArguments();
        if (bundle != null){
            // A missing key reads as "". Without a bundle the fields stay null.
            presetCode = bundle.getString("presetCode", "");
            colorCode = bundle.getString("colorCode", "");
            collectionName = bundle.getString("collectionName", "");
            collectionDetail = bundle.getString("collectionDetail", "");
            presetPlan = bundle.getString("presetPlan", "");
        }
    }

    private void initViews(){
        mainImage = (ImageView) rootView.findViewById(R.id.imgMainImage);
        actionButtonLayout = (RelativeLayout) rootView.findViewById(R.id.lytActionButton);
        actionButtonText = (CustomProximaBoldTextview) rootView.findViewById(R.id.txActionButton);
        collectionNameLayout = (RelativeLayout) rootView.findViewById(R.id.lytCollectionName);
        collectionNameText = (CustomProximaBoldTextview) rootView.findViewById(R.id.txCollectionName);
        presetCodeLayout = (RelativeLayout) rootView.findViewById(R.id.lytPresetCode);
        presetCodeText = (CustomProximaBlackTextview) rootView.findViewById(R.id.txPresetCode);
        actionButtonLayout = (RelativeLayout) rootView.findViewById(R.id.lytActionButton);
        collectionDescText = (CustomProximaRegularTextview) rootView.findViewById(R.id.txCollectionDesc);
    }

    private void setupListeners(){
        actionButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Filling the views from the arguments happens here, as the last step of listener setup.
        populateViews();

    }

    private void populateViews(){
        // Color.parseColor accepts forms such as "#RRGGBB". An unparseable value throws
        // IllegalArgumentException.
        presetCodeLayout.setBackgroundColor(Color.parseColor(colorCode));
        presetCodeText.setText(presetCode);
        collectionDescText.setText(collectionDetail);
        collectionNameText.setText(formatCollectionName(collectionName));
    }

    // Appends the "collection" label, on a new line when the name has many words or is long.
    private String formatCollectionName(String collectionName){
        // The number of spaces is used as a word count. Two spaces, or more than two, always put
        // the label on a new line. One space keeps it on the same line up to 9 characters ("Warm
        // Fall" gives "Warm Fall collection"), and no spaces allows up to 10 ("Vintage" stays
        // inline). Anything longer gets a line break.
        int count = StringUtils.countMatches(collectionName, " ");
        if (count == 2){
            return (collectionName+"\n"+getResources().getString(R.string.collection));
        } else if (count == 1) {
            if (collectionName.length() <= 9){
                return (collectionName+" "+getResources().getString(R.string.collection));
            }
            return (collectionName + "\n" + getResources().getString(R.string.collection));
        } else if (count == 0) {
            if (collectionName.length() <= 10){
                return (collectionName+" "+getResources().getString(R.string.collection));
            }
            return (collectionName + "\n" + getResources().getString(R.string.collection));
        } else {
            return (collectionName + "\n" + getResources().getString(R.string.collection));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) context;
    }

}
