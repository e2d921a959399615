/*
 * Shows a text chat room's history one day at a time, with a seek bar choosing among dates fetched
 * from the server. onCreate passes the room and lecturer ids from the intent to a fragment and
 * then asks it for the date list. On success the seek bar gets one position per date and starts at
 * the last position. Moving the bar or tapping previous/next goes through updateDate, which clamps
 * the progress and toggles the buttons, and then changeDate, which stores mCurrentDate, sets the
 * title and asks the fragment for that day's messages. Two load-status widgets show progress: one
 * for the date list over the whole content, one for each day's messages over the fragment
 * container.
 */
package com.obmelix.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obmelix.fragment.TextRoomHistoryFragment;
import com.obmelix.listener.CallBack;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.TextRoomHistoryDate;
import com.obmelix.util.DateUtil;
import com.obmelix.view.LoadStatusWidget;
import com.obmelix.view.SeekBarHint;
import com.talrator.jjcj.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * 文字聊天室历史消息
 */
public class TextRoomHistoryActivity extends TitleBarActivity implements OnClickListener, OnSeekBarChangeListener {

	/**
	 * Owns the message list and performs both the date-list and the per-day requests for this
	 * activity.
	 */
	private TextRoomHistoryFragment mFragment;
	private SeekBarHint mDateSeekBar;
	/**
	 * Highest seek bar position, equal to the date count minus one, set once the date list
	 * arrives.
	 */
	private int mMaxProgress;
	private List<TextRoomHistoryDate> mHistoryDateList;
	private String mDateFormat;
	private TextView mPreDayTextView;
	private TextView mNextDayTextView;
	private String mYesterday;
	private View mContentView;
	private LoadStatusWidget mLoadStatusView;
	private View mSubContentView;
	private LoadStatusWidget mSubLoadStatusView;
	/**
	 * Server date of the day being shown, as a yyyyMMdd integer, reused when the per-day retry
	 * fires.
	 */
	private int mCurrentDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textroom_history);
		int roomId = getIntent().getIntExtra("roomId", 0);
		int lecturerId = getIntent().getIntExtra("lecturerId", 0);
		
		mDateFormat = getString(R.string.text_date_format);
		
		// Formatted date for the previous calendar day, shown as the seek bar hint until real
		// dates are loaded.
		mYesterday = DateUtil.getCurrentDateByOffset(mDateFormat, Calendar.DATE, -1);
		
		mFragment = new TextRoomHistoryFragment();
		mFragment.setRoomId(roomId);
		mFragment.setLecturerId(lecturerId);
		
		initTitleBar(this.getString(R.string.textroom_history));
		initView();
		// Must run after initView, because it uses the load-status widget and the fragment that
		// initView sets up.
		requestHistoryDateList();
	}

	private void initView() {
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.fragment_container, mFragment).commit();
		mDateSeekBar = (SeekBarHint) findViewById(R.id.textroom_history_sb_date);
		mPreDayTextView = (TextView) findViewById(R.id.textroom_history_tv_pre);
		mNextDayTextView = (TextView) findViewById(R.id.textroom_history_tv_next);
		mPreDayTextView.setOnClickListener(this);
		mNextDayTextView.setOnClickListener(this);
		mDateSeekBar.setHintText(mYesterday);
		
		mContentView = findViewById(R.id.textroom_history_rl_content);
		mLoadStatusView = (LoadStatusWidget) findViewById(R.id.textroom_history_ll_load_status);
		mLoadStatusView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestHistoryDateList();
			}
		});

		mContentView = findViewById(R.id.textroom_history_rl_content);
		mLoadStatusView = (LoadStatusWidget) findViewById(R.id.textroom_history_ll_load_status);
		mLoadStatusView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestHistoryDateList();
			}
		});
		mSubContentView = findViewById(R.id.fragment_container);
		// This widget covers only the fragment container, so a failed day's request can be retried
		// without reloading the date list.
		mSubLoadStatusView = (LoadStatusWidget) findViewById(R.id.textroom_history_ll_sub_load_status);
		mSubLoadStatusView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestDate();
			}
		});
	}

	private void initSeekBar(int max) {
		mMaxProgress = max;
		mDateSeekBar.setMax(mMaxProgress);
		// Starting at the maximum shows the date at index 0 of the list, since getReverseDate maps
		// the highest position to index 0.
		mDateSeekBar.setProgress(mMaxProgress);
		mNextDayTextView.setEnabled(false);
		// With a single date there is nowhere to step back to, so both buttons stay disabled.
		if (mMaxProgress == 0) {
			mPreDayTextView.setEnabled(false);
		}
		mDateSeekBar.setOnSeekBarChangeListener(this);
	}
	
	private void requestHistoryDateList() {
		mLoadStatusView.setLoadingStatus(mContentView);
		mFragment.requestHistoryDateList(0, new ValueCallBack(){

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				mHistoryDateList = (List<TextRoomHistoryDate>)object;
				// An empty list counts as a failure, because the seek bar needs at least one date
				// to map positions onto.
				if (mHistoryDateList == null || mHistoryDateList.isEmpty()) {
					mLoadStatusView.setLoadFailedStatus(mContentView);
				} else {
					int count = mHistoryDateList.size();					
					// For example, 5 dates give positions 0 to 4.
					initSeekBar(count - 1);
					changeDate();
					mLoadStatusView.setLoadSuccessStatus(mContentView);
				}
			}

			@Override
			public void onError(int status, String msg) {
				mLoadStatusView.setLoadFailedStatus(mContentView);
			}
			
		});
	}

	private void requestDate() {
		mSubLoadStatusView.setLoadingStatus(mSubContentView);
		mFragment.requestNewDateMessageList(mCurrentDate, new CallBack() {
			
			@Override 
			public void onSuccess() {
				mSubLoadStatusView.setLoadSuccessStatus(mSubContentView);
			}

			@Override
			public void onError(int status, String msg) {
				mSubLoadStatusView.setLoadFailedStatus(mSubContentView);	
			};
			
		});
	}
	
	private int getReverseDate(int progress) {
		// Reverses the position into a list index: with 5 dates, position 4 gives index 0 and
		// position 0 gives index 4.
		int index = Math.abs(progress - (mHistoryDateList.size() - 1));
		return mHistoryDateList.get(index).getDate();
	}
	
	private void updateDate() {
		int progress = mDateSeekBar.getProgress();
		// Keeps the progress inside 0..mMaxProgress and disables whichever button points past an
		// end.
		if (progress >= mMaxProgress) {
			progress = mMaxProgress;
			mNextDayTextView.setEnabled(false);
		} else {
			mNextDayTextView.setEnabled(true);
		}
		if (progress <= 0) {
			progress = 0;
			mPreDayTextView.setEnabled(false);
		} else {
			mPreDayTextView.setEnabled(true);
		}
		mDateSeekBar.setProgress(progress);
		
		int date = getReverseDate(progress);
  		mDateSeekBar.setHintText(formatServerDate(date));
  		changeDate();
	}
	
	private void changeDate() {
		mCurrentDate = getReverseDate(mDateSeekBar.getProgress());
  		updateTitle(formatServerDate(mCurrentDate));
  		requestDate();
	}
	
	private String formatServerDate(int date) {
		// Dates come from the server as integers such as 20240115, so they are parsed as yyyyMMdd
		// and then shown in the app's display format.
		Date dateObj = DateUtil.getDateByFormat(Integer.toString(date), "yyyyMMdd");
		if (dateObj == null) {
			// A date that cannot be parsed gives null, which then reaches the hint and the title.
			return null;
		}
		return DateUtil.getStringByFormat(dateObj, mDateFormat);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textroom_history_tv_pre:
			// Only changes the seek bar position; the listener's onProgressChanged then runs
			// updateDate to clamp it and load the day.
			mDateSeekBar.setProgress((mDateSeekBar.getProgress() - 1));
			break;
		case R.id.textroom_history_tv_next:
			mDateSeekBar.setProgress((mDateSeekBar.getProgress() + 1));
			break;
		default:
			break;
		}
	} 

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		updateDate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		changeDate();
	}
	
}
