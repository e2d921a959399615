/*
 * Fills viewpoint list rows with the time, title, content and the read, comment and like counts of
 * each TextRoomViewpoint, reusing recycled rows through a ViewHolder kept in the view's tag. Time
 * text comes from DateUtil.formatDateStr2Desc, given the item's time and the pattern yyyy-MM-dd
 * HH:mm.
 */
package com.obmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmelix.model.TextRoomViewpoint;
import com.obmelix.util.DateUtil;
import com.talrator.jjcj.R;

import java.util.List;

public class TextRoomViewpointAdapter extends ArrayAdapter<TextRoomViewpoint> {
	
	private LayoutInflater mInflater = null;
	
	public TextRoomViewpointAdapter(Context context, int resource, List<TextRoomViewpoint> itemList) {
		super(context, resource, itemList);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		ViewHolder viewHolder = null;
		// Only a new row is inflated and searched for its child views; every later bind reads the
		// holder back from the tag, so the tag must stay set to this ViewHolder.
		if (convertView == null)
		{
			// Inflating with a null parent means layout parameters declared on the layout's root
			// element are not applied.
			convertView = mInflater.inflate(R.layout.item_textroom_viewpoint, null);

			viewHolder = new ViewHolder();
			viewHolder.statusImageView = (ImageView)convertView.findViewById(R.id.textroom_viewpoint_iv_status);
			viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.textroom_viewpoint_tv_time);
			viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.textroom_viewpoint_tv_title);
			viewHolder.contentTextView = (TextView)convertView.findViewById(R.id.textroom_viewpoint_tv_content);
			viewHolder.readTextView = (TextView)convertView.findViewById(R.id.textroom_viewpoint_tv_read);
			viewHolder.commentTextView = (TextView)convertView.findViewById(R.id.textroom_viewpoint_tv_comment);
			viewHolder.likeTextView = (TextView)convertView.findViewById(R.id.textroom_viewpoint_tv_like);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every displayed field is rewritten on each bind, which keeps a recycled row from showing
		// values of the item it held before.
		TextRoomViewpoint item = getItem(position);
		viewHolder.timeTextView.setText(DateUtil.formatDateStr2Desc(item.getTime(), "yyyy-MM-dd HH:mm"));
		viewHolder.titleTextView.setText(item.getTitle());
		viewHolder.contentTextView.setText(item.getContent());
		// Counts are turned into strings with Long.toString before display, since setText needs
		// text rather than a number.
		viewHolder.readTextView.setText(Long.toString(item.getReadCount()));
		viewHolder.commentTextView.setText(Long.toString(item.getCommentCount()));
		viewHolder.likeTextView.setText(Long.toString(item.getLikeCount()));

		return convertView;
	}
	
	@Override
	public TextRoomViewpoint getItem(int position)
	{
		return super.getItem(position);
	}
	
	private class ViewHolder
	{
		private ImageView statusImageView;
		private TextView timeTextView;
		private TextView titleTextView;
		private TextView contentTextView;
		private TextView readTextView;
		private TextView commentTextView;
		private TextView likeTextView;
	}
}
