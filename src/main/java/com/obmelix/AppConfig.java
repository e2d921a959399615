package com.obmelix;

public class AppConfig {
	
	public static final byte CLIENT_TYPE = 1;
	
	public static int VERSION_CODE = 0;

	public static int UI_WIDTH = 720;
	public static int UI_HEIGHT = 1280;
	public static int UI_DENSITY = 2;
	
}
