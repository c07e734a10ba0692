/*
 * Shows a full-screen prompt to refer a friend. When the user taps refer, it fetches the user's
 * referral code from the server and opens the referral info screen with that code and the calling
 * context. The arguments tell it which screen, preset and collection led to the prompt; they are
 * sent to analytics and passed on to the next screen. A loading dialog covers the request. The
 * dialog closes only when a code comes back; on any other outcome it stays open. The referred flag
 * keeps a refer tap from also being logged as a dismissal.
 */
package com.rennera.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.rennera.R;
import com.rennera.activities.ReferralInfoActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.ErrorUtils;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.GetReferralCodeResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.utils.ProgressDialogManager;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralDialog extends DialogFragment {

    private View rootView;
    private RelativeLayout dismissLayout;
    private RelativeLayout referLayout;
    private LottieAnimationView animationView;
    private Activity activity;
    private String screenName, presetCode, collectionName;
    /**
     * Set as soon as refer is tapped, whether or not the request later succeeds.
     */
    private boolean referred = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.referral_fragment, container, false);
        initViews();
        readArguments();
        setupListeners();
        return rootView;
    }

    private void readArguments(){

        Bundle bundle = getArguments();

        if (bundle != null){
            // Each field is set only when its key is present and not null. Otherwise the field
            // stays null, and null is what analytics and the next screen receive.
            if (bundle.containsKey("screenName") && bundle.getString("screenName") != null){
                screenName = bundle.getString("screenName");
            }
            if (bundle.containsKey("presetCode") && bundle.getString("presetCode") != null){
                presetCode = bundle.getString("presetCode");
            }
            if (bundle.containsKey("collectionName") && bundle.getString("collectionName") != null){
                collectionName = bundle.getString("collectionName");
            }
        }

        AnalyticsManager.getInstance().trackReferralDialogSeen(activity, screenName, collectionName, presetCode);

    }

    private void initViews(){
        dismissLayout = (RelativeLayout) rootView.findViewById(R.id.lytDismiss);
        referLayout = (RelativeLayout) rootView.findViewById(R.id.lytReferYourFriend);
        animationView = (LottieAnimationView) rootView.findViewById(R.id.lottieAnimation);

    }

    private void setupListeners(){

        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        referLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the request is sent, so even if the request fails, closing the dialog
                // later is not logged as a dismissal.
                referred = true;
                // Every response branch and the failure callback hide this loading dialog.
                ProgressDialogManager.getInstance().showLoadingDialog(activity);

                AnalyticsManager.getInstance().trackReferButtonTapped(activity, screenName,
                        collectionName, presetCode);

                // enqueue runs the request asynchronously, and its callbacks report back later.
                new RequestManager().getReferralCode(activity).enqueue(new Callback<RetrofitBaseResponse<GetReferralCodeResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<GetReferralCodeResponse>> call, Response<RetrofitBaseResponse<GetReferralCodeResponse>> response) {

                        if (response.isSuccessful()) {

                            // Each step of the body, data and code chain is checked for null. If
                            // any step is missing, only the loader is hidden, and the dialog stays
                            // open with no message.
                            if (response.body() != null &&
                                    response.body().getData() != null &&
                                    response.body().getData().getReferralCode() != null){

                                Intent intent = new Intent(activity, ReferralInfoActivity.class);
                                intent.putExtra("referralCode", response.body().getData().getReferralCode());
                                intent.putExtra("screenName", screenName);
                                intent.putExtra("presetCode", presetCode);
                                intent.putExtra("collectionName", collectionName);
                                // Started from the host activity, with the code and the three
                                // context values taken from the arguments.
                                activity.startActivity(intent);

                                ProgressDialogManager.getInstance().dismissLoadingDialog();

                                // The dialog closes only after a code is received. The referred
                                // flag stops this close from being logged as a dismissal.
                                dismissAllowingStateLoss();
                            } else {
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                            }

                        } else {
                            // For an unsuccessful response, the error map's "code" value is parsed
                            // as an int and passed, with "desc", to onErrorCaptured.
                            Map<String, String> error = ErrorUtils.getError(activity, response);
                            new RequestManager().onErrorCaptured(activity , Integer.parseInt(error.get("code")) , error.get("desc"));
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }

                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<GetReferralCodeResponse>> call, Throwable t) {
                        // Network or parsing failures only hide the loader, and the dialog stays
                        // open.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });

            }
        });

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!referred) {
            AnalyticsManager.getInstance().trackDismissTapped(activity, "Referral");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast assumes the host is an Activity, and activity is used both for analytics and
        // for starting the next screen.
        activity = (Activity) context;
    }

}
