// Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse: the update that
// UmengUpdateAgent shows, read from the JSON that the app builds from its own update check.
package com.umeng.update;

import org.json.JSONObject;

public class UpdateResponse {
	final String version, updateLog, path, targetSize, newMd5;

	public UpdateResponse(JSONObject json) {
		version = json.optString("version");
		updateLog = json.optString("update_log");
		path = json.optString("path");
		targetSize = json.optString("target_size");
		newMd5 = json.optString("new_md5");
	}
}
