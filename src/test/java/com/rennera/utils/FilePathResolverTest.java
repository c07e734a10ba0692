/*
 * Checks FilePathResolver.getPath on two kinds of URI: a file URI gives its path, and an http URI
 * gives null.
 */
package com.rennera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.rennera.AppTestBase;

import org.junit.Test;

public class FilePathResolverTest extends AppTestBase {

    @Test
    public void fileUriGivesItsPathAndUnknownSchemeGivesNull() throws Exception {
        assertEquals("/sdcard/a.jpg",
                FilePathResolver.getPath(app(), Uri.parse("file:///sdcard/a.jpg")));
        assertNull(FilePathResolver.getPath(app(), Uri.parse("http://x/a.jpg")));
    }
}
