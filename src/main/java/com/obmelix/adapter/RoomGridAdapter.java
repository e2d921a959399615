/*
 * Binds a list of Room objects to grid cells built from the hall_page_grid_item layout, reusing
 * recycled cells through a ViewHolder kept in each cell's tag. Each bind sets the play icon
 * according to the room's lock state, fills in the name, id and user count, and asks VolleyHelper
 * to load the room picture from a URL that UrlPathHelper builds from the room's icon name.
 */
package com.obmelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obmelix.helper.UrlPathHelper;
import com.obmelix.helper.VolleyHelper;
import com.obmelix.model.Room;
import com.obmelix.util.StrUtil;
import com.talrator.jjcj.R;

import java.util.List;

/**
 * 房间网格列表适配器
 * 
 */
public class RoomGridAdapter extends ArrayAdapter<Room>{

	/**
	 * Created once from the constructor's context and reused for every cell that getView inflates.
	 */
	private LayoutInflater mInflater = null;
	
	public RoomGridAdapter(Context context, int resource, List<Room> rooms) {
		super(context, resource, rooms);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// Only a fresh cell is inflated and searched for its child views; a recycled cell already
		// carries its ViewHolder in the tag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.hall_page_grid_item, null);

			viewHolder = new ViewHolder();
			viewHolder.iv_play = (ImageView) convertView.findViewById(R.id.room_item_play);
			viewHolder.iv_icon = (NetworkImageView) convertView.findViewById(R.id.room_item_icon);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.room_item_name);
			viewHolder.tv_roomid = (TextView) convertView.findViewById(R.id.room_item_id);
			viewHolder.tv_usercount = (TextView) convertView.findViewById(R.id.room_item_usercount);
			
			// Set once per cell: the same fallback drawable is shown before an image loads and
			// when loading fails.
			viewHolder.iv_icon.setDefaultImageResId(R.drawable.room_faild_icon);
			viewHolder.iv_icon.setErrorImageResId(R.drawable.room_faild_icon);
			
			convertView.setTag(viewHolder);
			parent.setTag(this);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 填充数据
		Room room = getItem(position);
		viewHolder.iv_play.setVisibility(room.isLock() ? View.VISIBLE : View.GONE);
		viewHolder.tv_name.setText(room.getName());
		viewHolder.tv_roomid.setText(room.getId());
		// Appending an empty string turns the count into text; an int passed alone would be read
		// by TextView as a resource id.
		viewHolder.tv_usercount.setText(room.getUserCount() + "");
		
		String picUrl = null;
		// picUrl stays null for a room with an empty icon name, and is still passed on to
		// VolleyHelper as null rather than the call being skipped.
		if (!StrUtil.isEmpty(room.getIcon())){
			picUrl = UrlPathHelper.getRoomPicUrl(room.getIcon());
		}
		VolleyHelper.getInstance().setImageUrl(viewHolder.iv_icon, picUrl);

		return convertView;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public Room getItem(int position)
	{
		return super.getItem(position);
	}

	private class ViewHolder
	{
		private ImageView iv_play;
		private NetworkImageView iv_icon;
		private TextView tv_name;
		private TextView tv_roomid;
		private TextView tv_usercount;
	}
}
