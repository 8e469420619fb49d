/*
 * Posts a JSON body over HTTP to GlobalEnv's server URL plus "/" plus the service type, and parses
 * the answer text with fastjson into the requested class. post is also called directly with bodies
 * that are already JSON text. Both block on the network, so they must run off the main thread.
 */
package com.lantalio.patch.task;

import com.alibaba.fastjson.JSON;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.libtask.AbsConductor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the param as JSON to the backend's service path and parses the JSON answer.
 */
public class PatchHotdogConductor extends AbsConductor {

    @Override
    public Object execute(String type, Object param, Class<?> resultClass) throws Exception {
        // A null param is sent as an empty JSON object.
        return JSON.parseObject(post(type, param == null ? "{}" : JSON.toJSONString(param)), resultClass);
    }

    /**
     * POSTs body to the backend's /type and returns the answer's text.
     */
    public static String post(String type, String body) throws IOException {
        // The service type becomes the last path segment after the server URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(GlobalEnv.getInstance().getServerUrl() + "/" + type)
                .openConnection();
        try {
            // Connecting past 5 s or waiting for data past 10 s throws SocketTimeoutException, an
            // IOException.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // With doOutput set, writing to getOutputStream makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, fails the call with the type
            // and code in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(type + ": HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Collects the whole body before decoding, so UTF-8 characters split across 4 KB
            // chunks still decode correctly.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            // Runs on success and on failure, releasing the connection.
            connection.disconnect();
        }
    }
}
