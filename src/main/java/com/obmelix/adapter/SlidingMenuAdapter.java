/*
 * Reuses the setting menu row filling with the sliding menu layout and puts each item's icon as a
 * left drawable on the name view.
 */
package com.obmelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmelix.model.MenuItem;
import com.talrator.jjcj.R;

import java.util.List;

/**
 * 侧滑菜单的适配器：菜单名左侧加上菜单图标
 */
public class SlidingMenuAdapter extends SettingMenuAdapter {

	/**
	 * The resource argument is ignored.
	 */
	public SlidingMenuAdapter(Context context, int resource, List<MenuItem> list) {
		super(context, list, R.layout.item_sliding_menu, R.id.sliding_menu_item_tv_name);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView nameView = (TextView) view.findViewById(R.id.sliding_menu_item_tv_name);
		// An icon id of 0 sets no left drawable, so items built without an icon show none and a
		// recycled row drops the previous row's icon.
		nameView.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), 0, 0, 0);
		return view;
	}
}
