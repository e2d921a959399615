/*
 * Renders a mixed stream of text-room messages, choosing one of three row layouts from each
 * message's type code: 4 for an interaction (question and answer), 5 for a viewpoint summary with
 * a link to its detail, and any other code for a common message with a like button. Each layout
 * has its own ViewHolder subclass, and a recycled view is reused only when its tag holds the
 * holder for the needed layout. Like taps and viewpoint detail taps both go to one
 * LikeClickListener.
 */
package com.obmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obmelix.model.TextRoomMessage;
import com.obmelix.model.TextRoomMessageCommon;
import com.obmelix.model.TextRoomMessageInteraction;
import com.obmelix.model.TextRoomMessageViewpoint;
import com.obmelix.util.DateUtil;
import com.obmelix.view.ChatTextView;
import com.talrator.jjcj.R;

import java.util.List;

/**
 * 文本直播消息适配器
 */
public class TextRoomMessageAdapter extends ArrayAdapter<TextRoomMessage> {
	
	private LayoutInflater mInflater = null;
	/**
	 * Null until setLikeClickListener is called; handlers look it up only when tapped, so taps
	 * before then are ignored.
	 */
	private LikeClickListener mListener;
	
	public TextRoomMessageAdapter(Context context, int resource, List<TextRoomMessage> itemList) {
		super(context, resource, itemList);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public TextRoomMessage getItem(int position)
	{
		return super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		TextRoomMessage item = getItem(position);
		View view;
		// The type code decides the cast, so an item of type 4 must be a
		// TextRoomMessageInteraction, type 5 a TextRoomMessageViewpoint, and any other type a
		// TextRoomMessageCommon, or a ClassCastException is thrown.
		switch(item.getType()){
		case 4: // interaction
			view = getInteractionView(convertView, (TextRoomMessageInteraction)item);
			break;
		case 5: // viewpoint
			view = getViewpointView(convertView, (TextRoomMessageViewpoint)item);
			break;
		default:
			view = getCommonView(convertView, (TextRoomMessageCommon)item);
			break;
		}
		return view;
	}
	
	private View getCommonView(View currentView, final TextRoomMessageCommon item){
		CommonViewHolder viewHolder;
		// The adapter reports a single view type, so the list may hand back a row built for
		// another message kind, and the instanceof test catches that. For example, a recycled
		// interaction row offered for a common message carries an InteractionViewHolder tag, so a
		// new common row is inflated.
		if(currentView == null || !(currentView.getTag() instanceof CommonViewHolder)){
			currentView = mInflater.inflate(R.layout.item_textroom_message_common, null);
			viewHolder = new CommonViewHolder();
			viewHolder.timeTextView = (TextView)currentView.findViewById(R.id.textroom_tv_time);
			viewHolder.contentTextView = (ChatTextView)currentView.findViewById(R.id.textroom_tv_content);
			viewHolder.likeButton = (Button)currentView.findViewById(R.id.textroom_bt_like);
			currentView.setTag(viewHolder);
		}else{
			viewHolder = (CommonViewHolder)currentView.getTag();
		}
		
		viewHolder.timeTextView.setText(DateUtil.getStringByFormat(item.getTime(), "HH:mm"));
		viewHolder.contentTextView.setText(item.getContent());
		viewHolder.likeButton.setText(String.valueOf(item.getLikeCount()));
		// A message not yet liked gets an enabled button with a fresh handler bound to this item.
		// Once liked, only disabling blocks further taps, since a recycled button can still carry
		// the handler from an earlier bind.
		if(!item.hasLike()){
			viewHolder.likeButton.setEnabled(true);
			viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onLikeClick(item);
					}
				}
			});
		}
		else{
			viewHolder.likeButton.setEnabled(false);
		}

		return currentView;
	}
	
	private View getInteractionView(View currentView, TextRoomMessageInteraction item){
		InteractionViewHolder viewHolder;
		if(currentView == null || !(currentView.getTag() instanceof InteractionViewHolder)){
			currentView = mInflater.inflate(R.layout.item_textroom_message_interaction, null);
			viewHolder = new InteractionViewHolder();
			viewHolder.timeTextView = (TextView)currentView.findViewById(R.id.textroom_tv_time);
			viewHolder.askTextView = (ChatTextView)currentView.findViewById(R.id.textroom_tv_ask);
			viewHolder.answerTextView = (ChatTextView)currentView.findViewById(R.id.textroom_tv_answer);
			currentView.setTag(viewHolder);
		}else{
			viewHolder = (InteractionViewHolder)currentView.getTag();
		}
		
		viewHolder.timeTextView.setText(DateUtil.getStringByFormat(item.getTime(), "HH:mm"));
		viewHolder.askTextView.setText(item.getAsk());
		viewHolder.answerTextView.setText(String.valueOf(item.getAnswer()));
		
		return currentView;
	}
	
	private View getViewpointView(View currentView, final TextRoomMessageViewpoint item){
		ViewpointViewHolder viewHolder;
		if(currentView == null || !(currentView.getTag() instanceof ViewpointViewHolder)){
			currentView = mInflater.inflate(R.layout.item_textroom_message_viewpoint, null);
			viewHolder = new ViewpointViewHolder();
			viewHolder.timeTextView = (TextView)currentView.findViewById(R.id.textroom_tv_time);
			viewHolder.contentTextView = (ChatTextView)currentView.findViewById(R.id.textroom_tv_brochure);
			viewHolder.openTextView = (TextView)currentView.findViewById(R.id.textroom_tv_showdetail);
			currentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewpointViewHolder)currentView.getTag();
		}
		
		viewHolder.timeTextView.setText(DateUtil.getStringByFormat(item.getTime(), "HH:mm"));
		viewHolder.contentTextView.setText(item.getBrochure());
		// Re-set on each bind so the tap reports this item's viewpoint id rather than that of the
		// message the recycled row showed earlier.
		viewHolder.openTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onViewpointClick(item.getViewpointId());
				}
			}
		});
		return currentView;
	}
	
	/**
	 * Base holder for the time label that all three row layouts share; the subclass type also
	 * marks which layout a view was built from.
	 */
	private class ViewHolder{
		protected TextView timeTextView;
	}
	
	private class CommonViewHolder extends ViewHolder
	{
		private ChatTextView contentTextView;
		private Button likeButton;
	}
	
	private class InteractionViewHolder extends ViewHolder{
		private ChatTextView askTextView;
		private ChatTextView answerTextView;
	}
	
	private class ViewpointViewHolder extends ViewHolder{
		private ChatTextView contentTextView;
		private TextView openTextView;
	}
	
	/**
	 * onLikeClick receives the whole common message, while onViewpointClick receives only the
	 * viewpoint id.
	 */
	public interface LikeClickListener
	{
		public void onLikeClick(TextRoomMessageCommon item);
		public void onViewpointClick(long viewpointId);
	}
	
	public void setLikeClickListener(LikeClickListener listener){
		mListener = listener;
	}
}
