package com.rennera.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennera.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class JoinChallengeTest extends ChallengeTestBase {

    /** J23: share sheet, export, list with its next page, caption, username (a taken one refused), profile, upload, entry, the entry's link. */
    @Test
    public void joinsChallengeFromLibraryPhoto() throws Exception {
        libraryWithPhoto();
        ChallengeActivity challenge = joinFromShareSheet();
        // The exported file must decode as a bitmap, so a file that was written but holds no image
        // fails here rather than later at upload.
        assertNotNull("the export is a picture", BitmapFactory.decodeFile(challenge.cachedImageFile.getPath()));

        RecyclerView list = challenge.findViewById(R.id.lytChallengeList);
        layOut(list, 400);
        // The sign-in sync is what fills the challenge cache, so three items are present before
        // any scrolling.
        assertEquals("the first page, from the sync", 3, list.getAdapter().getItemCount());
        ImageView picture = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgChallenge);
        waitFor("the first challenge's picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        list.smoothScrollToPosition(2);
        // Scrolling to position 2, the last of the first three rows, is expected to bring in the
        // next page: 3 + 3 = 6 rows.
        waitFor("the next page", () -> list.getAdapter().getItemCount() == 6);
        // Laid out taller so that position 1 has a bound view holder;
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view.
        layOut(list, 1200);
        // The title is read before the click so the assertion compares against what the row
        // showed.
        String picked = title(list, 1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(picked, challenge.selectedChallenge.getTitle());

        ((EditText) challenge.findViewById(R.id.etCaption)).setText("Morning on the bay");
        challenge.imageCaptionFragment.getView().findViewById(R.id.lytNext).performClick();
        // With no profile yet, the caption's Next moves to the username step.
        assertSame(challenge.usernameFragment, challenge.currentFragment);
        View username = challenge.usernameFragment.getView();
        ((EditText) username.findViewById(R.id.etUsername)).setText("admin");
        username.findViewById(R.id.lytNext).performClick();
        TextView error = username.findViewById(R.id.txError);
        // The availability check answers asynchronously, so the test waits for any error text
        // before comparing it with the string resource.
        waitFor("the refusal", () -> error.length() > 0);
        assertEquals(challenge.getString(R.string.username_not_available), error.getText().toString());

        ((EditText) username.findViewById(R.id.etUsername)).setText("bay_" + System.nanoTime() % 100000);
        username.findViewById(R.id.lytNext).performClick();
        waitFor("the share dialog", () -> challenge.getSupportFragmentManager().findFragmentByTag("SHARE_CHALLENGE") != null);
        try (InputStream uploaded = new URL(challenge.pictureUrl).openStream()) {
            assertNotNull("the stand-in holds the uploaded picture", BitmapFactory.decodeStream(uploaded));
        }
        ShareChallengeDialog share = (ShareChallengeDialog) challenge.getSupportFragmentManager().findFragmentByTag("SHARE_CHALLENGE");
        share.getView().findViewById(R.id.lytViewEntry).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The entry link is built from the challenge's shortId.
        assertEquals("https://stage.app.example/e/" + challenge.shortId, view.getDataString());
    }

    /** With a profile already made, the username step is skipped; a caption the server refuses shows its message. */
    @Test
    public void existingProfileSkipsUsernameAndServerValidationIsShown() throws Exception {
        libraryWithPhoto();
        // Creates the profile before the flow opens, with the same random-suffix naming as above.
        challengeApi("POST", "profiles", "{\"username\":\"has_" + System.nanoTime() % 100000 + "\"}");
        ChallengeActivity challenge = joinFromShareSheet();
        // Waits for the activity's profile check before picking a challenge.
        waitFor("the profile check", () -> challenge.profileReady);
        RecyclerView list = challenge.findViewById(R.id.lytChallengeList);
        layOut(list, 1200);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        EditText caption = challenge.findViewById(R.id.etCaption);
        // An array of 301 NUL chars, each replaced by 'a', gives 301 letters, one over the limit
        // named in the server's message.
        caption.setText(new String(new char[301]).replace('\0', 'a'));
        challenge.imageCaptionFragment.getView().findViewById(R.id.lytNext).performClick();
        waitFor("the server's refusal", () -> "Keep the caption under 300 characters".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the caption step stays current.
        assertSame(challenge.imageCaptionFragment, challenge.currentFragment);

        caption.setText("Short and fine");
        challenge.imageCaptionFragment.getView().findViewById(R.id.lytNext).performClick();
        waitFor("the share dialog", () -> challenge.getSupportFragmentManager().findFragmentByTag("SHARE_CHALLENGE") != null);
        // The username fragment was never added, so that step was skipped.
        assertFalse("no username step", challenge.usernameFragment.isAdded());
    }

    /**
     * Only works for a position that has been laid out; otherwise the view holder lookup is null.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txChallengeTitle)).getText().toString();
    }
}
