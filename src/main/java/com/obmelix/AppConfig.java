/*
 * Holds process-wide client settings: a fixed client type, a version code set at startup, default
 * UI sizes and a host override.
 */
package com.obmelix;

public class AppConfig {
	
	public static final byte CLIENT_TYPE = 1;
	
	public static int VERSION_CODE = 0;

	public static int UI_WIDTH = 720;
	public static int UI_HEIGHT = 1280;
	public static int UI_DENSITY = 2;

	/**
	 * 服务器主机设置：系统属性 jjcj.server.host 设置时，代码中写明的每个服务器地址都换成这个主机，端口和路径不变；
	 * 未设置时返回原主机
	 */
	public static String host(String host) {
		String server = System.getProperty("jjcj.server.host");
		// An empty property counts as unset.
		return server == null || server.length() == 0 ? host : server;
	}
	
}
