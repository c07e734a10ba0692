/*
 * Shows a full-screen notice that gallery access is needed. One button closes it; the other opens
 * this app's page in system settings, where the user can grant the permission, and then closes the
 * notice. The host activity is stored in onAttach so its package name can be used to build the
 * settings link.
 */
package com.rennera.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.activities.MainActivity;

public class RequiredGalleryPermissionDialog extends DialogFragment {

    private View rootView;
    private RelativeLayout closeLayout;
    /**
     * The host must be a MainActivity, because onAttach casts to that type. It is used here only
     * to get the package name.
     */
    private MainActivity activity;
    private RelativeLayout enablePhotoLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.required_gallery_permission, container, false);
        initViews();
        setupListeners();
        return rootView;
    }

    private void initViews(){
        closeLayout = (RelativeLayout) rootView.findViewById(R.id.lytClose);
        enablePhotoLayout = (RelativeLayout) rootView.findViewById(R.id.lytEnablePhoto);
    }

    private void setupListeners(){

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        enablePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a "package:" URI for this app, which tells the settings screen which
                // app's details page to open.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                // The dialog closes right after settings opens, so it is gone when the user
                // returns. Nothing here checks the permission again.
                dismissAllowingStateLoss();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen, no-title-bar theme makes the notice cover the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MainActivity.
        activity = (MainActivity) context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
