package com.solvifen.audio.device;

import com.solvifen.AppConstants;

/**
 * The <code>AudioController</code> implements a audio controller.
 * 
 */
public class AudioController {

    private AudioSource source;
    protected boolean recording = false;

    /**
     * The holder class makes the JVM build the instance lazily and once, on the first
     * getInstance().
     */
    private static class InstanceHolder {
        private final static AudioController INSTANCE = new AudioController();
    }

    public static AudioController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AudioController() {
        source = new MicAudioSource();
    }

    public void selectSource(String mode) {
        // An empty mode or "MicDevice" selects the microphone. Any other value, null included,
        // selects the remote source, and a microphone source is released first.
        if("".equals(mode) || AppConstants.MIC_DEVICE_TAG.equals(mode)){
            source = new MicAudioSource();
        }else {
            release();
            source = new RemoteAudioSource();
        }
    }

    public void start() {
        if (source == null) {
            source = new MicAudioSource();
        }
        recording = true;
		source.start();
	}

	public byte[] read() {
		if (source == null) {
			return null;
		}
		return source.read();
	}

	public void stop() {
		if (source != null) {
			recording = false;
			source.stop();
		}
	}

    public boolean isRecording() {
        return recording;
    }

	public boolean isRealtime() {
		if (source == null) {
			return false;
		}
		return source.isRealtime();
	}

	public void release() {
		// Only a microphone source is released and dropped. start() then creates a new one.
		if(source instanceof MicAudioSource && null != source){
			source.release();
			source = null;
		}
	}
}
