/*
 * Fills menu list rows with each MenuItem's name, taking the row layout and name view id from the
 * constructor so subclasses reuse the same filling. ArrayAdapter inflates or recycles the row, and
 * getView then overwrites the name view with getName instead of the item's toString.
 */
package com.obmelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmelix.model.MenuItem;
import com.talrator.jjcj.R;

import java.util.List;

/**
 * 设置菜单列表适配器，每行显示菜单名
 * <p>
 * 三个菜单的行都由本类填充：TextRoomMenuAdapter只换行布局，SlidingMenuAdapter另加图标。
 */
public class SettingMenuAdapter extends ArrayAdapter<MenuItem> {

	/**
	 * Id of the TextView inside the row that shows the name; it is also passed to ArrayAdapter as
	 * its text view id.
	 */
	private int mNameViewId;

	/**
	 * The resource argument is ignored; rows always use the setting menu layout.
	 */
	public SettingMenuAdapter(Context context, int resource, List<MenuItem> list) {
		this(context, list, R.layout.item_setting_menu, R.id.setting_menu_item_tv_name);
	}

	protected SettingMenuAdapter(Context context, List<MenuItem> list, int layoutId, int nameViewId) {
		super(context, layoutId, nameViewId, list);
		mNameViewId = nameViewId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(mNameViewId)).setText(getItem(position).getName());
		return view;
	}
}
