package com.obmelix.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册请求，toJson 为 mapi/registerMulti 的 POST 内容；为 null 的字段不写入
 */
public class RegisterRequest {
	private String username;
	private String password;
	private String verifyCode;
	private String key;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("username", username);
			json.put("password", password);
			json.put("code", verifyCode);
			json.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
