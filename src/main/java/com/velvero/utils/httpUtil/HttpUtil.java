/*
 * Runs blocking HTTP requests for the older endpoints through one shared OkHttpClient. GetSync and
 * PostSync build the request, and Execute adds the headers and runs it on the calling thread.
 */
package com.velvero.utils.httpUtil;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 旧接口的同步请求: headers may be null; a POST body goes as JSON.
 */
public class HttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient mClient = new OkHttpClient();
    private static final Gson mGson = new Gson();

    public static Response GetSync(String url, Map<String, String> headers) throws IOException {
        return Execute(new Request.Builder().url(url).get(), headers);
    }

    public static Response PostSync(String url, Object body, Map<String, String> headers) throws IOException {
        // The body is serialized with Gson, so a null body is sent as the text null.
        return Execute(new Request.Builder().url(url).post(RequestBody.create(JSON, mGson.toJson(body))), headers);
    }

    private static Response Execute(Request.Builder builder, Map<String, String> headers) throws IOException {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                builder.header(header.getKey(), header.getValue());
        }
        // Blocks until the response arrives, and the caller must close the returned Response.
        // Calling this from the main thread throws NetworkOnMainThreadException.
        return mClient.newCall(builder.build()).execute();
    }
}
