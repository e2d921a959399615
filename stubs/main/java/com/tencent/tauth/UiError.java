// Stand-in for the QQ sign-in SDK's com.tencent.tauth.UiError (see Tencent).
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
