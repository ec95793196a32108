/*
 * Singleton that sends form-encoded POST requests on a cached thread pool. post runs the request
 * and the callback's prepare on a worker thread. It then passes the prepared result to onSuccess,
 * or any throwable from either step to onError, on the main thread. request returns the response
 * text only for status 200 and throws HttpException otherwise.
 */
package com.cylanex.sdk.ui.data.api;

import android.os.Handler;
import android.os.Looper;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.ex.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 表单 POST 请求：网络与 prepare 在后台线程，其余回调在主线程
 */
public final class ClientRequest {
    private static final ClientRequest INSTANCE = new ClientRequest();
    /**
     * Fifteen seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * The cached pool adds a thread for each concurrent request and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ClientRequest() {
    }

    public static ClientRequest with() {
        return INSTANCE;
    }

    public <R> void post(final String url, final Map<String, String> params, final Callback.PrepareCallback<String, R> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure in the network call and an exception thrown by prepare both land
                    // in the catch below.
                    final R result = callback.prepare(request(url, params));
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Throwable ex) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // isOnCallback is always false here. An exception thrown by onSuccess
                            // is not caught by this block, because onSuccess runs later on the
                            // main thread.
                            callback.onError(ex, false);
                        }
                    });
                }
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        // Queues the runnable on the main looper.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String request(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs are joined by '&' with no leading separator, in the map's iteration order.
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as empty; for example, a null token becomes "token=".
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // For 4xx and 5xx responses the body comes from the error stream, which may be null,
            // and read returns "" in that case.
            String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // Any status other than 200, including other 2xx and all 3xx codes, becomes an
            // HttpException carrying the body text.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpException(status, text);
            }
            return text;
        } finally {
            // disconnect runs even when writing or reading throws.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
        // The whole body is decoded as UTF-8 whatever the response headers say.
        return out.toString("UTF-8");
    }
}
