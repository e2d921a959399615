/*
 * Shows chat lines, each with the sender's nick, an optional recipient block for private messages,
 * and the content in a ChatTextView. Tapping either nick reports that user's id and nick to the
 * single UserClickListener set through setUserListener; until one is set, taps do nothing.
 */
package com.obmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmelix.model.TextRoomChat;
import com.obmelix.view.ChatTextView;
import com.talrator.jjcj.R;

import java.util.List;

public class TextRoomChatAdapter extends ArrayAdapter<TextRoomChat> {
	private LayoutInflater mInflater = null;
	/**
	 * May stay null; each click handler reads it at click time, so a listener set after rows are
	 * drawn still receives later clicks.
	 */
	private UserClickListener mListener;
	
	public TextRoomChatAdapter(Context context, int resource, List<TextRoomChat> itemList) {
		super(context, resource, itemList);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_textroom_chat, null);

			viewHolder = new ViewHolder();
			viewHolder.fromTextView = (TextView)convertView.findViewById(R.id.textroom_chat_tv_from);
			viewHolder.toView = convertView.findViewById(R.id.textroom_chat_ll_to);
			viewHolder.toTextView = (TextView)convertView.findViewById(R.id.textroom_chat_tv_to);
			viewHolder.contentTextView = (ChatTextView)convertView.findViewById(R.id.textroom_chat_tv_content);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final TextRoomChat item = getItem(position);
		viewHolder.fromTextView.setText(item.getFromNick());
		
		// The recipient block is shown only for private messages, and it must be hidden again
		// explicitly, or a recycled row would show a public message with the previous row's
		// recipient.
		if(item.isPrivately()){
			viewHolder.toTextView.setText(item.getToNick());
			viewHolder.toView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.toView.setVisibility(View.GONE);
		}
		
		viewHolder.contentTextView.setText(item.getContent());
		// Handlers are replaced on every bind so that they capture the item this row now shows,
		// not the one the recycled view showed before.
		viewHolder.fromTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onUserClick(item.getFrom(), item.getFromNick());
				}
			}
		});
		
		viewHolder.toTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onUserClick(item.getTo(), item.getToNick());
				}
			}
		});

		return convertView;
	}
	
	@Override
	public TextRoomChat getItem(int position)
	{
		return super.getItem(position);
	}
	
	private class ViewHolder
	{
		private TextView fromTextView;
		private View toView;
		private TextView toTextView;
		private ChatTextView contentTextView;
	}
	
	/**
	 * Receives the clicked user's id and nick, taken from the item's from fields or its to fields
	 * depending on which nick was tapped.
	 */
	public interface UserClickListener
	{
		public void onUserClick(int id, String nick);
	}
	
	public void setUserListener(UserClickListener listener){
		mListener = listener;
	}
}
