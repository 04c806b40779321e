/*
 * Sends form-encoded HTTP POST requests on a cached thread pool and delivers the outcome on the
 * Android main thread. post submits a task that calls request, hands the response text to the
 * callback's prepare on that worker thread, then posts onSuccess or onError to the main looper.
 * All callers share the one instance returned by with().
 */
package com.cylanex.sdk.ui.data.api;

import android.os.Handler;
import android.os.Looper;

import com.cylanex.sdk.core.callback.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：后台线程请求并预处理，主线程回调
 */
public class ClientRequest {
    private static final ClientRequest INSTANCE = new ClientRequest();
    /**
     * Applied to both the connect and the read, so a stalled server fails the call after 15 s in
     * either phase.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Creates threads on demand and reuses idle ones, so concurrent posts run in parallel rather
     * than queueing.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ClientRequest() {

    }

    public static ClientRequest with() {
        return INSTANCE;
    }

    /**
     * 表单方式POST请求
     *
     * @param url      请求地址
     * @param params   表单参数
     * @param callback 回调
     */
    public <T> void post(String url, Map<String, String> params, Callback.PrepareCallback<String, T> callback) {
        // Bound to the main looper rather than the caller's thread, so callbacks land on the main
        // thread wherever post is called from.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                // Network failures, a status of 400 or above (getInputStream then throws) and
                // exceptions from prepare all end in onError; onSuccess runs only after prepare
                // returned.
                T result = callback.prepare(request(url, params));
                mainHandler.post(() -> callback.onSuccess(result));
            } catch (Throwable ex) {
                // Exceptions thrown later inside onSuccess run on the main thread and are not
                // caught here.
                mainHandler.post(() -> callback.onError(ex, false));
            }
        });
    }

    private String request(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        // params must not be null, and a null key or value makes URLEncoder throw; {token=t 1}
        // becomes "token=t+1".
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the output stream before reading finishes the request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
