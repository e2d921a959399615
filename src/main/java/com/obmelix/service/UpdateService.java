/*
 * Checks the server for a newer build and, when one is offered, shows the Umeng update dialog.
 * update() builds a request URL from the current version code and passes it to VolleyHelper. The
 * success callback reads the JSON reply and decides whether to prompt. If so, it maps the fields
 * into an UpdateResponse, sets the force flag and a dialog listener, then shows the dialog. Manual
 * checks toast when there is no update or an error, and always show an offered update; automatic
 * checks stay silent.
 */
package com.obmelix.service;

import android.content.Context;

import com.obmelix.helper.UrlPathHelper;
import com.obmelix.helper.VolleyHelper;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.util.AppUtil;
import com.obmelix.util.LogUtil;
import com.obmelix.util.ToastUtil;
import com.talrator.jjcj.R;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService {
	
	static String TAG=UpdateService.class.getSimpleName();
	private static String REQUEST_TAG = "update";
	
	public static void update(final Context context,final boolean manual){
		// The current version code is appended directly to the update URL, so the server decides
		// from it whether a newer build exists.
		String url=UrlPathHelper.getUpdateUrl()+AppUtil.getVersionCode(context);
		VolleyHelper.getInstance().requestJsonObject(url, null,
				REQUEST_TAG , new ValueCallBack() {

					@Override
					public void onSuccess(Object object) {
						JSONObject json=(JSONObject) object ;
						try {
							boolean update = json.getBoolean("update");
							if (update) {
								final boolean force = json.getBoolean("force");
								String version = json.getString("version");
								String path = json.getString("path");
								String log = json.getString("log");
								// md5 and size are optional; optString yields an empty string when
								// either is missing.
								String md5 = json.optString("md5");
								String size=json.optString("size");
								// The dialog is skipped only for an automatic, unforced offer
								// whose md5 equals the one UpdateConfig.getIgnoreMd5 returns; e.g.
								// manual=false, force=false and an md5 equal to the ignored one
								// shows nothing.
								if(force||manual||md5==null||!md5.equals(UpdateConfig.getIgnoreMd5(context))){
									JSONObject umJson = new JSONObject();
									umJson.put("update", "Yes");
									umJson.put("version", version);
									umJson.put("update_log", log);
									umJson.put("path", path);
									umJson.put("target_size", size);
									umJson.put("new_md5", md5);
									UpdateResponse updateInfo = new UpdateResponse(umJson);
									// 如果是强制更新，需要进行处理
									if (force|| manual) {
										// A manual check is marked forced just like a
										// server-forced update; any other offer clears the flag.
										UpdateConfig.setUpdateForce(true);
									} else {
										UpdateConfig.setUpdateForce(false);
									}
									// 显示更新的界面
									UmengUpdateAgent
											.setDialogListener(new UmengDialogButtonListener()
											{
												@Override
												public void onClick(
														int status)
												{
													// 状态6且为强制更新时退出应用
													if (status == 6
															&& force)
													{
														// Only a server-forced offer exits here; a manual
														// check also sets the force flag above, but force
														// stays false for it.
														System.exit(0);
													}
													// 状态5时提示开始更新
													if (status == 5)
													{
														ToastUtil.showToast(
																context,
																context.getString(R.string.show_update_start));
													}
												}
											});
									UmengUpdateAgent.showUpdateDialog(context,
											updateInfo);
								}
								
							}else if(manual){
								ToastUtil.showToast(context, context.getString(R.string.show_update_no));
							}
						} catch (JSONException e) {
							// A reply missing update, or an offer missing force, version, path or
							// log, ends here with only a stack trace and no toast, even for a
							// manual check.
							e.printStackTrace();
						}
					}

					@Override
					public void onError(int code, String message) {
						LogUtil.e(TAG, "update error:"+message);
						if(manual){
							ToastUtil.showToast(context, context.getString(R.string.show_update_timeout));
						}
					}
				});
		
	}

}
