/*
 * Checks three rules of BitmapUtils on real files and bitmaps, with Robolectric's native graphics
 * so JPEG encoding and decoding give real sizes. A file that does not decode as an image stays
 * byte for byte as it was, downsampling halves both sides, and compressing toward the 100 KB limit
 * still returns a bitmap when even the lowest quality stays over it.
 */
package com.torbelio.library.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileThatIsNoImageIsLeftAsItWas() throws Exception {
        // The file has a .jpg name but holds plain text, so only its content tells it is no image.
        File notes = folder.newFile("notes.jpg");
        byte[] text = "no image".getBytes("UTF-8");
        Files.write(notes.toPath(), text);
        BitmapUtils.compressImageFile(notes.getPath());
        // Comparing the bytes read back shows the file was neither rewritten nor truncated.
        assertArrayEquals(text, Files.readAllBytes(notes.toPath()));
    }

    @Test
    public void downsampleWritesTheHalvedSource() throws Exception {
        File big = folder.newFile("big.jpg");
        FileOutputStream out = new FileOutputStream(big);
        // A 200 by 100 source is expected back as 100 by 50, each side divided by two.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        File small = new File(folder.getRoot(), "small.jpg");
        BitmapUtils.downsampleImage(big.getPath(), small.getPath());
        Bitmap written = BitmapFactory.decodeFile(small.getPath());
        assertEquals(100, written.getWidth());
        assertEquals(50, written.getHeight());
    }

    @Test
    public void noiseOverTheLimitEvenAtQualityZeroStopsThere() {
        // black and white noise: its JPEG at quality 0 is still about 170 KB
        int side = 1000;
        int[] pixels = new int[side * side];
        // A fixed seed of 1 gives the same noise on every run, so the size of its JPEG does not
        // change between runs.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextBoolean() ? 0xFFFFFFFF : 0xFF000000;
        }
        Bitmap noise = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        // Only a non-null result is required: the call must end and hand back a bitmap instead of
        // failing when no quality meets the limit.
        assertNotNull(BitmapUtils.compressToUnder100Kb(noise));
    }
}
