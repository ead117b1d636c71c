package com.lanbelix.tpush.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanbelix.tpush.ResponseTPush;
import com.lanbelix.tpush.TPushDB;
import com.lanbelix.tpush.TPushLog;
import com.lanbelix.tpush.common.Constants;
import com.lanbelix.tpush.request.CommandRequest;

import org.json.JSONObject;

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
import java.util.concurrent.ThreadFactory;

/**
 * Sends a request to the push server: POST Constants.URL_SERVER + getMethod() (host TPushConfig.SERVER),
 * the params as a urlencoded form. The answer {"code":0} is success, another code a refusal. A request
 * that could not be sent (I/O error or HTTP status other than 200) is queued in TPushDB, which
 * loadPendingRequest replays.
 */
public class TPushHttp {

    private static final int TIMEOUT = 15000;

    /**
     * One background thread, so the requests reach the server in the order they were made.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "TPushHttp");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Told of the answer on the main thread (its callers touch views); may be null.
     */
    public ResponseTPush r;

    public TPushHttp() {
    }

    public static void asynchttp(final Context context, final parameters request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new TPushHttp().send(request, context);
            }
        });
    }

    /**
     * Sends in the caller's thread, so it must not be the main thread.
     */
    public void send(parameters request, Context context) {
        boolean success = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Constants.URL_SERVER + request.getMethod()).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form(request.getParams(context)).getBytes("UTF-8"));
                out.close();

                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + status);
                String body = read(connection.getInputStream());
                TPushLog.i("TPushHttp " + request.getMethod() + " : " + body);
                try {
                    success = new JSONObject(body).optInt("code", -1) == 0;
                } catch (Exception e) {
                    TPushLog.e("TPushHttp " + request.getMethod() + " : bad answer", e);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Not sent: queued for TPushDB.loadPendingRequest, which knows commands as "command".
            TPushLog.e("TPushHttp " + request.getMethod() + " : not sent, queued", e);
            TPushDB.with(context).insert(request instanceof CommandRequest ? "command" : request.getMethod(), request.toString());
        }
        answer(success);
    }

    private void answer(final boolean success) {
        final ResponseTPush response = r;
        if (response == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success)
                    response.onSuccess();
                else
                    response.onError();
            }
        });
    }

    private static String form(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue().toString(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1)
            out.write(buffer, 0, len);
        in.close();
        return out.toString("UTF-8");
    }
}
