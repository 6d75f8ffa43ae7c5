/*
 * Plays 16-bit PCM through a streaming AudioTrack. open must come first: it sizes a chunk to the
 * minimum buffer size and a staging ByteBuffer to four times that. write stages the input, hands
 * whole chunks to the track and carries the rest to the next call. position counts the bytes
 * written, which getPlayedMillis turns into time, and close releases everything and resets it.
 */
package com.solvifen.audio.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioPlayer{

	private AudioTrack audioTrack;

	private byte[] chunk;

	private int channelConfig;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private double position;


	private ByteBuffer buffer;

	/**
	 * Opens a streaming track.
	 * @return the minimum buffer size, or -1 if the track is already open
	 */
	public int open(int channelCount, int sampleRate) {
		int result = -1;
		if (audioTrack == null) {
			if(channelCount == 1){
				channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			}else if(channelCount == 2){
				channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			}
			int frameSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					channelConfig, audioFormat, frameSize*4, AudioTrack.MODE_STREAM);
			chunk = new byte[frameSize];
			buffer = ByteBuffer.allocateDirect(frameSize*4);
			audioTrack.play();

			result = frameSize;
		}
		return result;
	}

	/**
	 * Writes PCM data to the track in chunks of the minimum buffer size.
	 * @return the result of the last write, or -1 if nothing was written
	 */
	public int write(byte[] pcmBuffers) throws Exception {
		int length = -1;

		if(pcmBuffers.length > 0 && audioTrack != null && buffer != null && chunk != null){
			// Throws BufferOverflowException if the input plus the carried bytes exceed the
			// staging buffer of four chunks.
			buffer.put(pcmBuffers);
			buffer.flip();
			// For example, 3,528-byte chunks and 8,000 staged bytes give two writes and leave 944
			// bytes.
			while ((buffer.remaining()/chunk.length) > 0) {
				buffer.get(chunk);
				//2,音频数据写入AudioTrack
				length = audioTrack.write(chunk, 0, chunk.length);
				advancePosition(chunk.length);
			}
			buffer.compact();
		}
		return length;
	}

	public void close() throws IOException {
		if (audioTrack != null) {
			audioTrack.flush();
			audioTrack.release();
			audioTrack = null;
		}
		if (buffer != null) {
			buffer.clear();
			buffer = null;
		}
		if (chunk != null) {
			chunk = null;
		}
		position = 0;

		setPosition(position);
	}

	public void advancePosition(double bytes) {
		this.position += bytes;
		setPosition(this.position);
	}

	public double getPosition() {
		return position;
	}

	public void setPosition(double position) {
		this.position = position;
	}

	// in milliseconds
	public double getPlayedMillis() {
		double result = 0.0;
		if(audioTrack != null){
			// Divides bytes by channels, by 2 bytes per sample and by the rate: 176,400 bytes in
			// stereo at 44,100 Hz give 1,000 ms.
			result = (getPosition() / audioTrack.getChannelCount() / 2.0 / audioTrack.getSampleRate()) * 1000;
		}

		return result;
	}

}
