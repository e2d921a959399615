/*
 * Tracks one pending request by its string ID and delivers the outcome to a ValueCallBack through
 * CallBackHelper. An optional task on a shared Timer reports a timeout error if no success arrives
 * in time. Status starts at BEGIN and can move to RECEIVING, FINISH, TIMEOUT or CANCEL. onSuccess
 * and setTimeOut are synchronized on the same object, so whichever runs first decides whether the
 * other reports anything.
 */
package com.obmelix.packet;

import com.obmelix.Constant;
import com.obmelix.helper.CallBackHelper;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RequestPacketCallBack {

    private static final String TAG = RequestPacketCallBack.class.getSimpleName();

    /**
     * Status codes are only compared for equality, never ordered or combined.
     */
    private static final int REQUEST_STATUS_BEGIN = 0x01;
    private static final int REQUEST_STATUS_RECEIVING = 0x02;
    private static final int REQUEST_STATUS_FINISH = 0x03;
    private static final int REQUEST_STATUS_TIMEOUT = 0x04;
    private static final int REQUEST_STATUS_CANCEL = 0x05;

    private final String id;
    private ValueCallBack callBack;
    private int requestMessageStatus = REQUEST_STATUS_BEGIN;
    private TimerTask timerTask;

    /**
     * When timeOut is 0 or negative no task is scheduled, the request never times out, and the
     * timer is not touched.
     */
    public RequestPacketCallBack(String id, ValueCallBack callBack, long timeOut, Timer timer) {
        this.id = id;
        this.callBack = callBack;
        if (timeOut > 0) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.e(TAG, "request textroom message time out.");
                    setTimeOut();
                }
            };
            // The task runs once, timeOut milliseconds later, on the Timer's own thread.
            timer.schedule(timerTask, timeOut);
        }
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (!(o instanceof RequestPacketCallBack)) {
                result = false;
            } else {
                RequestPacketCallBack callBack = (RequestPacketCallBack) o;
                // Null-safe ID comparison: two callbacks whose IDs are both null count as equal.
                if (id == null ? callBack.id != null : !id.equals(callBack.id)) {
                    result = false;
                }
            }
        }
        return result;
    }

    public void setReceiving() {
        requestMessageStatus = REQUEST_STATUS_RECEIVING;
    }

    private void setFinish() {
        requestMessageStatus = REQUEST_STATUS_FINISH;
    }

    private void cancelTimeOut() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Stops the timer task and marks the request cancelled without posting anything to the
     * callback.
     */
    public void setCancel() {
        cancelTimeOut();
        requestMessageStatus = REQUEST_STATUS_CANCEL;
    }

    /**
     * Synchronized with onSuccess, so a request that has finished does not also time out.
     */
    private synchronized void setTimeOut() {
        // A request that already finished ignores the late timer, so the callback gets no error
        // after its success.
        if (isFinishRequestMessage()) {
            return;
        }
        requestMessageStatus = REQUEST_STATUS_TIMEOUT;
        CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_TIMER_OUT, "time out");
    }

    public boolean isBeginRequestMessage() {
        return requestMessageStatus == REQUEST_STATUS_BEGIN;
    }

    public boolean isReceiveRequestMessage() {
        return requestMessageStatus == REQUEST_STATUS_RECEIVING;
    }

    private boolean isFinishRequestMessage() {
        return requestMessageStatus == REQUEST_STATUS_FINISH;
    }

    public boolean isTimeOutRequestMessage() {
        return requestMessageStatus == REQUEST_STATUS_TIMEOUT;
    }

    /**
     * The timeout task is cancelled before finishing so that a success is not followed by a
     * scheduled timeout error. A request that has already timed out reports nothing more.
     */
    public synchronized void onSuccess(Object value) {
        if (isTimeOutRequestMessage()) {
            return;
        }
        cancelTimeOut();
        setFinish();
        CallBackHelper.postCallBackSuccess(callBack, value);
    }

    /**
     * Cancels the timeout task, so the error is not followed by a timeout error; does not change
     * the status.
     */
    public void onError(int code, String message) {
        cancelTimeOut();
        CallBackHelper.postCallBackError(callBack, code, message);
    }

}
