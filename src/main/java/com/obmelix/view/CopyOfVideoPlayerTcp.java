/*
 * Custom layout that plays a live room stream. connect opens a MediaConnection for a room, and
 * startPlay asks it for one user's stream and starts Opus playback; the connection then calls back
 * into the listener methods. onMediaData sends payload type 99 to the H264 decoder and 97 through
 * Opus to the audio player. The other callbacks switch the loading, background and logo views
 * through a Handler. The loading and playbackStarted flags together define isPlaying, which gates
 * openVideo and closeVideo, and onIOErr stops and reconnects until a run of quick errors makes it
 * give up.
 */
package com.obmelix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmelix.codec.H264;
import com.obmelix.codec.Opus;
import com.obmelix.protocol.MediaConnection;
import com.talrator.jjcj.R;

public class CopyOfVideoPlayerTcp extends RelativeLayout implements MediaConnection.MediaConnectionListener {

	private SurfaceVideoView surfaceView;
	private TextView loadingTextView;
	private int roomId;
	private int userId;

	private boolean loading = false;
	/**
	 * Set by startPlay and cleared by stopPlay. While it is true, startPlay does nothing and
	 * onMediaData handles frames, so a restart must go through stopPlay first.
	 */
	private boolean playbackStarted = false;
	private boolean audioMode = false;
	/**
	 * While true, onMediaData drops audio frames before decoding them; closeAudio and openAudio
	 * only flip it.
	 */
	private boolean muteMode = false;
	/**
	 * Made without a Looper argument, so posted work runs on the thread that built this view; the
	 * listener callbacks change views only through it.
	 */
	private Handler handler = new Handler();

	private MediaConnection mediaConn;

	public CopyOfVideoPlayerTcp(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Opus is bound to MediaConnection.audioBuf before the connection is created.
		Opus.init(MediaConnection.audioBuf);

		mediaConn = new MediaConnection();
		mediaConn.setMediaListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadingTextView = (TextView) findViewById(R.id.video_loading_text);
		surfaceView = (SurfaceVideoView) findViewById(R.id.player_surface);
	}

	public void connect(String roomIdText) {
		roomId = Integer.valueOf(roomIdText);
		mediaConn.connect(roomId);
	}

	@SuppressLint("NewApi")
	public void startPlay(String userIdText) {
		System.out.println("start play:" + userIdText + ":" + playbackStarted);
		if (!playbackStarted) {
			playbackStarted = true;
			if (audioMode) {
				findViewById(R.id.view_logo_view).setVisibility(View.GONE);
				findViewById(R.id.view_audio_view).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.view_logo_view).setVisibility(View.VISIBLE);
				findViewById(R.id.view_audio_view).setVisibility(View.GONE);
			}
			findViewById(R.id.video_loading_frame).setVisibility(View.VISIBLE);
			findViewById(R.id.video_loading_progress).setVisibility(
					View.VISIBLE);
			loadingTextView.setText("正在加载...");
			// loading stays true until the first onMediaData or onIOErr, so isPlaying returns
			// false meanwhile.
			loading = true;

			// userIdText must parse as an integer user id, or Integer.valueOf throws
			// NumberFormatException.
			this.userId = Integer.valueOf(userIdText);
			mediaConn.start(this.userId);

			Opus.startPlay();

		}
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
		// Acts only after data has arrived and while the connection is open. Sink 99 matches the
		// payload type that onMediaData decodes as video, and removing it runs on a new thread so
		// the caller does not wait.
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
			// A closed connection shows the failure view; a connection that is neither closed nor
			// connected leaves everything as it is.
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

				// Only a length, framelen minus 4, reaches the decoder, and content is not passed;
				// a 1004-byte frame passes 1000. A result of 0 or less is only logged.
				int result = H264.h264DecodeNal(framelen - 4);
				if (result <= 0) {
					System.err.println("data:no image");
				}
			} else if (pt == 97) {

				if (!muteMode) {

					// The write length is twice the decoder's return value, so 960 becomes 1920; a
					// negative return skips the write.
					int outsize = Opus.opusDecoder(content, framelen,
							Opus.audioOutBuf, 1920, 0);
					if (outsize >= 0) {
						Opus.audioPlayer.write(Opus.audioOutBuf, 0,
								outsize * 2);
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
		// Counts errors that arrive within 25000 ms of the previous one. The first error finds
		// lastIOErrTime at 0, so the count is set to 0, and each later quick error adds one. The
		// 12th error in a row, each less than 25 s after the last, reaches 11 and gives up; giving
		// up zeroes both fields so the next error starts fresh.
		if (timeNow - lastIOErrTime < 25000) {
			IOErrorCount++;
			if (IOErrorCount > 10) {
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
				// stopPlay closes the connection and clears playbackStarted, which lets startPlay
				// pass its guard. The reconnect runs only if the connection ended up closed;
				// otherwise the failure view is shown.
				stopPlay();
				if (mediaConn.isClosed()) {

					connect(String.valueOf(roomId));
					startPlay(String.valueOf(userId));
					loadingTextView.setText("正在加载...");
				} else {
					onConnectErr();
				}
			}

		});
	}

}
