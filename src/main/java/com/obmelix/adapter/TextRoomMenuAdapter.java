/*
 * Reuses the setting menu row filling with the text room menu layout and name view.
 */
package com.obmelix.adapter;

import android.content.Context;

import com.obmelix.model.MenuItem;
import com.talrator.jjcj.R;

import java.util.List;

/**
 * 文字直播间弹出菜单的适配器，行同设置菜单，只是布局不同
 */
public class TextRoomMenuAdapter extends SettingMenuAdapter {

	/**
	 * The resource argument is ignored.
	 */
	public TextRoomMenuAdapter(Context context, int resource, List<MenuItem> list) {
		super(context, list, R.layout.item_textroom_menu, R.id.textroom_menu_tv_name);
	}
}
