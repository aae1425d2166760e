/*
 * Sends asynchronous form POSTs through one OkHttpClient, created on first use and shared by every
 * caller.
 */
package com.bellelin.imm.av.net;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP 请求客户端
 */

public class HttpClient {

    private static OkHttpClient client;

    public static void post(String url, RequestBody body, Callback callback) {
        ensureClient();
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue returns at once, and both failures and responses arrive later in the callback.
        client.newCall(request).enqueue(callback);
    }

    private static void ensureClient() {
        if (client == null) {
            client = createClient();
        }
    }

    private static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        return builder.build();
    }

}
