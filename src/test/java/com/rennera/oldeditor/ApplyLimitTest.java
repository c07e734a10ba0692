package com.rennera.oldeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.rennera.R;

import org.junit.After;
import org.junit.Test;

/**
 * J16's apply limit: a user without premium applies PREMIUM presets only as often as the
 * stand-in's restriction allows (free presets freely); past it the exceeded dialog, then the
 * referral, appear and the preset is not applied.
 */
public class ApplyLimitTest extends OldEditorTestBase {

    @After
    public void defaultRestriction() {
        backend.setRestriction(5, 60);
    }

    @Test
    public void premiumPresetsStopAtTheRestriction() throws Exception {
        backend.setRestriction(2, 60);
        importPhoto("limit", false);
        startEditor();

        apply(4, "GH3");
        assertEquals(View.GONE, editor.findViewById(R.id.lytSlowDown).getVisibility());
        apply(5, "ND1");
        // Past half the allowance the slow-down banner names it.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lytSlowDown).getVisibility());
        assertEquals(String.format(context.getString(R.string.slow_down), 2, context.getString(R.string.hour)),
                ((TextView) editor.findViewById(R.id.txSlowDown)).getText().toString());

        tapPreset(6);
        waitFor("the exceeded dialog", () -> dialog("PRESET_APPLY_EXCEEDED") != null);
        long wait = dialog("PRESET_APPLY_EXCEEDED").getArguments().getLong("remainingTime");
        assertTrue("" + wait, wait > 3500 && wait <= 3600);
        assertTrue(editor.path.endsWith("/applied/ND1.jpg"));
        tapPreset(6);
        waitFor("the referral dialog", () -> dialog("REFERRAL_FRAGMENT") != null);
        assertTrue(editor.path.endsWith("/applied/ND1.jpg"));

        // Free presets don't count; a second tap on one offers premium.
        apply(2, "GH1");
        assertNull(dialog("DISCOVERED_PREMIUM"));
        tapPreset(2);
        waitFor("the premium dialog", () -> dialog("DISCOVERED_PREMIUM") != null);
    }

    private void apply(int position, String code) throws InterruptedException {
        // The limiter keeps one time stamp per second, so a user's taps fall in different seconds.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        tapPreset(position);
        waitFor(code + " applied", () -> editor.path != null && editor.path.endsWith("/applied/" + code + ".jpg"));
    }
}
