/*
 * Shows a text room's key-point messages in a fragment, with a load-status widget over the
 * container that retries on click. onCreate passes the room id and the "viewpointId" extra, used
 * as the lecturer id, to the fragment, requests the messages and registers this activity with
 * TextRoomManager for connection events on that room. onDestroy unregisters it using the same
 * roomId extra. After a reconnect the messages are fetched again.
 */
package com.obmelix.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.obmelix.TextRoomManager;
import com.obmelix.fragment.TextRoomKeypointFragment;
import com.obmelix.listener.CallBack;
import com.obmelix.listener.TextRoomListener;
import com.obmelix.view.LoadStatusWidget;
import com.talrator.jjcj.R;

/*
 * 文字聊天室重点关注
 */
public class TextRoomKeypointActivity extends TitleBarActivity implements TextRoomListener.TextRoomConnectListener {

	private TextRoomKeypointFragment mFragment;
	private View mContentView;
	private LoadStatusWidget mLoadStatusView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_status_fragment);
		int roomId = getIntent().getIntExtra("roomId", 0);
		int lecturerId = getIntent().getIntExtra("viewpointId", 0);
		mFragment = new TextRoomKeypointFragment();
		mFragment.setRoomId(roomId);
		mFragment.setLecturerId(lecturerId);
		
		initTitleBar(this.getString(R.string.textroom_keypoint));
		initView();
		initData();
		// Registration comes after initView, so onReConnected can only be called once the fragment
		// exists.
		TextRoomManager.getInstance().addTextRoomConnectListener(roomId, this);
	}

	private void initView() {
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.fragment_container, mFragment).commit();
		mContentView = findViewById(R.id.fragment_container);
		mLoadStatusView = (LoadStatusWidget) findViewById(R.id.common_ll_load_status);
		mLoadStatusView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initData();
			}
		});
	}
	
	private void initData() {
		mLoadStatusView.setLoadingStatus(mContentView);
		mFragment.requestNewMessageList(new CallBack(){

			@Override
			public void onSuccess() {
				mLoadStatusView.setLoadSuccessStatus(mContentView);
			}

			@Override
			public void onError(int status, String msg) {
				mLoadStatusView.setLoadFailedStatus(mContentView);
			}
		});
	}

	@Override
	public void onReConnected() {
		// No callback is passed, so a refresh after a reconnect leaves the load-status widget as
		// it is.
		mFragment.requestNewMessageList(null);
	}

	@Override
	public void onDisconnected() {
		
	}

	@Override
	protected void onDestroy() {
		// Reads roomId from the intent again, with the same default of 0, so the same room key
		// used in onCreate is removed.
		TextRoomManager.getInstance().removeTextRoomConnectListener(getIntent().getIntExtra("roomId", 0), this);
		super.onDestroy();
	}
	
}
