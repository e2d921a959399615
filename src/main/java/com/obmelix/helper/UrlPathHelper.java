/*
 * Builds the HTTP address strings the app requests, all by plain string concatenation. Four base
 * prefixes are computed once at class load from AppConfig.host, and most methods append a fixed
 * path and query to one of them, while a few build their own prefix on each call. Nothing is
 * validated or encoded, so callers must pass query values that are already safe for a URL.
 */
package com.obmelix.helper;

import com.obmelix.AppConfig;

/**
 * 网址帮助类
 */
public class UrlPathHelper {

	/**
	 * These prefixes are computed once when the class loads, so a later change in what
	 * AppConfig.host returns does not reach them; each ends with a slash, which is why the paths
	 * appended below start without one.
	 */
	public static final String API_HOST = "http://" + AppConfig.host("api.liveapp.example") + "/";
	public static final String HOST = "http://" + AppConfig.host("www.liveapp.example") + "/";
	/**
	 * These two bases carry port 8081 inside the prefix itself.
	 */
	public static final String HALL_HOST = "http://" + AppConfig.host("hall.liveapp.example") + ":8081/";
	public static final String ROOMPIC_HOST = "http://" + AppConfig.host("roompic.liveapp.example") + ":8081/";

	/*----------------LBS----------------*/

	public static String getLbsUrl(String host, int port) {
		return "http://" + host + ":" + port + "/tygetweb";
	}

	/*----------------浏览器----------------*/

	public static String getFindPasswordUrl() {
		return HOST + "findpassword.aspx";
	}
	
	public static String getRoomPicUrl(String roomPic) {
		return ROOMPIC_HOST + roomPic;
	}
	
	public static String getLecturerPicUrl(int lecturerId) {
		// Unlike the constants, this host is looked up through AppConfig.host on every call.
		return "http://" + AppConfig.host("172.16.41.99") + "/test/getimage.php?tid=" + lecturerId;
	}
	
	/*----------------房间列表----------------*/

	/**
	 * 视频房间数据
	 * 
	 * @return 房间列表
	 */
	public static String getAllVideoRoomUrl() {
		return HALL_HOST + "roomdata/room2.php?act=roomdata&client=android";
	}

	/**
	 * 根据分组获取视频房间数据
	 * 
	 * @param groupId 左大分组
	 * @return 房间分组列表
	 */
	public static String getVideoRoomGroupUrl(String groupId) {
		// groupId is inserted raw, so a value containing & or spaces would change the query; for
		// example, 12 yields act=roomList&groupid=12&client=android.
		return HALL_HOST + "roomdata/room2.php?act=roomList&groupid=" + groupId + "&client=android";
	}

	/**
	 * 文字房间数据
	 * 
	 * @return 房间数据
	 */
	public static String getAllTextRoomUrl() {
		return "http://" + AppConfig.host("172.16.41.99") + "/test/test.php?act=script";
	}

	/**
	 * 根据分组获取文字房间数据
	 * 
	 * @param groupId 左大分组
	 * @return 房间数据
	 */
	public static String getTextRoomGroupUrl(String groupId) {
		return "http://" + AppConfig.host("172.16.41.99") + "/test/test.php?act=script&gid=" + groupId + "&client=android";
	}

	/**
	 * 历史房间
	 * 
	 * @param userId 用户ID
	 * @return 房间列表
	 */
	public static String getHistoryUrl(int userId) {
		return HALL_HOST + "roomdata/room.php?act=history&userid=" + userId;
	}

	/*----------------登录/注册----------------*/
	/**
	 * 获取注册码
	 * @param phoneNumber 手机号码
	 * @param key 手机系统和软件版本信息
	 * @return 接口
	 */
	public static String getRegisterVerifyCodeUrl(String phoneNumber, String key) {
		return API_HOST + "mapi/getregmsgcode?pnum=" + phoneNumber + "&key=" + key;
	}

	/**
	 * 用户注册接口
	 * 
	 * @return 接口
	 */
	public static String getRegisterUrl() {
		return API_HOST + "mapi/registerMulti";
	}

	/**
	 *取得腾讯登录接口
	 */
	public static String getQQRegisterUrl(String openId, String token) {
		return API_HOST + "loginapi/VailUserByQQ?openid=" + openId + "&token="+token;
	}

	/**
	 * 取得微博登录接口
	 */
	public static String getWeiboRegisterUrl(String openId, String token) {
		return API_HOST + "loginapi/VailUserByWeibo?openid=" + openId + "&token="+token;
	}
	
	/*----------------忘记密码----------------*/

	/**
	 * 获取找回密码验证码
	 *
	 * @param phoneNumber
	 *            手机号码
	 * @param key
	 *            手机系统和软件版本信息
	 * @return 接口
	 */
	public static String getForgotPasswordVerifyCodeUrl(String phoneNumber,
			String key) {
		return API_HOST + "mapi/GetFindPasswordMsgCode?pnum="
				+ phoneNumber + "&key=" + key;
	}

	public static String getForgotPasswordCheckVerifyCodeUrl() {
		return API_HOST + "mapi/MobileFindPasswordCheckSMS";
	}
	
	public static String getForgotPasswordCommitPasswordUrl() {
		return API_HOST + "mapi/MobileFindPassword";
	}
	
	/*----------------校验账户是否存在----------------*/

	/**
	 * 校验账户是否存在
	 * 
	 * @return 接口
	 */
	public static String getCheckAccountUrl() {
		return API_HOST + "mapi/checkaccount";
	}
	
	/*----------------升级API----------------*/
	/**
	 * 取得升级接口
	 */
	public static String getUpdateUrl() {
		// The address ends with an empty version_code value, so the caller must append the version
		// number, e.g. 12.
		return HALL_HOST + "androidVersionUpdate.php?version_code=";
	}
	
	
	/*----------------相关路径----------------*/

	/**
	 * 获取错误服务路径
	 * 
	 * @return 本地地址
	 */
	public static String getErrorUrl() {
		// Points at a page bundled in the app's assets, read through the android_asset file scheme
		// rather than over the network.
		return "file:///android_asset/404/404.htm";
	}

}
