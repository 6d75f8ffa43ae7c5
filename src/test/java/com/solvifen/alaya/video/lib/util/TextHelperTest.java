/*
 * Wraps a sentence with TextHelper.wrapText at the width of its longest word. It checks that no
 * line is wider than that width, and that the lines joined with nothing between them equal the
 * input, so every space stays inside some line.
 */
package com.solvifen.alaya.video.lib.util;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextHelperTest {

    @Test
    public void wrappedLinesFitTheWidthAndKeepEveryCharacter() {
        Paint paint = new Paint();
        paint.setTextSize(20);
        String text = "a recording with the phone and the headset";
        float maxWidth = paint.measureText("recording");
        StringBuilder joined = new StringBuilder();
        for (String line : TextHelper.wrapText(text, paint, maxWidth)) {
            assertTrue(line, paint.measureText(line) <= maxWidth);
            joined.append(line);
        }
        assertEquals(text, joined.toString());
    }
}
