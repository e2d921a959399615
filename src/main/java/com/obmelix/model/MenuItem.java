package com.obmelix.model;

/**
 * 菜单项，icon 为图标资源 id
 */
public class MenuItem {
	private int id;
	private String name;
	private int icon;

	public MenuItem(int id, String name) {
		this(id, name, 0);
	}

	public MenuItem(int id, String name, int icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
