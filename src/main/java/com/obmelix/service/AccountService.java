/*
 * Sends account requests through VolleyHelper: verification codes for registration and for
 * password reset, registration, code checking, setting a new password, and QQ or Weibo
 * registration. Each method builds its URL with UrlPathHelper, adds a JSON body where needed and
 * sets a request tag. The wrapped methods then map the reply to the CallBack. errcode 1 counts as
 * success, and any other value is an error that carries errmsg, including a missing errcode, which
 * reads as 0. The two social-login methods hand the caller's ValueCallBack straight to
 * VolleyHelper with no mapping.
 */
package com.obmelix.service;

import com.obmelix.Constant;
import com.obmelix.helper.CallBackHelper;
import com.obmelix.helper.UrlPathHelper;
import com.obmelix.helper.VolleyHelper;
import com.obmelix.listener.CallBack;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.RegisterRequest;
import com.obmelix.util.DateUtil;
import com.obmelix.util.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountService {

    /**
     * The URL carries the phone number and a key from generateRegKey, and that key depends on the
     * current date, so it changes at each date boundary.
     */
    public static void requestRegisterVerifyCode(String phoneNumber, final CallBack callBack) {
        String url = UrlPathHelper.getRegisterVerifyCodeUrl(phoneNumber, generateRegKey(phoneNumber));
        VolleyHelper.getInstance().requestJsonObject(url, null, Constant.REQUEST_TAG_VERIFY_CODE, new ValueCallBack() {
            @Override
            public void onSuccess(Object object) {
                JSONObject json = (JSONObject) object;
                // optInt falls back to 0 when errcode is absent or not numeric, so such replies
                // take the error branch.
                int errorCode = json.optInt("errcode", 0);
                try {
                    if (errorCode == 1) {
                        CallBackHelper.postCallBackSuccess(callBack);
                    } else {
                        // getString throws if errmsg is missing; the catch below then reports the
                        // same errorCode with a fixed message instead.
                        String message = json.getString("errmsg");
                        CallBackHelper.postCallBackError(callBack, errorCode, message);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    CallBackHelper.postCallBackError(callBack, errorCode, "未知错误");
                }
            }

            @Override
            public void onError(int code, String message) {
                // The transport's own message is discarded and a fixed user-facing text is sent in
                // its place, while the code is kept.
                CallBackHelper.postCallBackError(callBack, code, "网络不给力");
            }
        });
    }

    /**
     * Same flow as requestRegisterVerifyCode, but the key comes from generateFindKey. Both
     * requests share REQUEST_TAG_VERIFY_CODE.
     */
    public static void requestForgotPasswordVerifyCode(String phoneNumber, final CallBack callBack) {
        String url = UrlPathHelper.getForgotPasswordVerifyCodeUrl(phoneNumber, generateFindKey(phoneNumber));
        VolleyHelper.getInstance().requestJsonObject(url, null, Constant.REQUEST_TAG_VERIFY_CODE, new ValueCallBack() {
            @Override
            public void onSuccess(Object object) {
                JSONObject json = (JSONObject) object;
                int errorCode = json.optInt("errcode", 0);
                try {
                    if (errorCode == 1) {
                        CallBackHelper.postCallBackSuccess(callBack);
                    } else {
                        String message = json.getString("errmsg");
                        CallBackHelper.postCallBackError(callBack, errorCode, message);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    CallBackHelper.postCallBackError(callBack, errorCode, "未知错误");
                }
            }

            @Override
            public void onError(int code, String message) {
                CallBackHelper.postCallBackError(callBack, code, "网络不给力");
            }
        });
    }

    public static void requestRegister(RegisterRequest registerRequest, final CallBack callBack) {
        String url = UrlPathHelper.getRegisterUrl();
        // Posts the JSON from RegisterRequest.toJson() as the body; the reply is handled exactly
        // as in the verification code requests.
        VolleyHelper.getInstance().requestJsonObject(url, registerRequest.toJson(), Constant.REQUEST_TAG_REGISTER, new ValueCallBack() {
            @Override
            public void onSuccess(Object object) {
                JSONObject json = (JSONObject) object;
                int errorCode = json.optInt("errcode", 0);
                try {
                    if (errorCode == 1) {
                        CallBackHelper.postCallBackSuccess(callBack);
                    } else {
                        String message = json.getString("errmsg");
                        CallBackHelper.postCallBackError(callBack, errorCode, message);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    CallBackHelper.postCallBackError(callBack, errorCode, "未知错误");
                }
            }

            @Override
            public void onError(int code, String message) {
                CallBackHelper.postCallBackError(callBack, code, "网络不给力");
            }
        });
    }

    /**
     * The reply JSON goes unparsed to valueCallBack, so the caller must read errcode itself.
     */
    public static void requestQQRegister(String openId, String token, ValueCallBack valueCallBack) {
        String url = UrlPathHelper.getQQRegisterUrl(openId, token);
        VolleyHelper.getInstance().requestJsonObject(url, null, Constant.REQUEST_TAG_QQ_REGISTER, valueCallBack);
    }

    public static void requestWeiboRegister(String openId, String token, ValueCallBack valueCallBack) {
        String url = UrlPathHelper.getWeiboRegisterUrl(openId, token);
        VolleyHelper.getInstance().requestJsonObject(url, null, "qq_register", valueCallBack);
    }

    /**
     * Hashes "action=reg&account=" + account + "&date=" + the current date as yyyyMMdd with MD5,
     * then hashes that result again. For account 123, the input is action=reg&account=123&date=
     * followed by eight date digits.
     */
    public static String generateRegKey(String account) {
        String date = DateUtil.getStringByFormat(System.currentTimeMillis(), "yyyyMMdd");
        return MD5Util.getMD5(MD5Util.getMD5("action=reg&account=" + account + "&date=" + date));
    }

    /**
     * Same double hash as generateRegKey but with action=find, so the two keys differ for the same
     * account and day.
     */
    public static String generateFindKey(String account) {
        String date = DateUtil.getStringByFormat(System.currentTimeMillis(), "yyyyMMdd");
        return MD5Util.getMD5(MD5Util.getMD5("action=find&account=" + account + "&date=" + date));
    }

    public static void requestValidateVerifyCode(String phoneNumber, String verifyCode, final CallBack callBack) {
        String url = UrlPathHelper.getForgotPasswordCheckVerifyCodeUrl();
        // A JSONException while filling the body is only printed, and the request is still sent
        // with whatever fields were added.
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phoneNumber);
            json.put("code", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shares REQUEST_TAG_FORGOT_PASSWORD with requestCommitNewPassword, so both steps of the
        // reset flow run under one tag.
        VolleyHelper.getInstance().requestJsonObject(url, json, Constant.REQUEST_TAG_FORGOT_PASSWORD, new ValueCallBack() {
            @Override
            public void onSuccess(Object object) {
                JSONObject json = (JSONObject) object;
                int errorCode = json.optInt("errcode", 0);
                try {
                    if (errorCode == 1) {
                        CallBackHelper.postCallBackSuccess(callBack);
                    } else {
                        String message = json.getString("errmsg");
                        CallBackHelper.postCallBackError(callBack, errorCode, message);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    CallBackHelper.postCallBackError(callBack, errorCode, "未知错误");
                }
            }

            @Override
            public void onError(int code, String message) {
                CallBackHelper.postCallBackError(callBack, code, "网络不给力");
            }
        });
    }

    /**
     * Second step of the reset flow after requestValidateVerifyCode; the body carries phone and
     * password exactly as passed in, with no hashing here.
     */
    public static void requestCommitNewPassword(String phoneNumber, String password, final CallBack callBack) {
        String url = UrlPathHelper.getForgotPasswordCommitPasswordUrl();
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phoneNumber);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.getInstance().requestJsonObject(url, json, Constant.REQUEST_TAG_FORGOT_PASSWORD, new ValueCallBack() {
            @Override
            public void onSuccess(Object object) {
                JSONObject json = (JSONObject) object;
                int errorCode = json.optInt("errcode", 0);
                try {
                    if (errorCode == 1) {
                        CallBackHelper.postCallBackSuccess(callBack);
                    } else {
                        String message = json.getString("errmsg");
                        CallBackHelper.postCallBackError(callBack, errorCode, message);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    CallBackHelper.postCallBackError(callBack, errorCode, "未知错误");
                }
            }

            @Override
            public void onError(int code, String message) {
                CallBackHelper.postCallBackError(callBack, code, "网络不给力");
            }
        });
    }
}
