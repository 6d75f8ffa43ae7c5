/*
 * STAND-IN for the Bluetooth headset microphone: a plain device on the RFCOMM data channel. The
 * host hands it the two ends of the app's socket (what the app writes, what the app reads). It
 * answers in the frame layout of EncoderManager: on attach it reports its name, firmware version
 * and battery; between AUDIO_BEGIN and AUDIO_END it streams a 440 Hz tone as 16-bit stereo PCM at
 * 44.1 kHz in real time; it collects DFU_DATA between DFU_BEGIN and DFU_END and keeps the image
 * when size and CRC32 match. It grants no activation (never sends ACTIVE_UNTIL).
 */
package stub.headset;

import com.solvifen.swiss.sdk.common.command.CommandType;
import com.solvifen.swiss.sdk.module.protocol.Packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class StandInHeadset {
    private static final int HEADER = 17;
    private static final int AUDIO_FRAMES = 220;
    private static final int SAMPLE_RATE = 44100;

    private final String name;
    private final String version;
    private volatile int battery;
    private final List<Packet> received = new ArrayList<>();
    private final ByteArrayOutputStream dfu = new ByteArrayOutputStream();
    private int dfuSize = -1;
    private volatile byte[] firmware;
    private volatile boolean streaming;
    private volatile boolean running;
    private volatile boolean keyPressed;
    private volatile boolean batteryChanged;
    private long samplesSent;
    private int sequence;
    private Thread thread;

    public StandInHeadset(String name, String version, int battery) {
        this.name = name;
        this.version = version;
        this.battery = battery;
    }

    /** Starts the device on the app's socket: fromApp = what the app writes, toApp = what it reads. */
    public void attach(final InputStream fromApp, final OutputStream toApp) {
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loop(fromApp, toApp);
                } catch (IOException | InterruptedException e) {
                    running = false;
                }
            }
        }, "stand-in-headset");
        thread.start();
    }

    public void detach() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Commands received so far, decoded to cmd/arg1/arg2/payload. */
    public synchronized List<Packet> getReceived() {
        return new ArrayList<>(received);
    }

    /** The last complete, checked firmware image, or null. */
    public byte[] getFirmware() {
        return firmware;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void pressRecordKey() {
        keyPressed = true;
    }

    public void setBattery(int level) {
        battery = level;
        batteryChanged = true;
    }

    private void loop(InputStream in, OutputStream out) throws IOException, InterruptedException {
        send(out, CommandType.DEVICE_INFO.getValue(), battery, (name + "\n" + version).getBytes("UTF-8"));
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        long streamStart = 0;
        while (running) {
            int available = in.available();
            if (available > 0) {
                byte[] chunk = new byte[available];
                int n = in.read(chunk);
                pending.write(chunk, 0, n);
                pending = parse(pending.toByteArray());
            }
            if (keyPressed) {
                keyPressed = false;
                send(out, CommandType.RECORD_KEY.getValue(), 1, new byte[0]);
            }
            if (batteryChanged) {
                batteryChanged = false;
                send(out, CommandType.BATTERY.getValue(), battery, new byte[0]);
            }
            if (streaming) {
                if (streamStart == 0) {
                    streamStart = System.nanoTime();
                    samplesSent = 0;
                }
                long due = (System.nanoTime() - streamStart) / 1000L * SAMPLE_RATE / 1000000L;
                if (samplesSent < due) {
                    send(out, CommandType.AUDIO_DATA.getValue(), 0, tone());
                    continue;
                }
            } else {
                streamStart = 0;
            }
            Thread.sleep(1);
        }
    }

    private ByteArrayOutputStream parse(byte[] data) {
        int pos = 0;
        while (data.length - pos >= HEADER) {
            if ((data[pos] & 0xFF) != 0xFF || (data[pos + 1] & 0xFF) != 0x5A) {
                pos++;
                continue;
            }
            int length = ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
            if (data.length - pos < length) {
                break;
            }
            Packet packet = new Packet();
            packet.setCmd(data[pos + 4] & 0xFF);
            packet.setArg1(readInt(data, pos + 5));
            packet.setArg2(readInt(data, pos + 13));
            packet.setPayload(Arrays.copyOfRange(data, pos + HEADER, pos + length));
            handle(packet);
            pos += length;
        }
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        rest.write(data, pos, data.length - pos);
        return rest;
    }

    private void handle(Packet packet) {
        synchronized (this) {
            received.add(packet);
        }
        int cmd = packet.getCmd();
        if (cmd == CommandType.AUDIO_BEGIN.getValue()) {
            streaming = true;
        } else if (cmd == CommandType.AUDIO_END.getValue()) {
            streaming = false;
        } else if (cmd == CommandType.DFU_BEGIN.getValue()) {
            dfu.reset();
            dfuSize = packet.getArg2();
        } else if (cmd == CommandType.DFU_DATA.getValue() && dfuSize >= 0) {
            dfu.write(packet.getPayload(), 0, packet.getPayload().length);
        } else if (cmd == CommandType.DFU_END.getValue() && dfuSize >= 0) {
            byte[] image = dfu.toByteArray();
            CRC32 crc = new CRC32();
            crc.update(image);
            if (image.length == dfuSize && (int) crc.getValue() == packet.getArg2()) {
                firmware = image;
            }
            dfuSize = -1;
        }
    }

    private byte[] tone() {
        byte[] pcm = new byte[AUDIO_FRAMES * 4];
        for (int i = 0; i < AUDIO_FRAMES; i++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (samplesSent + i) / SAMPLE_RATE));
            for (int ch = 0; ch < 2; ch++) {
                pcm[i * 4 + ch * 2] = (byte) v;
                pcm[i * 4 + ch * 2 + 1] = (byte) (v >> 8);
            }
        }
        samplesSent += AUDIO_FRAMES;
        return pcm;
    }

    private void send(OutputStream out, int cmd, int arg1, byte[] payload) throws IOException {
        byte[] frame = new byte[HEADER + payload.length];
        frame[0] = (byte) 0xFF;
        frame[1] = 0x5A;
        frame[2] = (byte) (frame.length >> 8);
        frame[3] = (byte) frame.length;
        frame[4] = (byte) cmd;
        writeInt(frame, 5, arg1);
        frame[9] = (byte) (sequence >> 8);
        frame[10] = (byte) sequence++;
        frame[11] = 'S';
        frame[12] = 'S';
        System.arraycopy(payload, 0, frame, HEADER, payload.length);
        out.write(frame);
        out.flush();
    }

    private static int readInt(byte[] b, int i) {
        return ((b[i] & 0xFF) << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
    }

    private static void writeInt(byte[] b, int i, int v) {
        b[i] = (byte) (v >> 24);
        b[i + 1] = (byte) (v >> 16);
        b[i + 2] = (byte) (v >> 8);
        b[i + 3] = (byte) v;
    }
}
