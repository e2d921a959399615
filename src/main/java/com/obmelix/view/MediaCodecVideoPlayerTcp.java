/*
 * Live room player layout whose video frames go to a MediaCodec AVC decoder that draws straight
 * onto the player surface. The surface callback creates and starts the decoder when the surface
 * appears and releases it when the surface is destroyed, so video decoding is tied to that
 * lifetime. onMediaData sends payload type 99 through hardwareH264Decoder and 97 through Opus to
 * the audio player, printing how long each step takes. Connection errors and view switching are
 * posted through a Handler, and onIOErr retries until a short run of quick errors makes it give
 * up.
 */
package com.obmelix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmelix.codec.H264;
import com.obmelix.codec.Opus;
import com.obmelix.protocol.MediaConnection;
import com.talrator.jjcj.R;

import java.nio.ByteBuffer;

public class MediaCodecVideoPlayerTcp extends RelativeLayout implements
		MediaConnection.MediaConnectionListener {

	private SurfaceVideoView surfaceView;
	private TextView loadingTextView;
	private int roomId;
	private int userId;

	private boolean loading = false;
	private boolean playbackStarted = false;
	private boolean audioMode = false;
	private boolean muteMode = false;
	private Handler handler = new Handler();

	private MediaConnection mediaConn;

	public MediaCodecVideoPlayerTcp(Context context, AttributeSet attrs) {
		super(context, attrs);

		Opus.init(MediaConnection.audioBuf);

		mediaConn = new MediaConnection();
		mediaConn.setMediaListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadingTextView = (TextView) findViewById(R.id.video_loading_text);
		surfaceView = (SurfaceVideoView) findViewById(R.id.player_surface);
		// This is the same view as surfaceView, cast to SurfaceView so the callback can be
		// registered on its holder; the decoder exists only after that callback fires.
		SurfaceView mSurfaceView = (SurfaceView) findViewById(R.id.player_surface);
		SurfaceHolder mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mSurfaceCallback);
	}

	// Rethrows checked exceptions without declaring them
	private<T extends Throwable>  RuntimeException  rethrow( Throwable t)   throws T  {
		throw (T)t;
	    }
	
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@SuppressWarnings("deprecation")
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		// The decoder and H264.init both use a fixed 640x360 size. Configuring with the holder's
		// surface lets the codec draw decoded frames itself. Any failure, including the checked
		// IOException from createDecoderByType, leaves through rethrow because this callback
		// cannot declare it.
		public void surfaceCreated(SurfaceHolder holder) {
			try{
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(
					MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
			codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			codec.configure(mediaFormat, holder.getSurface(), null, 0);

			codec.start();
			H264.init(640, 360, MediaConnection.videoBuf);
			final Thread thread =new Thread(new Runnable() {
				public void run() {
				}
			});
			thread.start();
			}
			catch (Throwable t) {
				rethrow(t);
			    }
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// The decoder goes with its surface; surfaceCreated makes a new one when it is back.
			if (codec != null)
				codec.release();
		}
	};

	/**
	 * Created in surfaceCreated and released in surfaceDestroyed; hardwareH264Decoder needs it
	 * created and started.
	 */
	private MediaCodec codec;
	/**
	 * Used as the presentation time: each queued frame takes the next value, 0, 1, 2 and so on,
	 * not a clock time.
	 */
	int counter = 0;

	private void hardwareH264Decoder(byte[] content, int framelen) {

		ByteBuffer[] inputBuffers = codec.getInputBuffers();
		ByteBuffer[] outputBuffers = codec.getOutputBuffers();

		// A timeout of -1 waits until an input buffer is free, so the calling thread can block on
		// a busy decoder. put throws BufferOverflowException if framelen is larger than the
		// buffer's capacity.
		int inputBufferIndex = codec.dequeueInputBuffer(-1);
		if (inputBufferIndex >= 0) {
			ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
			inputBuffer.clear();
			inputBuffer.put(content, 0, framelen);
			codec.queueInputBuffer(inputBufferIndex, 0, framelen, counter++, 0);
		}

		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		// Drains the output buffers that are ready now, with a timeout of 0, and releases each
		// with render set to true, which draws it on the surface. Any negative index, including
		// the format-changed and buffers-changed codes, ends the loop.
		int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
		while (outputBufferIndex >= 0) {
			ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
			codec.releaseOutputBuffer(outputBufferIndex, true);
			outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
		}
	}

	public void connect(String roomIdText) {
		roomId = Integer.valueOf(roomIdText);
		mediaConn.connect(roomId);
	}

	@SuppressLint("NewApi")
	public void startPlay(String userIdText) {

	}

	public void stopPlay() {
		loading = false;
		playbackStarted = false;
		mediaConn.close();
		Opus.stopPlay();

		findViewById(R.id.player_bg).setVisibility(View.VISIBLE);
		surfaceView.setKeepScreenOn(false);
	}

	public void closeVideo() {
		// Removing sink 99 runs on a new thread so the caller does not wait; afterwards the audio
		// layout is shown without a spinner.
		if (isPlaying() && !mediaConn.isClosed()) {
			new Thread(new Runnable() {
				public void run() {
					mediaConn.unregistersink(99);
				}
			}).start();

			findViewById(R.id.player_bg).setVisibility(View.VISIBLE);
			findViewById(R.id.view_logo_view).setVisibility(View.GONE);
			findViewById(R.id.view_audio_view).setVisibility(View.VISIBLE);
			findViewById(R.id.video_loading_frame).setVisibility(View.VISIBLE);
			findViewById(R.id.video_loading_progress).setVisibility(View.GONE);
			loadingTextView.setText("音频模式");
			surfaceView.setKeepScreenOn(false);
		}
	}

	public void openVideo() {
		if (isPlaying()) {
			if (mediaConn.isClosed()) {
				onConnectErr();
			} else if (mediaConn.isConnected()) {

				new Thread(new Runnable() {
					public void run() {
						mediaConn.registersink(99);
					}
				}).start();
				findViewById(R.id.view_logo_view).setVisibility(View.VISIBLE);
				findViewById(R.id.view_audio_view).setVisibility(View.GONE);
				findViewById(R.id.video_loading_frame)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.video_loading_progress).setVisibility(
						View.VISIBLE);
				loadingTextView.setText("正在加载...");
			}
		}

	}

	public void closeAudio() {
		this.muteMode = true;
	}

	public void openAudio() {
		this.muteMode = false;
	}

	public boolean isPlaying() {
		return this.playbackStarted && !this.loading;
	}

	public void hideLogo() {
		findViewById(R.id.video_logo_frame).setVisibility(View.GONE);
	}

	public void showLogo() {
		findViewById(R.id.video_logo_frame).setVisibility(View.VISIBLE);
	}

	@Override
	public void onMediaData(int pt, byte[] content, int framelen) {
		if (this.playbackStarted) {

			this.loading = false;
			if (pt == 99) {
				long time0 = System.currentTimeMillis();
				// Decoding runs on the thread that delivers the frame, and the time it takes in ms
				// is printed.
				hardwareH264Decoder(content, framelen);
				System.out.println("cost time: h h264:::"
						+ (System.currentTimeMillis() - time0));

			} else if (pt == 97) {

				if (!muteMode) {
					long time0 = System.currentTimeMillis();
					// The write length is twice the decoder's return value, so 960 becomes 1920; a
					// negative return skips the write.
					int outsize = Opus.opusDecoder(content, framelen,
							Opus.audioOutBuf, 1920, 0);
					System.out.println("cost time: opus:"
							+ (System.currentTimeMillis() - time0));
					if (outsize >= 0) {
						long time1 = System.currentTimeMillis();
						Opus.audioPlayer.write(Opus.audioOutBuf, 0,
								outsize * 2);
						System.out.println("cost time: aout:"
								+ (System.currentTimeMillis() - time1));
					}

				}

			}

		}

	}

	@Override
	public void onBufferFilled() {
		handler.post(new Runnable() {
			public void run() {
				findViewById(R.id.video_loading_frame)
						.setVisibility(View.GONE);
				findViewById(R.id.player_bg).setVisibility(View.INVISIBLE);
				surfaceView.setKeepScreenOn(true);
			}

		});

	}

	@Override
	public void onConnectErr() {

		handler.post(new Runnable() {
			public void run() {
				findViewById(R.id.player_bg).setVisibility(View.VISIBLE);
				findViewById(R.id.video_loading_frame)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.video_loading_progress).setVisibility(
						View.GONE);
				mediaConn.closeBlock();
				loadingTextView.setText("    加载失败");

			}

		});
	}

	long lastIOErrTime;
	int IOErrorCount = 0;

	@Override
	public void onIOErr() {

		loading = false;
		long timeNow = System.currentTimeMillis();
		// The first error after a quiet spell sets the count to 0, and each error within 25000 ms
		// of the last adds one. The 5th quick error in a row reaches 4 and shows the failure view
		// instead of retrying; giving up zeroes both fields.
		if (timeNow - lastIOErrTime < 25000) {
			IOErrorCount++;
			if (IOErrorCount > 3) {
				lastIOErrTime = 0;
				IOErrorCount = 0;
				onConnectErr();
				return;
			}
		} else {
			IOErrorCount = 0;
		}
		lastIOErrTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			public void run() {
				// stopPlay closes the connection and clears playbackStarted. Only a closed
				// connection leads to the reconnect, whose loading text ends with the current
				// error count, for example 2 after the third quick error.
				stopPlay();
				if (mediaConn.isClosed()) {

					connect(String.valueOf(roomId));
					startPlay(String.valueOf(userId));
					loadingTextView.setText("正在加载..." + IOErrorCount);
				} else {
					onConnectErr();
				}
			}

		});
	}

}
