package com.dorbetor.intecom.vtc.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.util.ParserJson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Sends the SDK's requests to the account server. A relative path goes after the configured API base
 * URL, an absolute URL is used as it is. The reply is the envelope {error, message, info}: error 200
 * gives onPostExecuteSuccess(type, info, whole reply), any other reply or a failed connection gives
 * onPostExecuteError(type, error code, message, url, request JSON), both on the main thread.
 */
public class VtcConnection {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client shared by all instances, so connections and threads are shared too.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final RequestListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VtcConnection(Context context, RequestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** GET of a path that carries its parameters in the query. */
    public void onExcuteProcess(TypeActionConnection type, String pathWithQuery) {
        execute(type, pathWithQuery, null, false, "");
    }

    /**
     * With isPost and no body, an empty JSON object {} is sent.
     */
    public void onExcuteProcess(TypeActionConnection type, String path, boolean isPost) {
        execute(type, path, null, isPost, "");
    }

    /** POST of a JSON body. */
    public void onExcuteProcess(TypeActionConnection type, JSONObject body, String path) {
        execute(type, path, body, true, "");
    }

    /**
     * Same as the overloads above, with no Authorization header.
     */
    public void onExcuteProcess(TypeActionConnection type, JSONObject body, String url, boolean isPost, boolean isCache) {
        execute(type, url, body, isPost, "");
    }

    public void onExcuteProcess(TypeActionConnection type, String pathWithQuery, boolean isPost, String authorization) {
        execute(type, pathWithQuery, null, isPost, authorization);
    }

    public void onExcuteProcess(TypeActionConnection type, String path, JSONObject body, boolean isPost, String authorization) {
        execute(type, path, body, isPost, authorization);
    }

    /** authorization, e.g. "Bearer token", goes in the Authorization header when not empty. */
    public void onExcuteProcess(TypeActionConnection type, String path, JSONObject body, boolean isPost,
                                boolean isCache, String authorization) {
        execute(type, path, body, isPost, authorization);
    }

    private void execute(final TypeActionConnection type, String path, JSONObject body, boolean isPost,
                         String authorization) {
        // A relative path is joined to the base as plain text, so exactly one of them must carry
        // the slash between.
        final String url = path.startsWith("http://") || path.startsWith("https://") ? path
                : Common.getConfigValue(context, VTCString.CONFIG_API_URL) + path;
        // The logged and reported request text is empty when there is no body.
        final String requestData = body == null ? "" : body.toString();
        Request.Builder request = new Request.Builder().url(url);
        if (isPost) {
            // A POST without a body still sends {}.
            request.post(RequestBody.create(JSON, body == null ? "{}" : requestData));
        }
        if (authorization != null && !authorization.isEmpty()) {
            request.header("Authorization", authorization);
        }
        Common.showLog(type + " " + url + " " + requestData);
        // The call runs off the main thread; results are posted back through mainHandler.
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                // A connection failure reports code "-1"; a null message becomes the text "null".
                mainHandler.post(() -> listener.onPostExecuteError(type, "-1", String.valueOf(e.getMessage()), url, requestData));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The whole body is read here, on the network thread, before anything is posted.
                final String reply = response.body().string();
                Common.showLog(type + " reply " + reply);
                mainHandler.post(() -> {
                    // Parsing runs on the main thread. ParserJson decides what counts as success.
                    if (ParserJson.getStatusSuccess(reply)) {
                        listener.onPostExecuteSuccess(type, ParserJson.getResponse(reply), reply);
                    } else {
                        listener.onPostExecuteError(type, ParserJson.getStatusErrorCode(reply),
                                ParserJson.getStatusMsg(reply), url, requestData);
                    }
                });
            }
        });
    }
}
