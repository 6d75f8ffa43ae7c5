/*
 * Checks that getFileName returns an empty name when the last path segment has no dot, even though
 * a parent folder does.
 */
package com.torbelio.voice.mobile.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordFileUtilTest {

    @Test
    public void aNameWithoutExtensionUnderADottedFolder() {
        assertEquals("", RecordFileUtil.getFileName("/sdcard/umic.works/take1"));
    }
}
