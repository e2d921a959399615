/*
 * Shows comments on a viewpoint, each row with the commenter's nick, a time string from
 * DateUtil.formatDateStr2Desc and the comment text in a ChatTextView, reusing recycled rows
 * through a ViewHolder kept in the view's tag.
 */
package com.obmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmelix.model.ViewpointComment;
import com.obmelix.util.DateUtil;
import com.obmelix.view.ChatTextView;
import com.obmelix.view.CircleImageView;
import com.talrator.jjcj.R;

import java.util.List;

public class ViewpointCommentAdapter extends ArrayAdapter<ViewpointComment> {

	private LayoutInflater mInflater = null;
	
	public ViewpointCommentAdapter(Context context, int resource, List<ViewpointComment> itemList) {
		super(context, resource, itemList);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_viewpoint_comment, null);

			viewHolder = new ViewHolder();
			viewHolder.nickTextView = (TextView)convertView.findViewById(R.id.viewpoint_comment_nick);
			viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.viewpoint_comment_time);
			viewHolder.commentTextView = (ChatTextView)convertView.findViewById(R.id.viewpoint_comment_comment);
			convertView.setTag(viewHolder);
			
			// The cast assumes the item_viewpoint_comment root is a ViewGroup. Blocking descendant
			// focus keeps children such as the ChatTextView from taking focus, so focus and item
			// selection stay with the row itself.
			ViewGroup group = (ViewGroup)convertView;
			group.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// All displayed fields are rewritten on each bind, so a recycled row keeps nothing from
		// the comment it held before.
		ViewpointComment item = getItem(position);
		viewHolder.timeTextView.setText(DateUtil.formatDateStr2Desc(item.getTime(), "yyyy-MM-dd HH:mm"));
		viewHolder.nickTextView.setText(item.getFromNick());
		viewHolder.commentTextView.setText(item.getContent());

		return convertView;
	}
	
	@Override
	public ViewpointComment getItem(int position)
	{
		return super.getItem(position);
	}
	
	private class ViewHolder
	{
		private CircleImageView avatarImageView;
		private TextView nickTextView;
		private TextView timeTextView;
		private ChatTextView commentTextView;
	}
}
