// Stand-in for the Weibo sign-in SDK's com.sina.weibo.sdk.exception.WeiboException (see
// auth.sso.SsoHandler, which never fails).
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {
}
