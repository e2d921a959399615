// Stand-in for the native decoder ndk_h264 behind com.obmelix.codec.H264 (no source for it
// exists): a Robolectric shadow, registered in robolectric.properties, that loads no library and
// takes the frames without drawing them, counting them. Methods with no caller stay Robolectric's
// no-ops.
package com.obmelix.shadow;

import com.obmelix.codec.H264;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(H264.class)
public class ShadowH264 {
	private static byte[] sFrameBuffer;
	/** Frames taken so far */
	public static volatile int frames;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int initH264Decoder(int width, int height, byte[] sps_pps) {
		sFrameBuffer = sps_pps;
		return 0;
	}

	/** Takes the frame of nal_size bytes in the buffer given to initH264Decoder: 1 picture, or 0. */
	@Implementation
	protected static int h264DecodeNal(int nal_size) {
		if (sFrameBuffer == null || nal_size <= 0 || nal_size > sFrameBuffer.length)
			return 0;
		frames++;
		return 1;
	}
}
