/*
 * Chat input bar combining a text editor, a send button and a single-page emoji grid. Both
 * constructors inflate the layout and look up child views, but listeners and the emoji pager are
 * wired only in init(), which must run before taps do anything. Tapping an emoji inserts a
 * [$name$] token at the cursor and overlays it with a cached GIF. Tapping send XML-escapes the
 * text and passes it with the target user id to ChatInputMenuListener, which may accept or reject
 * it. Back presses and taps on the editor close the emoji pager.
 */
package com.obmelix.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmelix.util.AppUtil;
import com.obmelix.util.StrUtil;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class ChatInputWidget extends LinearLayout implements View.OnClickListener {
	protected Context mContext;
	private ImageView mEmojiImageView;
	private ChatEditText mChatEditor;
	private Button mSendButton;
	private View mSelectMemberView;
	private ViewPager mEmojiPager;
	private List<String> mEmojiList;
	/**
	 * Recipient id passed with every sent message; stays 0 until setToUserId is called.
	 */
	private int mToUserId;
	/**
	 * Screen density, used to scale emoji thumbnails from GIF pixels to device pixels.
	 */
	private float density;

	public ChatInputWidget(Context context) {
		super(context);

		inflate(context, R.layout.widget_chat_input, this);

		initView(context);
	}

	public ChatInputWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.widget_chat_input, this);

		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		density = getResources().getDisplayMetrics().density;
		
		mChatEditor = (ChatEditText) findViewById(R.id.chat_et_message);
		mEmojiPager = (ViewPager) findViewById(R.id.chat_vp_face_pager);
		mEmojiImageView = (ImageView) findViewById(R.id.chat_iv_face);
		mSendButton = (Button) findViewById(R.id.chat_bt_send);
		mSelectMemberView = findViewById(R.id.chat_ll_to);
		
	}
	
	public void init() {
		mSendButton.setOnClickListener(this);
		mEmojiImageView.setOnClickListener(this);
		mChatEditor.setOnClickListener(this);

		// Emoji names are just the numbers 1 to 34 as strings; each maps to the asset <name>.gif
		// and to a GifCache key, and all of them go into one grid page.
		mEmojiList = getExpressionRes(34);
		List<View> views = new ArrayList<View>();
		views.add(getGridChildView(mEmojiList));
		mEmojiPager.setAdapter(new EmojiPagerAdapter(views));
	}

	private void toggleEmojicon() {
		if (mEmojiPager.getVisibility() == View.GONE) {
			hideKeyboard();
			// The pager is shown from a posted Runnable 100 ms after the keyboard close is
			// requested, not in the same call.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showEmojicon();
				}
			}, 100);
		} else {
			hideEmojicon();
		}
	}

	public void hideEmojicon() {
		mEmojiPager.setVisibility(View.GONE);
		mEmojiImageView.setSelected(false);
	}

	private void showEmojicon() {
		mEmojiPager.setVisibility(View.VISIBLE);
		mEmojiImageView.setSelected(true);
	}

	public void hideSelectMember() {
		mSelectMemberView.setVisibility(View.GONE);
	}

	public void setHint(String hint) {
		mChatEditor.setHint(hint);
	}

	public void setHint(int resid) {
		mChatEditor.setHint(resid);
	}

	public String getText() {
		return mChatEditor.getText().toString();
	}

	public void setText(String text) {
		mChatEditor.setText(text);
		if (text != null) {
			// Moves the cursor to the end of the new text; a null text leaves the selection
			// untouched.
			mChatEditor.setSelection(text.length());
		}
	}

	public void setText(int resid) {
		mChatEditor.setText(resid);
	}

	public void hideKeyboard() {
		AppUtil.closeSoftInput(mContext);
	}

	/**
	 * Returns false when the back press was used up closing the emoji pager, true when the caller
	 * should handle it normally.
	 */
	public boolean onBackPressed() {
		boolean ret = true;
		if (mEmojiPager.getVisibility() == View.VISIBLE) {
			hideEmojicon();
			ret = false;
		}

		return ret;
	}

	private void sendMessage() {
		if (mListener != null) {
			// Without a listener nothing is sent and the text stays; with one, the text is cleared
			// only if onSendMessage returns true, so a rejected message can be edited and resent.
			String content = StrUtil.escapeForXML(mChatEditor.getText().toString());

			if (mListener.onSendMessage(content, mToUserId)) {
				mChatEditor.setText(null);
			}
		}
	}

	public void setToUserId(int userId) {
		mToUserId = userId;
	}
	
	public int getToUserId() {
		return mToUserId;
	}

	public void clearText() {
		mChatEditor.setText(null);
	}

	private ChatInputMenuListener mListener;
	private Handler handler = new Handler();

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		mListener = listener;
	}

	public interface ChatInputMenuListener {
		boolean onSendMessage(String content, int toUserId);
	}
	
	private void insertEmoji(String name) {
		int pos = mChatEditor.getSelectionStart();
		
		// The token stays in the text and the GIF is only a span over it, e.g. name 7 at cursor 3
		// inserts [$7$] and spans positions 3 to 8; if GifCache has no drawable, the raw token
		// stays visible.
		String faceString = "[$" + name + "$]";
		Editable text = mChatEditor.getText();
		text.insert(pos, faceString);

		GifDrawable drawable = GifCache.getGifDrawable(name);
		
		if (drawable != null) {
			ImageSpan gifSpan = new VerticalImageSpan(drawable);
			
			text.setSpan(gifSpan, pos, pos + faceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mChatEditor.setHasFace(true);
		}
	}

	public List<String> getExpressionRes(int count) {
		List<String> reslist = new ArrayList<String>();
		for (int i=1; i<=count; i++){
			String filename = i+"";
			reslist.add(filename);
		}
		return reslist;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chat_et_message:
				hideEmojicon();
				break;
			case R.id.chat_iv_face:
				toggleEmojicon();
				break;
			case R.id.chat_bt_send:
				sendMessage();
				break;
		}
	}
	
	/**
	 * Serves prebuilt pages: each view is added on instantiation and is itself the key object,
	 * which is why isViewFromObject compares by identity.
	 */
	public class EmojiPagerAdapter extends PagerAdapter {
		private List<View> views;

		public EmojiPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}

	private class EmojiGridAdapter extends ArrayAdapter<String> {
		
		private Context context;

		public EmojiGridAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}

		class ViewHolder {
			ImageView imageView;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_emoji, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.emoji_iv_expression);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String name = getItem(position);

			try {
				// A new GifDrawable is read from the assets on every bind and stopped so
				// thumbnails are still; bounds scale by density, e.g. a 24 px wide GIF at density
				// 2.0 gives (int)48.5 = 48.
				GifDrawable drawable = new GifDrawable(context.getResources().getAssets(), name + ".gif");
				drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth() * density + 0.5), (int) (drawable.getIntrinsicHeight() * density + 0.5));
				drawable.stop();
				holder.imageView.setImageDrawable(drawable);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	/**
	 * 表情页界面
	 */
	private View getGridChildView(List<String> list) {
		final EmojiGridAdapter expressionAdapter = new EmojiGridAdapter(mContext, 1, list);
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_emoji_grid, null);

		GridView gv = (GridView) view.findViewById(R.id.emoji_gv_grid);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = expressionAdapter.getItem(position);
				try {
					// Emojis are inserted only while the editor is visible; any exception from
					// insertion is swallowed.
					if (mChatEditor.getVisibility() == View.VISIBLE) {
						insertEmoji(name);
					}
				} catch (Exception e) {

				}
				
			}
		});

		return view;
	}
}
