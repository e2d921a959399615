/*
 * Loads the native Opus decoder library and pairs it with an Android AudioTrack for 48000 Hz
 * stereo 16-bit streaming playback. init creates the native decoder, the AudioTrack and the shared
 * output buffer on its first call only, and both are exposed as public static fields. startPlay
 * and stopPlay switch playback according to the track's current play state. init must run before
 * either of them, because audioPlayer is assigned only in init.
 */
package com.obmelix.codec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class Opus {

	static final int  SAMPLE_RATE = 48000;
    static final int  CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_STEREO;
    static final int  ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    static final int  MODE = AudioTrack.MODE_STREAM;
    
    // Opus(codec) will use Audio(player)
    public static AudioTrack audioPlayer;
    
	
	static {
        System.loadLibrary("ndk_opus");
        inited = false;
	}
    public static native int initOpusDecoder( int sampleRate, int channels, byte[] head );        
    public static native int opusDecoder( byte[] audioIn, int inOffset, short[] audioOut, int frame_size, int decode_fec  );      
    public static native int destroyOpusDecoder(  );
    
    
    private static boolean inited =  false;
    /**
     * Its length is the byte count returned by getMinBufferSize, used here as a count of shorts.
     */
    public static short[] audioOutBuf;
    
    public static void init( byte[] inbuf ) {
    	if (!inited) {
            System.out.println("init: opus1");
            Opus.initOpusDecoder(Opus.SAMPLE_RATE, Opus.ENCODING, inbuf);
            // Minimum size in bytes for this rate, channel layout and encoding; the AudioTrack is
            // created with exactly this size.
            int bufferSize = AudioTrack.getMinBufferSize(Opus.SAMPLE_RATE, Opus.CHANNEL_CONFIG, Opus.ENCODING);
            audioPlayer  = new AudioTrack( AudioManager.STREAM_MUSIC, Opus.SAMPLE_RATE, Opus.CHANNEL_CONFIG,
            		Opus.ENCODING, bufferSize, Opus.MODE);
            
            
            audioOutBuf  = new short[bufferSize];
            inited = true;
    	}
    }
    
    public static void startPlay() {
        // play is called only when the track is not already playing, so a repeated call does not
        // restart playback.
        if( audioPlayer.getPlayState() != AudioTrack.PLAYSTATE_PLAYING ) {
        	audioPlayer.play();
        } 
    }
    
    public static void stopPlay() {
        // stop is called only while playing, so a paused or stopped track is left as it is.
        if( audioPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ) {
        	audioPlayer.stop();
        } 
    }


}
