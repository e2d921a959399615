package com.obmelix.listener;

/**
 * 普通回调接口
 */
public interface CallBack {
    /**
     * 成功回调
     */
    void onSuccess();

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
