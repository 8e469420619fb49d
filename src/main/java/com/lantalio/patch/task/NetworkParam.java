/*
 * Carries one request between threads. The worker writes result, and the main thread reads it in
 * Request.deliver after a handler post. callback, features and future are package-private for
 * Request's bookkeeping.
 */
package com.lantalio.patch.task;

import com.lantalio.patch.model.param.BaseParam;
import com.lantalio.patch.model.response.BaseResult;

import java.util.Arrays;
import java.util.concurrent.Future;

/**
 * One request: the service it asks (key), what it sends and, once answered, the result.
 */
public class NetworkParam {

    public final IServiceMap key;
    public final BaseParam param;
    public BaseResult result;

    final NetworkListener callback;
    final RequestFeature[] features;
    Future<?> future;

    NetworkParam(NetworkListener callback, BaseParam param, IServiceMap key, RequestFeature[] features) {
        this.callback = callback;
        this.param = param;
        this.key = key;
        this.features = features;
    }

    boolean has(RequestFeature feature) {
        // Linear search over the varargs array, which is empty when no features were given.
        return Arrays.asList(features).contains(feature);
    }
}
