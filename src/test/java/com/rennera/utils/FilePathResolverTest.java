package com.rennera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilePathResolverTest {

    @Test
    public void fileUriGivesItsPathAndUnknownSchemeGivesNull() throws Exception {
        assertEquals("/sdcard/a.jpg",
                FilePathResolver.getPath(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/a.jpg")));
        assertNull(FilePathResolver.getPath(RuntimeEnvironment.getApplication(), Uri.parse("http://x/a.jpg")));
    }
}
