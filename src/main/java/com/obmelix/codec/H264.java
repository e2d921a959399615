/*
 * Loads the native H.264 decoder library when the class is first used and exposes its JNI entry
 * points. init passes the frame size and sps_pps bytes to initH264Decoder on its first call only;
 * later calls do nothing.
 */
package com.obmelix.codec;

import android.view.Surface;

public class H264 {

	static {
        System.loadLibrary("ndk_h264");
        inited = false;
	}
    public static native int initH264Decoder(int width, int height, byte[] sps_pps);        
    public static native int h264DecodeNal(int nal_size);
    public static native int readFrame(byte []surface);        
    public static native int setSurface(Surface surface);  
    public static native int connect();  
    public static native int destroyH264Decoder();
    
    
    private static boolean inited = false;
    
    public static void init( int width, int height, byte[] sps_pps ) {
        if (!H264.inited) {
        	System.out.println("init: h264@@");
        	H264.initH264Decoder( width, height, sps_pps );
        	// Set whatever initH264Decoder returned, so later init calls skip the native call.
        	H264.inited = true;
        }
    }
    
}
