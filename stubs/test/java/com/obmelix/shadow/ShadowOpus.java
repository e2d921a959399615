// Stand-in for the native decoder ndk_opus behind com.obmelix.codec.Opus (no source for it
// exists): a Robolectric shadow, registered in robolectric.properties, that loads no library and
// decodes each packet to silence of the packet's length, counting the packets. Methods with no caller
// stay Robolectric's no-ops.
package com.obmelix.shadow;

import com.obmelix.codec.Opus;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Opus.class)
public class ShadowOpus {
	private static final int[] SILK_US = { 10000, 20000, 40000, 60000 }, CELT_US = { 2500, 5000, 10000, 20000 };
	private static int sSampleRate, sChannels;
	/** Packets decoded so far */
	public static volatile int packets;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int initOpusDecoder(int sampleRate, int channels, byte[] head) {
		sSampleRate = sampleRate;
		sChannels = channels;
		return 0;
	}

	/**
	 * The packet's first byte (RFC 6716, 3.1) gives its frames' duration and count; returns the
	 * samples per channel, at most what frame_size and audioOut hold, or -4 for a bad packet.
	 */
	@Implementation
	protected static int opusDecoder(byte[] audioIn, int inLength, short[] audioOut, int frame_size, int decode_fec) {
		if (sSampleRate == 0 || inLength < 1 || (audioIn[0] & 3) == 3 && inLength < 2)
			return -4;
		int config = (audioIn[0] & 0xff) >> 3, code = audioIn[0] & 3;
		int frameUs = config < 12 ? SILK_US[config & 3] : config < 16 ? SILK_US[config & 1] : CELT_US[config & 3];
		int frames = code == 0 ? 1 : code < 3 ? 2 : audioIn[1] & 0x3f;
		int samples = (int) Math.min((long) frames * frameUs * sSampleRate / 1000000,
				Math.min(frame_size, audioOut.length / sChannels));
		Arrays.fill(audioOut, 0, samples * sChannels, (short) 0);
		packets++;
		return samples;
	}
}
