/*
 * Checks that HeadsetConnectionImpl.readRaw returns a whole packet when at first only its first 4
 * bytes are available.
 */
package com.solvifen.swiss.sdk.module.connection;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.io.InputStream;

public class HeadsetConnectionImplTest {

    @Test
    public void aPacketWhoseBodyArrivesAfterItsHeaderIsReadWhole() {
        final byte[] frame = {(byte) 0xFF, 0x5A, 0, 21, 7, 0, 0, 0, 1, 0, 1, 'S', 'S', 0, 0, 0, 0, 1, 2, 3, 4};
        HeadsetConnectionImpl connection = new HeadsetConnectionImpl();
        // The socket has the 4 header bytes; the body comes when it is waited for.
        connection.rfcommConnection.inputStream = new InputStream() {
            int pos;

            @Override
            public int available() {
                // Reports only the unread header bytes and then 0, so the body can be reached only
                // by reading past what available promises.
                return pos < 4 ? 4 - pos : 0;
            }

            @Override
            public int read() {
                return frame[pos++] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                // Before pos reaches 4 a read stops at the header's end; after that it hands over
                // the rest. A read of 16 at pos 0 gives 4 bytes, and the next gives the remaining
                // 17.
                int n = Math.min(len, (pos < 4 ? 4 : frame.length) - pos);
                System.arraycopy(frame, pos, b, off, n);
                pos += n;
                return n;
            }
        };
        assertArrayEquals(frame, connection.readRaw());
    }
}
