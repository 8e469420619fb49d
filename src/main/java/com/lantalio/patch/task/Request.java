/*
 * Runs each backend request as a NetworkParam. startRequest puts it in RUNNING, calls onNetStart
 * synchronously and submits work that creates the service's conductor with its no-arg constructor
 * and executes it. The outcome is posted back to the main thread. deliver reports success or
 * error, then onNetEnd, but only while the request is still in RUNNING. cancel removes it first,
 * so a cancelled request gets onNetCancel alone. startRequest and cancelAll must be called on the
 * main thread, because RUNNING is unsynchronized.
 */
package com.lantalio.patch.task;

import android.os.Handler;
import android.os.Looper;

import com.lantalio.patch.model.param.BaseParam;
import com.lantalio.patch.model.response.BaseResult;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts backend requests. Each runs on a worker thread through its service's conductor; the
 * callback hears of it on the main thread.
 */
public class Request {

    /**
     * Cached pool: concurrent requests each get a thread, idle threads are reused, and no request
     * waits for another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** Started and neither answered nor cancelled yet; touched on the main thread only. */
    private static final List<NetworkParam> RUNNING = new ArrayList<NetworkParam>();

    public static void startRequest(NetworkListener callback, final BaseParam param, final IServiceMap serviceMap,
            RequestFeature... features) {
        final NetworkParam networkParam = new NetworkParam(callback, param, serviceMap, features);
        // Matches by identity of callback and service. For example, a second request to the same
        // service from the same fragment cancels the first, which gets onNetCancel before the new
        // one's onNetStart. The copy of RUNNING lets cancel remove entries during the loop.
        if (networkParam.has(RequestFeature.ADD_CANCELSAMET)) {
            for (NetworkParam running : new ArrayList<NetworkParam>(RUNNING)) {
                if (running.callback == callback && running.key == serviceMap) {
                    cancel(running);
                }
            }
        }
        RUNNING.add(networkParam);
        callback.onNetStart(networkParam);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        networkParam.future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception, from constructing the conductor, the network, parsing, or a
                    // cast of a non-BaseResult answer, leaves result null and ends in onNetError.
                    BaseResult result = (BaseResult) serviceMap.getTaskType().newInstance()
                            .execute(serviceMap.getDesc(), param, serviceMap.getClazz());
                    // A reply without bstatus is no answer.
                    networkParam.result = result != null && result.bstatus != null ? result : null;
                } catch (Exception e) {
                    QLog.e(e);
                }
                // Posted on failure too, so every request that isn't cancelled ends with onNetEnd.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(networkParam);
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread. Removal from RUNNING tells it the request wasn't cancelled, so a
     * result arriving after cancel is dropped.
     */
    private static void deliver(NetworkParam networkParam) {
        if (!RUNNING.remove(networkParam)) {
            return; // cancelled meanwhile
        }
        if (networkParam.result != null) {
            networkParam.callback.onMsgSearchComplete(networkParam);
        } else {
            networkParam.callback.onNetError(networkParam);
        }
        networkParam.callback.onNetEnd(networkParam);
    }

    private static void cancel(NetworkParam networkParam) {
        RUNNING.remove(networkParam);
        // Interrupts the worker if it is running. If the worker still posts, deliver finds the
        // request gone from RUNNING.
        networkParam.future.cancel(true);
        // Called synchronously on the caller's thread, before cancel returns.
        networkParam.callback.onNetCancel(networkParam);
    }

    /**
     * Cancels the callback's CANCELABLE requests that are still running.
     */
    public static void cancelAll(NetworkListener callback) {
        for (NetworkParam running : new ArrayList<NetworkParam>(RUNNING)) {
            if (running.callback == callback && running.has(RequestFeature.CANCELABLE)) {
                cancel(running);
            }
        }
    }
}
