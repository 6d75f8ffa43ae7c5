/*
 * Ties a headset connection to a packet processing chain. initialize builds every collaborator and
 * starts the headset monitor, whose HeadsetStateCallback opens or closes the connection as the
 * headset comes and goes. Incoming packets go from the connection through the transformer and
 * protocol filter, are copied to the native bridge when it is enabled, and then pass the noise
 * reducer. Outgoing commands may first reconfigure the protocol filter or noise reducer, and are
 * then encoded by the transport and written to the connection.
 */
package com.solvifen.swiss.sdk.module;

import com.solvifen.swiss.denoise.NoiseReducer;
import com.solvifen.swiss.jni.JniCommand;
import com.solvifen.swiss.jni.NativeBridge;
import com.solvifen.swiss.sdk.internal.config.SwissConfig;
import com.solvifen.swiss.sdk.internal.util.ObjectUtils;
import com.solvifen.swiss.sdk.module.monitor.HeadsetMonitor;
import com.solvifen.swiss.sdk.module.monitor.HeadsetMonitorProxy;
import com.solvifen.swiss.sdk.module.connection.HeadsetConnectionApi;
import com.solvifen.swiss.sdk.module.connection.HeadsetConnectionProxy;
import com.solvifen.swiss.sdk.module.connection.HeadsetListener;
import com.solvifen.swiss.sdk.module.transform.Transformer;
import com.solvifen.swiss.sdk.module.transform.TransformerImpl;
import com.solvifen.swiss.sdk.module.protocol.Protocol;
import com.solvifen.swiss.sdk.module.protocol.ProtocolImpl;
import com.solvifen.swiss.sdk.module.protocol.SafeTransport;
import com.solvifen.swiss.sdk.module.protocol.Transport;

public final class DefaultSwissModule implements SwissModule {

    public static long timeStamp;
    private Protocol protocolFilter;
    private Transformer transformer;
    private Transport transport;
    private NoiseReducer noiseReducer;
    private HeadsetMonitor headsetMonitor;
    /**
     * Package-private so HeadsetStateCallback can check it and start a connection through it.
     */
    HeadsetConnectionApi connection;

    /**
     * Returns an empty array for a null frame or before initialize, and null if the transformer
     * yields null. The protocol filter only runs on a non-null transform result.
     */
    private byte[] applyFilters(byte[] frame) {
        byte[] processed = new byte[0];
        if (frame == null || transformer == null) {
            return processed;
        }
        processed = transformer.transform(frame);
        if (processed != null && transformer != null && protocolFilter != null) {
            processed = protocolFilter.filter(processed);
        }
        return processed;
    }

    public DefaultSwissModule() {
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            connection.close();
        }
    }

    @Override
    public <T> void sendCommand(int cmd, T data) {
        // Commands are dropped silently before initialize, or when data is null.
        if (data == null || transport == null || connection == null) {
            return;
        }
        // For commands 3 and 15 the data must be an Integer, since it is cast. Command 3
        // reconfigures the protocol filter only for the values 0 and 190 and leaves it unchanged
        // for any other value, and command 4 resets it.
        if (3 == cmd) {
            if (((Integer) data) == 0) {
                protocolFilter.configure(SwissConfig.BASIC_COMMAND, (Integer) data);
            } else if (((Integer) data) == 190) {
                protocolFilter.configure(JniCommand.QCELT, (Integer) data);
            }
        }else if (4 == cmd){
            protocolFilter.reset();
        }else if (15 == cmd){
            if (noiseReducer != null){
                noiseReducer.setStrength((Integer) data);
            }
        }
        // Every accepted command, including 3, 4 and 15, is still encoded by the transport and
        // written, and a null encoding writes nothing.
        byte[] raw = transport.exchange(cmd, data);
        if (raw != null) {
            connection.write(raw);
        }
    }

    @Override
    public void connect(long delayed) {
        if (connection != null) {
            connection.connect(null, delayed);
        }
    }

    @Override
    public void initialize(HeadsetListener listener) {
        // The connection and its listener exist before the monitor starts, because the monitor's
        // callback reaches into connection. The noise reducer starts at strength 1 until command
        // 15 changes it.
        protocolFilter = new ProtocolImpl();
        protocolFilter.configure(SwissConfig.INIT_COMMAND, SwissConfig.INIT_PARAM);
        transformer = new TransformerImpl();
        transport = new SafeTransport();
        headsetMonitor = new HeadsetMonitorProxy();
        noiseReducer = NoiseReducer.getInstance();
        noiseReducer.setStrength(1);
        connection = new HeadsetConnectionProxy();
        connection.setListener(listener);
        headsetMonitor.setCallback(new HeadsetStateCallback(this));
        headsetMonitor.start();
    }

    @Override
    public void setEnabled(boolean voice) {
        // Only true has an effect, and false does not undo an earlier init.
        if (voice){
            noiseReducer.init();
        }
    }

    @Override
    public byte[] readRaw() {
        // With the native bridge enabled, the packet comes from the bridge instead of the headset
        // link.
        return NativeBridge.getInstance().isEnabled() ? NativeBridge.getInstance().read():this.readFiltered();
    }

    @Override
    public byte[] readFiltered() {
        // Needs initialize first, since connection is used without a check. A null packet from the
        // link becomes an empty array in applyFilters, and that empty array is still passed to the
        // bridge and the noise reducer.
        byte[] raw = this.applyFilters(this.connection.readRaw());
        if (NativeBridge.getInstance().isEnabled()) {
            NativeBridge.getInstance().write(raw);
        }
        return noiseReducer != null ? noiseReducer.process(raw) : raw;
    }

    @Override
    public void write(byte[] command) {
        if (ObjectUtils.isNotNull(connection)){
            connection.write(command);
        }
    }
}
