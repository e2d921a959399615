/*
 * Plays one user's stream in a room over a MediaConnection and drives the loading, audio-only and
 * failure overlays. connect parses the room id and opens the connection; startPlay then starts the
 * stream for a user along with Opus playback, and stopPlay closes both. The connection calls back
 * into onMediaData, onBufferFilled, onConnectErr and onIOErr, and view changes from those go
 * through the handler created with the view. After IO errors onIOErr restarts with the saved room
 * and user, or gives up and shows the failure text.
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

/**
 * playbackStarted runs from startPlay to stopPlay. loading runs from startPlay until the first
 * media packet or an IO error. isPlaying is true only after loading has ended while playback is
 * still started.
 */
public class VideoPlayerTcp extends RelativeLayout implements MediaConnection.MediaConnectionListener{
	private SurfaceVideoView surfaceView;
	
	private int roomId;
	private int userId;
	private boolean loading = false;
	private boolean playbackStarted = false;
	private boolean audioMode = false;
	private boolean muteMode = false;
	
	private Handler handler = new Handler();
	private TextView loadingTextView;

	private MediaConnection mediaConn;
	
	public VideoPlayerTcp(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Opus is set up with the connection's shared audio buffer before any connection exists.
		Opus.init(MediaConnection.audioBuf);
		mediaConn = new MediaConnection();
		mediaConn.setMediaListener(this);
	}

	/**
	 * The loading text and surface are found only here, so startPlay, stopPlay and the callbacks
	 * need the view to have been inflated from XML.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadingTextView = (TextView) findViewById(R.id.video_loading_text);
		surfaceView = (SurfaceVideoView) findViewById(R.id.player_surface);
	}

	public void connect(String roomIdText){
		// roomIdText must be a decimal integer; otherwise Integer.valueOf throws NumberFormatException.
		roomId = Integer.valueOf(roomIdText);
		mediaConn.connect(roomId);
	}
	
	@SuppressLint("NewApi")
	public void startPlay(String userIdText) {
		System.out.println("start play:" + userIdText + ":" + playbackStarted);
		// Repeated calls while started do nothing; stopPlay clears the flag so a later call starts
		// again.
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
			findViewById(R.id.video_loading_progress)
					.setVisibility(View.VISIBLE);
			loadingTextView.setText("正在加载...");
			loading = true;
			// The parsed user id is kept so onIOErr can restart the same stream.
			userId = Integer.valueOf(userIdText);
			mediaConn.start(userId);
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

	public void closeVideo(){
		// Does nothing while still loading or once the connection is closed; unregistering sink 99
		// runs on its own thread while the overlay switches to the audio-only text at once.
		if (!isPlaying() || mediaConn.isClosed())
			return;
		new Thread(new Runnable() {
			@Override	
			public void run() {
				mediaConn.unregistersink(99);
			}
		}).start();
		findViewById(R.id.player_bg).setVisibility(View.VISIBLE);
		findViewById(R.id.view_logo_view).setVisibility(View.GONE);
		findViewById(R.id.view_audio_view).setVisibility(View.VISIBLE);
		findViewById(R.id.video_loading_frame).setVisibility(View.VISIBLE);
		findViewById(R.id.video_loading_progress)
				.setVisibility(View.GONE);
		loadingTextView.setText("音频模式");
		surfaceView.setKeepScreenOn(false);
	}

	public void openVideo() {
		// Acts only once playing; a closed connection is shown as a connect error, and one not yet
		// connected is left alone.
		if (!isPlaying())
			return;
		if (mediaConn.isClosed()) {
			onConnectErr();
			return;
		}
		if(!mediaConn.isConnected()) return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				mediaConn.registersink(99);
			}
		}).start();
		findViewById(R.id.view_logo_view).setVisibility(View.VISIBLE);
		findViewById(R.id.view_audio_view).setVisibility(View.GONE);
		findViewById(R.id.video_loading_frame).setVisibility(View.VISIBLE);
		findViewById(R.id.video_loading_progress).setVisibility(View.VISIBLE);
		loadingTextView.setText("正在加载...");
	}

	public void closeAudio() {
		// Audio packets keep arriving; onMediaData drops them while this flag is set.
		muteMode = true;
	}

	public void openAudio() {
		muteMode = false;
	}
	public boolean isPlaying() {
		return playbackStarted && !loading;
	}

	public void hideLogo() {
		findViewById(R.id.video_logo_frame).setVisibility(View.GONE);
	}

	public void showLogo() {
		findViewById(R.id.video_logo_frame).setVisibility(View.VISIBLE);
	}

	@Override
	public void onMediaData(int pt, byte[] content, int framelen) {
		// Packets after stopPlay are ignored; the first one after startPlay ends loading, which
		// makes isPlaying true.
		if (!playbackStarted)
			return;
		loading = false;
		if (pt == 99) {
			int result = H264.h264DecodeNal(framelen - 4);
			if (result <= 0)
				System.err.println("data:no image");
		}
		else if (pt == 97) {
			if(muteMode)
				return;
			int outsize = Opus.opusDecoder(content, framelen,Opus.audioOutBuf, 1920, 0);			
			if (outsize >= 0)
				Opus.audioPlayer.write(Opus.audioOutBuf, 0, outsize * 2);
		}
	}
	
	@Override
	public void onBufferFilled() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.video_loading_frame).setVisibility(View.GONE);
				findViewById(R.id.player_bg).setVisibility(View.INVISIBLE);
				surfaceView.setKeepScreenOn(true);
			}
		});
	}

	@Override
	public void onConnectErr() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.player_bg).setVisibility(View.VISIBLE);
				findViewById(R.id.video_loading_frame).setVisibility(View.VISIBLE);
				findViewById(R.id.video_loading_progress).setVisibility(View.GONE);
				mediaConn.closeBlock();
				loadingTextView.setText("    加载失败");
			}
		});
	}

	/**
	 * Starts at zero, so the first IO error always lands in the reset branch below.
	 */
	long lastIOErrTime ;
	int IOErrorCount = 0;
	@Override
	public void onIOErr() {
		loading = false;
		// Counts errors that each follow the previous one within 25 seconds; a longer gap resets
		// the count. Example: the first error leaves the count at 0, the second to twelfth errors,
		// each within 25 s of the last, raise it to 11, and that twelfth one gives up with
		// onConnectErr and clears both fields.
		if(System.currentTimeMillis()-lastIOErrTime<25000){
			IOErrorCount++;
			if(IOErrorCount>10){
				lastIOErrTime = 0;
				IOErrorCount = 0;
				onConnectErr();
				return;
			}
		}else{
			IOErrorCount=0;
		}
		lastIOErrTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// stopPlay clears playbackStarted, which lets the startPlay below run again; if
				// the connection is not closed after stopPlay, it is reported as a connect error
				// instead.
				stopPlay();
				if (mediaConn.isClosed()) {
				     connect(String.valueOf(VideoPlayerTcp.this.roomId));
					 startPlay(String.valueOf(VideoPlayerTcp.this.userId));
					 loadingTextView.setText("正在加载...");
				} else {
					onConnectErr();
				}
			}
		});
	}

}
