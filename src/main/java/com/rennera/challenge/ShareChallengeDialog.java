/*
 * Shows a full-screen dialog over a ChallengeActivity that previews the exported challenge image
 * and offers two actions: opening the challenge entry page in a browser, or sending a text share
 * through an app the user picks from a list. onAttach stores the host, and its exportedFile,
 * shortId, username and selectedChallenge fields feed the title, the image, the link and the share
 * text, so the dialog only works once attached to such a host. The entry link is always the static
 * base URL followed by shortId, and both the browser action and the share text use it.
 */
package com.rennera.challenge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.refactor.EditSession;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaLightTextview;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ShareChallengeDialog extends DialogFragment {

    /**
     * Set in onAttach by casting the context, so attaching this dialog to any other activity type
     * throws ClassCastException there.
     */
    private ChallengeActivity activity;

    private CustomProximaLightTextview title;
    private CustomProximaBoldTextview dismissButton;
    private RelativeLayout entryLayout;
    private RelativeLayout shareLayout;
    private ImageView photo;
    /**
     * Static, so every instance shares it; shortId is appended with no separator, which relies on
     * the base ending in a slash.
     */
    private static String shareBaseUrl = "https://stage.app.example/e/";

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view to its own
        // window.
        rootView =  inflater.inflate(R.layout.share_challenge, container, false);

        // The views must be looked up first, since setupListeners reads all five fields at once.
        initViews();
        setupListeners();

        return rootView;

    }

    private void initViews() {
        title = rootView.findViewById(R.id.txTitle);
        dismissButton = rootView.findViewById(R.id.txDismiss);
        entryLayout = rootView.findViewById(R.id.lytViewEntry);
        shareLayout = rootView.findViewById(R.id.lytShare);
        photo = rootView.findViewById(R.id.imgPhoto);
    }

    private void setupListeners() {
        setTitleText();
        // NO_CACHE skips Picasso's memory cache, so a file re-exported to the same path is read
        // again instead of showing the older bitmap; fit() waits until the ImageView has been
        // measured.
        Picasso.with(activity)
                .load(activity.exportedFile)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .fit()
                .centerCrop()
                .into(photo);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareChallengeDialog.this.dismissAllowingStateLoss();
            }
        });

        entryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is tracked before the browser opens, so it is counted even if no app can
                // handle the link.
                AnalyticsManager.getInstance().trackChallengeEntryUrlTapped(activity,
                        EditSession.getInstance().getDocument().getSelectedPreset(),
                        activity.selectedChallenge.getTitle());
                // The same link as in the share text is passed to ACTION_VIEW; startActivity
                // throws ActivityNotFoundException if nothing on the device handles it.
                Intent browserIntent = new Intent(
                        "android.intent.action.VIEW"
                        , Uri.parse(shareBaseUrl + activity.shortId));
                startActivity(browserIntent);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackChallengeShareButtonTapped(activity,
                        EditSession.getInstance().getDocument().getSelectedPreset(),
                        activity.selectedChallenge.getTitle());
                showShareChooser();
            }
        });

    }

    /**
     * Both branches pass username, challenge title and link, in that order, to String.format, so
     * both string resources must take three placeholders in that order; only the resource differs.
     */
    private String buildShareText(boolean twitter) {
        if (twitter) {
            return String.format(activity.getResources().getString(R.string.challenge_share_text_twitter),
                    activity.username,
                    activity.selectedChallenge.getTitle(),
                    shareBaseUrl + activity.shortId);
        }else {
            return String.format(activity.getResources().getString(R.string.challenge_share_text),
                    activity.username,
                    activity.selectedChallenge.getTitle(),
                    shareBaseUrl + activity.shortId);
        }
    }

    private void showShareChooser() {
        // One Intent object is used both to query the apps and to send, and each choice writes
        // EXTRA_TEXT and the package on it again.
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The label list is built in the same order as resolved, which is what lets the click
        // position index back into resolved; with no matching apps the dialog shows an empty list.
        final List<ResolveInfo> resolved = activity.getPackageManager().queryIntentActivities(share,0);
        List<String> items = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolved) {
            String appName = resolveInfo.loadLabel(activity.getPackageManager()).toString();
            items.add(appName);
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Share using...");
        alertDialog.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                ResolveInfo selectedItem = resolved.get(item);

                // Twitter gets its own, shorter share text
                if (selectedItem.activityInfo.packageName.equals("com.twitter.android")) {
                    share.putExtra(Intent.EXTRA_TEXT, buildShareText(true));
                }else {
                    share.putExtra(Intent.EXTRA_TEXT, buildShareText(false));
                }
                // Setting the package sends the intent straight to the chosen app instead of
                // opening the system chooser a second time.
                share.setPackage(selectedItem.activityInfo.packageName);
                startActivity(share);
            }
        });
        AlertDialog alert = alertDialog.create();
        // getWindow() is non-null after create(); requireNonNull would throw otherwise, and the
        // gravity anchors the picker to the bottom of the screen.
        Objects.requireNonNull(alert.getWindow()).setGravity(Gravity.BOTTOM);
        alert.show();
    }

    @SuppressLint("SetTextI18n")
    private void setTitleText() {
        // Locale.ENGLISH keeps the upper-casing the same on every device, for example an 'i' stays
        // 'I' under a Turkish default locale.
        title.setText(activity.selectedChallenge.getTitle().toUpperCase(Locale.ENGLISH) + " " + activity.getResources().getString(R.string.share_challenge));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme without a title bar lets the layout cover the whole host screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ChallengeActivity) context;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // closing the dialog also closes the hosting challenge screen
        activity.finish();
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
