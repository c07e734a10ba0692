/*
 * Full-screen dialog shown while the LUT archive downloads. It displays the percentage from the
 * application's integer subject. When MainActivity.shouldShowDownloadingLutsScreen emits false, it
 * shows completion text and dismisses itself after 500 ms. onAttach must run first, because the
 * dialog, the views and the back-press confirmation all use the MainActivity stored there.
 * Subscriptions made in onCreateView are released in onDestroyView.
 */
package com.rennera.luts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.activities.RenneraApplication;
import com.rennera.iap.DisposeBag;
import com.rennera.utils.Logger;
import com.rennera.utils.customviews.CustomProximaSemiBoldTextview;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LutStatusDialog extends DialogFragment {

    private CustomProximaSemiBoldTextview statusText;
    private CustomProximaSemiBoldTextview prefixText;

    private View rootView;
    private MainActivity activity;

    private Disposable progressSubscription;
    /**
     * Holds the finish-signal subscription so it is disposed together with the view.
     */
    private DisposeBag iapManager = new DisposeBag();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lut_statuses_pop_up, container);
        bindViews();
        setup();
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is overridden, so it asks for confirmation instead of simply cancelling the dialog.
        return new Dialog(activity, getTheme()) {

            @Override
            public void onBackPressed() {
                showExitConfirm();
            }
        };
    }

    private void showExitConfirm()
    {
        AlertDialog.Builder alt = new AlertDialog.Builder(activity,R.style.alertDialog);
        alt.setNegativeButton(activity.getResources().getString(R.string.exit_download_popup),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exiting finishes the whole activity, not just this dialog.
                activity.finish();
            }
        });

        alt.setPositiveButton(activity.getResources().getString(R.string.continue_download_popup), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continuing closes only the confirmation; the download dialog stays open.
                dialog.cancel();
            }
        });

        alt.setMessage(activity.getResources().getString(R.string.exit_download_message));
        alt.setTitle(activity.getResources().getString(R.string.exit_download_title));

        AlertDialog dialog = alt.create();
        dialog.show();
    }

    private void bindViews() {
        statusText = (CustomProximaSemiBoldTextview) rootView.findViewById(R.id.txLutStatus);
        prefixText = (CustomProximaSemiBoldTextview) rootView.findViewById(R.id.txLutStatusPrefix);
    }

    private void setup()
    {
        subscribeProgress();
    }

    private void subscribeProgress()
    {
        // Values are observed on the main thread so the text can be updated directly; a value of
        // 42 shows as "%42".
        progressSubscription = ((RenneraApplication)activity.getApplicationContext()).getSecondIntegerSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(n -> showProgress(n));

        // This subscription is not moved to the main thread, which is why onDownloadFinished posts
        // its view changes with runOnUiThread.
        iapManager.add(MainActivity.shouldShowDownloadingLutsScreen.subscribe(b -> onDownloadFinished(b)));

    }

    private void showProgress(Integer integer) throws Exception
    {
        statusText.setText("%" + integer);
        Logger.getInstance().log("LUT_FILES_DOWNLOAD","%" + integer);
    }

    private void onDownloadFinished(Boolean b) throws Exception
    {
        // Only false acts here; the true emitted when writing starts is ignored.
        if(!b)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setVisibility(View.GONE);
                    prefixText.setText(activity.getResources().getString(R.string.completed_download));

                    // The Handler is created inside the UI-thread runnable, so it posts to the
                    // main looper. The 500 ms delay leaves the completion text visible, and
                    // dismissAllowingStateLoss still dismisses after state has been saved.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           dismissAllowingStateLoss();
                        }
                    }, 500);

                }
            });
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the full-screen, no-title theme that getTheme() returns in onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity.
        this.activity = (MainActivity) context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // progressSubscription is assigned in onCreateView, so this relies on the view having been
        // created.
        if(!progressSubscription.isDisposed())
            progressSubscription.dispose();

        if(iapManager!=null)
            iapManager.dispose();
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
