package com.obmelix.listener;

/**
 * 带有返回值的回调接口
 */
public interface ValueCallBack {
    /**
     * 成功回调
     * 
     * @param value
     *            返回值
     */
    void onSuccess(Object value);

    /**
     * 错误回调
     * 
     * @param code
     *            错误代码
     * @param msg
     *            错误信息
     */
    void onError(int code, String msg);
}
