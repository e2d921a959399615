/*
 * Lists text rooms by lecturer, showing the nick, introduction, popularity count and an avatar
 * loaded by VolleyHelper from a URL built from the lecturer id. The adapter keeps its own
 * reference to the list handed to ArrayAdapter, so setRoomList can replace the contents in place
 * and then refresh the list view.
 */
package com.obmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmelix.helper.UrlPathHelper;
import com.obmelix.helper.VolleyHelper;
import com.obmelix.model.TextRoom;
import com.obmelix.view.CircleNetworkImageView;
import com.talrator.jjcj.R;

import java.util.List;

/**
 * 直播间列表适配器
 * 
 */
public class TextRoomListAdapter extends ArrayAdapter<TextRoom> {

	private LayoutInflater mInflater = null;
	/**
	 * The same list object that ArrayAdapter reads from, so changes made through it change what
	 * getItem and getCount return.
	 */
	private List<TextRoom> mRoomList;
	
	public TextRoomListAdapter(Context context, int resource, List<TextRoom> roomList) {
		super(context, resource, roomList);
		mRoomList = roomList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_textroom_group, null);

			viewHolder = new ViewHolder();
			viewHolder.avatarImageView = (CircleNetworkImageView)convertView.findViewById(R.id.textroom_list_civ_avatar);
			viewHolder.nickTextView = (TextView)convertView.findViewById(R.id.textroom_list_tv_nick);
			viewHolder.profileTextView = (TextView)convertView.findViewById(R.id.textroom_list_tv_profile);
			viewHolder.popularityTextView = (TextView)convertView.findViewById(R.id.textroom_list_tv_popularity);
			convertView.setTag(viewHolder);
			
			viewHolder.avatarImageView.setDefaultImageResId(R.drawable.default_avatar);
			viewHolder.avatarImageView.setErrorImageResId(R.drawable.default_avatar);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final TextRoom textRoom = getItem(position);
		viewHolder.nickTextView.setText(textRoom.getLecturerNick());
		viewHolder.profileTextView.setText(textRoom.getIntroduce());
		// Converted to a string with Long.toString before display, since TextView.setText takes
		// text.
		viewHolder.popularityTextView.setText(Long.toString(textRoom.getHistoryMoods()));
		VolleyHelper.getInstance().setImageUrl(viewHolder.avatarImageView, 
				UrlPathHelper.getLecturerPicUrl(textRoom.getLecturerId()));

		return convertView;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public TextRoom getItem(int position)
	{
		return super.getItem(position);
	}
	
	/**
	 * Clears before copying, so list must be a different object from the adapter's own list, or it
	 * would be emptied before anything is copied. notifyDataSetChanged is needed because the list
	 * was changed directly rather than through ArrayAdapter's add methods.
	 */
	public void setRoomList(List<TextRoom> list){
		mRoomList.clear();
		mRoomList.addAll(list);
		notifyDataSetChanged();
	}

	private class ViewHolder
	{
		private CircleNetworkImageView avatarImageView;
		private TextView nickTextView;
		private TextView profileTextView;
		private TextView popularityTextView;
	}
}
