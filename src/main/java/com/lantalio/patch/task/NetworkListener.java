package com.lantalio.patch.task;

/**
 * Receives a request's progress on the main thread: onNetStart, then onMsgSearchComplete or
 * onNetError, then onNetEnd; or onNetCancel alone once it is cancelled.
 */
public interface NetworkListener {

    void onNetStart(NetworkParam param);

    void onMsgSearchComplete(NetworkParam param);

    void onNetError(NetworkParam param);

    void onNetEnd(NetworkParam param);

    void onNetCancel(NetworkParam param);
}
