/*
 * Statistics events wait on one background thread and go out one at a time in the order sent. Each
 * is a JSON body of event type and content, posted to the statistics service through
 * PatchHotdogConductor.post.
 */
package com.lantalio.patch.util;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.patch.task.PatchHotdogConductor;
import com.lantalio.tools.log.QLog;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends statistics to the backend, fire and forget: a failure is only logged.
 */
public class StatisticsUtils {

    private static final StatisticsUtils INSTANCE = new StatisticsUtils();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static StatisticsUtils getInstance() {
        return INSTANCE;
    }

    public void sendStatisticsRequest(int type, String json) {
        // json is stored as a string value, so it is sent escaped inside the body rather than as
        // nested JSON.
        final JSONObject body = new JSONObject(2);
        body.put("type", type);
        body.put("content", json);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The answer text is ignored, and only IOException is caught.
                    PatchHotdogConductor.post("statistics", body.toJSONString());
                } catch (IOException e) {
                    QLog.e(e);
                }
            }
        });
    }
}
