/*
 * Drives quick export from the editor after an edit. It covers the button appearing with a
 * once-per-user tutorial, saving a LUT-coloured copy to the gallery, sharing an Instagram story
 * through the file provider, and opening the challenge. It then checks that a referral screen
 * takes the sheet's place on the fifth tap. A second test closes the editor after an edit and
 * checks that cancel keeps it open while discard leaves the photo's files unedited. Both tests
 * start from a fresh user and a picked two-colour photo through EditorTestBase, and the first
 * depends on its steps running in order.
 */
package com.rennera.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.rennera.R;
import com.rennera.challenge.ChallengeActivity;
import com.rennera.refactor.AdjustmentActivity;
import com.rennera.refactor.EditSession;
import com.rennera.utils.AppPreferences;

import java.io.File;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** J15: quick export (gallery, Instagram story, challenge), its tutorial, and the exit sheet. */
public class ExportTest extends EditorTestBase {

    /**
     * Full-alpha ARGB colours for the photo's left and right halves.
     */
    private static final int SKY = 0xff4682c8;
    private static final int BRICK = 0xffbe5032;

    @Test
    public void quickExportSavesToTheGallerySharesAStoryAndOffersTheChallenge() throws Exception {
        mainScreen("j15", false);
        // Registers an activity that answers the story action for images, so the story intent has
        // something to resolve to.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.StoryActivity");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(instagram);
        IntentFilter story = new IntentFilter("com.instagram.share.ADD_TO_STORY");
        story.addDataType("image/*");
        packages.addIntentFilterForActivity(instagram, story);
        pickPhoto(SKY, BRICK);
        AdjustmentActivity editor = openEditor();
        View quickExport = editor.findViewById(R.id.lytQuickExport);
        // Before any edit, quick export is hidden.
        assertEquals(View.GONE, quickExport.getVisibility());

        // The first edit brings quick export and, once per user, its tutorial.
        tapPresetCard(editor, 2);
        String code = EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode();
        assertEquals(View.VISIBLE, quickExport.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lottieAnimation).getVisibility());
        // The first edit sets the per-user quick export flag for the signed-in user.
        assertTrue(AppPreferences.getInstance().isQuickExport(editor, AppPreferences.getInstance().getUserId(editor)));
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        // The tutorial is a FancyShowCaseView added on top of the decor view, so it is found as
        // the decor's last child.
        waitFor("the showcase", () -> decor.getChildAt(decor.getChildCount() - 1) instanceof FancyShowCaseView);
        // Cancelling the latest dialog closes the tutorial, and the next wait sees its animation
        // go.
        ShadowDialog.getLatestDialog().cancel();
        waitFor("the tutorial to close", () -> editor.findViewById(R.id.lottieAnimation).getVisibility() == View.GONE);
        Dialog tutorial = ShadowDialog.getLatestDialog();
        tapPresetCard(editor, 3);
        tapPresetCard(editor, 2);
        // Two more edits open no new dialog, so the tutorial shows only once.
        assertEquals(tutorial, ShadowDialog.getLatestDialog());

        Dialog sheet = quickExportSheet(editor);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.lytJoinChallenge).getVisibility());
        sheet.findViewById(R.id.lytSaveToGallery).performClick();
        waitFor("the gallery copy", () -> editor.getString(R.string.single_exported).equals(ShadowToast.getTextOfLatestToast()));
        // Gallery copies go to the RENNERA folder under Pictures, and exactly one file should be
        // there after one save.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/RENNERA").listFiles();
        assertEquals(1, saved.length);
        Bitmap exported = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // The exported copy is allowed 20 per channel, looser than the 8 used for the editor's own
        // image.
        assertTrue(distance(lutColor(code, SKY), colorAt(exported, 0.25, 0.5)) <= 20);
        assertTrue(distance(lutColor(code, BRICK), colorAt(exported, 0.75, 0.5)) <= 20);

        // Each export hides quick export until the next edit.
        assertEquals(View.GONE, quickExport.getVisibility());
        // Another preset tap brings quick export back for the next share.
        tapPresetCard(editor, 3);
        quickExportSheet(editor).findViewById(R.id.lytShareAsStory).performClick();
        // A one-element array lets the lambda store the intent it finds. getNextStartedActivity
        // removes what it returns, so the value must be kept on the first non-null read.
        Intent[] shared = new Intent[1];
        waitFor("the story intent", () -> (shared[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals("com.instagram.share.ADD_TO_STORY", shared[0].getAction());
        // The story gets a content URI from the app's file provider that points at the document's
        // exported JPEG.
        assertEquals("com.rennera.fileprovider", shared[0].getData().getAuthority());
        String folder = new File(EditSession.getInstance().getDocumentPath()).getName();
        assertTrue(shared[0].getData().getPath().endsWith("/" + folder + "/" + folder + "_exported.jpg"));

        tapPresetCard(editor, 2);
        quickExportSheet(editor).findViewById(R.id.lytJoinChallenge).performClick();
        // Joining the challenge starts ChallengeActivity.
        assertEquals(ChallengeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // A non-owner's fifth quick export asks for a referral instead.
        Dialog share = quickExportSheet(editor);
        share.findViewById(R.id.lytCancelShare).performClick();
        // Clicked directly rather than through quickExportSheet, because that helper would expect
        // a sheet to show.
        quickExport.performClick();
        waitFor("the referral", () -> editor.getSupportFragmentManager().findFragmentByTag("REFERRAL_FRAGMENT") != null);
        Fragment referral = editor.getSupportFragmentManager().findFragmentByTag("REFERRAL_FRAGMENT");
        assertEquals("5EXPORT", referral.getArguments().getString("screenName"));
        // The cancelled fourth sheet stays closed while the referral shows.
        assertFalse(share.isShowing());
    }

    @Test
    public void closingWithEditsOffersTheExitSheetAndDiscardKeepsThePhoto() throws Exception {
        mainScreen("j15x", false);
        pickPhoto(SKY, BRICK);
        AdjustmentActivity editor = openEditor();
        tapPresetCard(editor, 2);
        String folder = new File(EditSession.getInstance().getDocumentPath()).getName();
        File finalImage = new File(EditSession.getInstance().getDocumentPath(), folder + "_final.jpg");
        // The final image's timestamp after the preset tap and before closing, compared again
        // after discarding.
        long before = finalImage.lastModified();

        editor.findViewById(R.id.imgClose).performClick();
        // The exit sheet shown by the close tap is read from the activity's field.
        Dialog sheet = editor.exitSheetDialog;
        assertTrue(sheet.isShowing());
        // Cancel dismisses the sheet and leaves the editor open.
        sheet.findViewById(R.id.lytCancel).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.imgClose).performClick();
        sheet.findViewById(R.id.lytDiscardChanges).performClick();
        waitFor("the editor to close", editor::isFinishing);
        // Discarding writes no operations file and leaves the final image untouched, so its left
        // side is still SKY.
        assertFalse(new File(EditSession.getInstance().getDocumentPath(), folder + "_operations.json").exists());
        assertEquals(before, finalImage.lastModified());
        assertTrue(distance(SKY, colorAt(BitmapFactory.decodeFile(finalImage.getAbsolutePath()), 0.25, 0.5)) <= 4);
    }

    /** Taps quick export and returns the share sheet it shows. */
    private static Dialog quickExportSheet(AdjustmentActivity editor) {
        // Fails the calling test unless the tap shows a sheet that holds the save option.
        editor.findViewById(R.id.lytQuickExport).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.lytSaveToGallery));
        assertTrue(sheet.isShowing());
        return sheet;
    }
}
