package com.torbelio.library.util;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextHelperTest {

    @Test
    public void wideChunksLeaveNoEmptySlots() {
        Paint paint = new Paint();
        float w = paint.measureText("W");
        // seven W over 1.5 W make five slots, but each chunk takes two W
        assertArrayEquals(new String[]{"WW", "WW", "WW", "W"},
                TextHelper.splitTextToWidth("WWWWWWW", paint, w * 1.5f));
    }
}
