/*
 * Hosts the challenge entry flow, showing one of three fragment screens in a single container: the
 * challenge list, then the caption screen, then the username screen, with back steps in reverse
 * order. On creation it starts a background export of the edited image, which is scaled and saved
 * as a JPEG in the cache directory, and it asks the server for the user's profile. Its public
 * fields are shared state that the username screen reads and fills in as its requests finish, such
 * as the chosen challenge, the cached image, the username, the uploaded picture path and the entry
 * short id.
 */
package com.rennera.challenge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennera.R;
import com.rennera.activities.BaseActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.iap.DisposeBag;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.ChallengesItem;
import com.rennera.network.responsemodels.CheckProfileStatusResponse;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.TiledExporter;
import com.rennera.refactor.processing.FilterPipeline;

import io.reactivex.Single;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengeActivity extends BaseActivity {

    @BindView(R.id.fragmentChallengeContainer)
    FrameLayout fragmentChallengeContainer;

    /**
     * Holds the export subscription so that onDestroy can dispose it if the activity closes while
     * the export is still running.
     */
    private DisposeBag iapManager = new DisposeBag();
    /**
     * Set to true only by checkProfileStatus2, and only when the server returns a profile that has
     * a username.
     */
    public boolean profileReady = false;
    /**
     * Written by compressAndSave after the JPEG is written. The username screen uploads this file,
     * and if it is still null there the upload is skipped and an error toast is shown.
     */
    public File cachedImageFile;
    public String pictureUrl;
    public String username;
    public String shortId = null;
    public File exportedFile;
    public ChallengesItem selectedChallenge;
    public ChallengesFragment challengesFragment;
    public ImageCaptionFragment imageCaptionFragment;
    public ChallengeUsernameFragment usernameFragment;
    public BaseChallengeFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before the fragments are created and shown, because switchFragment adds
        // them into the bound container. The export and the profile check then run in the
        // background while the challenge list is showing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        ButterKnife.bind(this);
        initFragments();
        showChallengesScreen();
        exportImage();
        checkProfileStatus2();
        AnalyticsManager.getInstance().trackChallengesSeen(this, EditSession.getInstance().getDocument().getSelectedPreset(), "MOBILE");
    }

    private void initFragments() {
        challengesFragment = ChallengesFragment.newInstance();
        imageCaptionFragment = ImageCaptionFragment.newInstance();
        usernameFragment = ChallengeUsernameFragment.newInstance();
    }

    private void showChallengesScreen() {
        switchFragment(challengesFragment, challengesFragment.getInstanceKey());
    }

    /**
     * If the request fails, or the profile or username is missing, nothing is stored, so
     * profileReady stays false and username keeps its previous value.
     */
    private void checkProfileStatus2() {
        RequestManager requestManager = new RequestManager();
        requestManager.checkProfileStatus(ChallengeActivity.this).enqueue(new Callback<CheckProfileStatusResponse>() {
            @Override
            public void onResponse(Call<CheckProfileStatusResponse> call, Response<CheckProfileStatusResponse> response) {
                if (response.isSuccessful()) {
                    if (response != null && response.body() != null && response.body().getProfile() != null && response.body().getProfile().getUsername() != null) {
                        username = response.body().getProfile().getUsername();
                        profileReady = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckProfileStatusResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Does nothing when the requested tag belongs to the fragment already showing. A fragment is
     * added on its first visit and only shown on later visits. This method does not hide the
     * previous fragment; showFragment and onBackPressed deal with that before they call it.
     */
    private void switchFragment(BaseChallengeFragment fragment, String fragmentTag) {
        if (currentFragment != null && currentFragment.getInstanceKey().equals(fragmentTag)) return;

        FragmentTransaction fragmentTransaction = getFragmentTransaction();

        // put a fragment that is not added yet into the container, otherwise bring the existing one back
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.fragmentChallengeContainer, fragment, fragmentTag);
        } else {
            fragmentTransaction.show(fragment);
        }

        currentFragment = fragment;
        commitTransactions();
    }
    /**
     * Used for forward steps. The current fragment is hidden and kept, so a later switchFragment
     * can show it again without re-adding it.
     */
    public void showFragment(BaseChallengeFragment fragment) {
        if (currentFragment != null && currentFragment.getInstanceKey().equals(fragment.getInstanceKey())) return;
        removeFragment(currentFragment);
        switchFragment(fragment, fragment.getInstanceKey());
        commitTransactions();
    }

    /**
     * Only stages a hide on the transaction returned by getFragmentTransaction. It does not commit
     * that transaction itself.
     */
    private void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentTransaction();
        transaction.hide(fragment);
    }

    /**
     * Removes the given fragment in a transaction and commits it. Back navigation uses this to
     * drop the screen being left.
     */
    private void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentTransaction();
        transaction.remove(fragment);
        commitTransactions();
    }

    /**
     * The export runs on the io scheduler, and its result or error is delivered on the main
     * thread. Because of this, the bitmap decoding and compression in compressAndSave also run on
     * the main thread.
     */
    private Single<File> createImageExportTask() {
        return new TiledExporter(getImageProcessor(), new File(EditSession.getInstance().getCachePath()), this)
                .export()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public void exportImage() {
        // Errors go to ignoreError, which discards them. When the export fails, cachedImageFile
        // stays null.
        iapManager.add(createImageExportTask().subscribe(file -> saveExportedImage(file), throwable -> ignoreError(throwable)));
    }

    /**
     * Takes the file from the edit session, stores it as exportedFile, and then writes the scaled
     * cache copy.
     */
    private void saveExportedImage(File mExportedFile) throws Exception {
        exportedFile = EditSession.getInstance().exportImage();
        compressAndSave(exportedFile);
    }

    /**
     * The copy keeps the source file's name but is written to the app cache directory at JPEG
     * quality 92. Each bitmap is recycled only if it is not already recycled, so a bitmap recycled
     * earlier is never recycled a second time. A missing output path is only logged, and
     * cachedImageFile is then left unset.
     */
    public void compressAndSave(File imageFile) {
        Bitmap bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        Bitmap bitmap;
        bitmap = scaleToFit(bm);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getCacheDir() + "/" + imageFile.getName());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, fos);
            cachedImageFile = new File(getCacheDir() + "/" + imageFile.getName());
            try {
                fos.close();
            } catch (IOException e) {
                io.sentry.Sentry.capture(e);
                e.printStackTrace();
            }
            if (!bm.isRecycled()) {
                bm.recycle();
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales by the smaller of the two ratios, so the longer side becomes 1300 and the aspect
     * ratio is kept. For example, 4000x3000 gives a scale of min(0.325, 0.433) = 0.325, so the
     * result is 1300x975. Smaller images are enlarged: 650x500 gives min(2, 2.6) = 2, so the
     * result is 1300x1000.
     */
    public Bitmap scaleToFit(Bitmap src) {
        float width = src.getWidth();
        float height = src.getHeight();
        float max = 1300;

        float scale = Math.min(max / width, max / height);
        return Bitmap.createScaledBitmap(src, Math.round(width * scale), Math.round(height * scale), true);
    }

    public FilterPipeline getImageProcessor() {
        return EditSession.getInstance().getProcessor();
    }

    @Override
    public void onBackPressed() {
        // Leaving the caption screen removes it and goes back to the challenge list, and leaving
        // the username screen removes it and goes back to the caption screen. The list was hidden
        // earlier, not removed, so switchFragment shows it again. From the list, or with no known
        // screen, the activity finishes.
        if (currentFragment instanceof ImageCaptionFragment) {
            addFragment(currentFragment);
            switchFragment(challengesFragment, challengesFragment.getInstanceKey());
        } else if (currentFragment instanceof ChallengeUsernameFragment) {
            addFragment(currentFragment);
            switchFragment(imageCaptionFragment, imageCaptionFragment.getInstanceKey());
        } else if (currentFragment instanceof ChallengesFragment) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * Stores the challenge before the caption screen appears. The username screen later reads its
     * slug and title for the upload, the entry and analytics.
     */
    public void selectChallenge(ChallengesItem challenge) {
        selectedChallenge = challenge;
        AnalyticsManager.getInstance().trackChallengeSelected(this, EditSession.getInstance().getDocument().getSelectedPreset(), challenge.getTitle());
        showFragment(imageCaptionFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iapManager != null) {
            iapManager.dispose();
        }
    }

    /**
     * Called by the username screen once an entry is created, after shortId has been stored.
     */
    public void showShareDialog() {
        FragmentManager fm = this.getSupportFragmentManager();
        ShareChallengeDialog shareChallengeDialog = new ShareChallengeDialog();
        shareChallengeDialog.show(fm, "SHARE_CHALLENGE");
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }
}
