package com.rennera.library;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.rennera.R;

import java.util.Collections;

import org.junit.Test;

public class ImportLimitsTest extends LibraryTestBase {

    /**
     * A non-premium user: the rate dialog after the 5th import, the referral dialog instead of the
     * 10th; several photos at once go to the paywall, the 3rd time to the referral dialog; copying
     * edits is not offered.
     */
    @Test
    public void nonPremiumImportQuotaBatchesAndCopy() throws Exception {
        openLibrary(false);
        for (int i = 1; i <= 5; i++) {
            assertEquals(null, dialogMessage());
            importPhotos(photo("p" + i));
        }
        assertEquals(app.getString(R.string.rate_rennera_desc), dialogMessage());
        for (int i = 6; i <= 9; i++) {
            importPhotos(photo("p" + i));
        }
        pickPhotos(main, photo("p10"));
        assertEquals(Collections.singletonList("ReferralDialog:10IMPORT"), takeShownDialogs());
        assertEquals(9, userFolders().length);

        pickPhotos(main, photo("a1"), photo("b1"));
        assertEquals(Collections.singletonList("PremiumDialogFragment"), takeShownDialogs());
        pickPhotos(main, photo("a2"), photo("b2"));
        assertEquals(Collections.singletonList("PremiumDialogFragment"), takeShownDialogs());
        pickPhotos(main, photo("a3"), photo("b3"));
        assertEquals(Collections.singletonList("ReferralDialog:MULTIPLEIMPORT"), takeShownDialogs());
        assertEquals(9, userFolders().length);

        editPhoto(gridPaths().get(0));
        select(0);
        tap(view(R.id.lytMore));
        assertEquals(View.GONE, view(R.id.lytCopyEdits).getVisibility());
    }
}
