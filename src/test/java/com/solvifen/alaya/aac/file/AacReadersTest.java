/*
 * Checks the stream and random-access AAC readers against a one-second tone that an external
 * encoder writes into a temporary folder. Under Robolectric MediaPlayer is shadowed, so each tone
 * is registered with a 1000 ms duration, or with a prepare failure to mimic an unknown duration.
 * Reading loops are capped at 200 calls and endsSoon() bounds blocking work to 10 seconds, so a
 * reader that never ends fails instead of hanging.
 */
package com.solvifen.alaya.aac.file;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AacReadersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One second of a 440 Hz stereo tone as ADTS, without noise substitution like the app's
     * encoder; MediaPlayer answers 1000 ms for it.
     */
    public static String makeAac(File dir) throws Exception {
        String path = new File(dir, "tone.aac").getPath();
        // Needs the encoder on the PATH; -nostdin keeps it from waiting on input and inheritIO
        // shows its errors in the test output.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-nostdin", "-loglevel", "error",
                "-f", "lavfi", "-i", "sine=f=440:d=1", "-ac", "2", "-c:a", "aac", "-aac_pns", "0",
                "-b:a", "64k", "-ar", "44100", "-f", "adts", path).inheritIO().start();
        assertEquals(0, p.waitFor());
        // Registers the duration the shadowed MediaPlayer reports for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return path;
    }

    /** Runs the work on its own thread; if it has not ended in 10 s, closes the reader and fails. */
    private static void endsSoon(final StreamAacReader reader, final Runnable work) throws Exception {
        Thread thread = new Thread(work);
        // A daemon thread cannot keep the test JVM alive if its work stays stuck.
        thread.setDaemon(true);
        thread.start();
        thread.join(10000);
        boolean ended = !thread.isAlive();
        if (!ended) {
            // Stopping the reader lets the stuck work end before the assertion fails.
            reader.stop();
        }
        assertTrue("still reading", ended);
    }

    private static boolean loud(byte[] pcm) {
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // Little-endian 16-bit samples; the high byte keeps its sign when shifted, so bytes
            // 0x18, 0xFC give -1000, which is not above 1000.
            if (Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))) > 1000) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void readFillsTheCallersBufferAndEndsWithMinusOne() throws Exception {
        String path = makeAac(folder.getRoot());
        for (AudioFileReader reader : new AudioFileReader[]{new StreamAacReader(), new RandomAccessAacReader()}) {
            assertTrue(reader.openFile(path));
            byte[] buffer = new byte[4096];
            int frames = 0;
            int loudFrames = 0;
            // 4096 bytes is one frame of 1024 stereo 16-bit samples, so one second at 44100 Hz
            // gives about 43 reads, inside the bounds of 30 and 60.
            while (frames < 200 && reader.read(buffer) != -1) {
                frames++;
                if (loud(buffer)) {
                    loudFrames++;
                }
            }
            reader.close();
            assertTrue(reader.getClass().getSimpleName() + " " + loudFrames, loudFrames > 30);
            assertTrue(reader.getClass().getSimpleName() + " " + frames, frames < 60);
        }
    }

    @Test
    public void streamSeekCountsFromTheStart() throws Exception {
        String path = makeAac(folder.getRoot());
        StreamAacReader reader = new StreamAacReader();
        byte[] buffer = new byte[4096];
        int[] left = new int[2];
        for (int played = 0; played < 2; played++) {
            assertTrue(reader.openFile(path));
            // The second round reads 10 buffers first; the seek must land on the same frame as in
            // the first round.
            for (int i = 0; i < played * 10; i++) {
                reader.read(buffer);
            }
            reader.seek(500);
            while (left[played] < 200 && reader.read(buffer) != -1) {
                left[played]++;
            }
        }
        reader.close();
        // the same 500 ms lands on the same frame, whatever was played before
        assertTrue(left[0] > 15 && left[0] < 30);
        assertEquals(left[0], left[1]);
    }

    @Test
    public void streamReaderEndsOnBytesAfterTheLastFrame() throws Exception {
        String path = makeAac(folder.getRoot());
        // an ID3v1 tag after the frames
        byte[] tag = new byte[128];
        tag[0] = 'T';
        tag[1] = 'A';
        tag[2] = 'G';
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(tag);
        }
        final StreamAacReader reader = new StreamAacReader();
        assertTrue(reader.openFile(path));
        // Seeking close to the end must reach the tag and stop; reading afterwards gives end of
        // stream.
        endsSoon(reader, () -> reader.seek(999));
        assertEquals(-1, reader.read(new byte[4096]));

        final boolean[] ended = {false};
        reader.setListener(() -> ended[0] = true);
        assertTrue(reader.openFile(path));
        final int[] frames = {0};
        endsSoon(reader, () -> {
            try {
                while (!ended[0] && frames[0] < 200) {
                    // readPaced() may return null, which does not count as a frame; the listener's
                    // flag ends the loop.
                    if (reader.readPaced() != null) {
                        frames[0]++;
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        reader.close();
        assertTrue(ended[0]);
        assertTrue(frames[0] > 30);
    }

    @Test
    public void seekWithUnknownDurationGoesToTheStart() throws Exception {
        String path = makeAac(folder.getRoot());
        // The shadow MediaPlayer now fails to prepare, so the readers get no duration.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("cannot prepare"));
        StreamAacReader stream = new StreamAacReader();
        RandomAccessAacReader random = new RandomAccessAacReader();
        assertTrue(stream.openFile(path));
        assertTrue(random.openFile(path));
        assertEquals(0, stream.getDuration());
        stream.seek(0);
        random.seek(0);
        // After seek(0) the stream reader still fills a whole buffer and the random-access one
        // still returns a frame.
        assertEquals(4096, stream.read(new byte[4096]));
        assertTrue(random.nextFrame() != null);
        stream.close();
        random.close();
    }
}
