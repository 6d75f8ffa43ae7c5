/*
 * post, get and upload turn their input into a URL and an optional body, then hand the work to
 * HandlerHelper.getInstance().execute. exchange sends the request, treats any status but 200 as an
 * IOException, and returns the body as text that Gson maps to cls. answer posts the outcome to
 * mainHandler, so callbacks run on the main thread: onSuccess or onFailure, then onFinish.
 * download takes its own path: it streams the body into getDownloadFile(fileName), reports through
 * DownloadCallback, and deletes the file on an exception.
 */
package com.torbelio.voice.mobile.base.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.util.HandlerHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP requests of the app. JSON answers are mapped to the given class with Gson. Requests run off
 * the main thread and answer on it.
 */
public class DownloadHelper {
    /**
     * One Gson serves every request; Gson instances keep no per-call state and can be shared
     * across threads.
     */
    private static final Gson gson = new Gson();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written around the single part in multipart and repeated in the Content-Type header in
     * upload, so the two must stay the same string.
     */
    private static final String BOUNDARY = "----umic-upload-boundary";

    /**
     * POSTs params as a JSON object.
     */
    public static <T> void post(final Object tag, final String url, final Map<String, Object> params,
                                final Class<T> cls, final HttpCallback<T> callback) {
        // Gson turns a null params map into the text null, which is then sent as the body.
        final byte[] body = gson.toJson(params).getBytes(StandardCharsets.UTF_8);
        request(tag, url, "application/json; charset=utf-8", body, cls, callback);
    }

    /**
     * GETs url with params as its query.
     */
    public static <T> void get(final Object tag, final String url, final Map<String, Object> params,
                               final Class<T> cls, final HttpCallback<T> callback) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // A null body makes exchange keep the default GET.
        request(tag, builder.build().toString(), null, null, cls, callback);
    }

    /**
     * POSTs file as the "file" part of a multipart form.
     */
    public static <T> void upload(final Object tag, final String url, final String file,
                                  final Class<T> cls, final HttpCallback<T> callback) {
        HandlerHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                byte[] body;
                try {
                    // The whole file is read into memory first; a read error is reported through
                    // onFailure without opening a connection.
                    body = multipart(new File(file));
                } catch (IOException e) {
                    answer(tag, null, e.toString(), callback);
                    return;
                }
                try {
                    String text = exchange(url, "multipart/form-data; boundary=" + BOUNDARY, body);
                    answer(tag, gson.fromJson(text, cls), null, callback);
                } catch (Exception e) {
                    answer(tag, null, e.toString(), callback);
                }
            }
        });
    }

    /**
     * Saves url as fileName under the cache folder.
     */
    public static void download(final Object tag, final String url, final String fileName, final DownloadCallback callback) {
        HandlerHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Resolved before the try so the catch can delete a partly written file.
                File target = getDownloadFile(fileName);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int code = connection.getResponseCode();
                    // Only 200 counts as success; any other status reaches onFailed with that code
                    // and the server's message, and nothing is written.
                    if (code != HttpURLConnection.HTTP_OK) {
                        failDownload(tag, code, connection.getResponseMessage(), callback);
                        return;
                    }
                    target.getParentFile().mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(target);
                    copy(in, out);
                    out.close();
                    in.close();
                    // Progress is reported once, as 100, after both streams are closed.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished(tag, 100);
                        }
                    });
                } catch (Exception e) {
                    // Removes a truncated file so it is not taken for a finished one; -1 stands
                    // for a failure with no HTTP status.
                    target.delete();
                    failDownload(tag, -1, e.toString(), callback);
                }
            }
        });
    }

    /**
     * The same name always gives the same File, which is how handleDownloadedApk finds what
     * download saved.
     */
    public static File getDownloadFile(String fileName) {
        return new File(FileConstants.CACHE_DIR, fileName);
    }

    private static void failDownload(final Object tag, final int code, final String error, final DownloadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(tag, code, error);
            }
        });
    }

    /**
     * Shared by post and get; upload repeats the same steps after building its multipart body.
     */
    private static <T> void request(final Object tag, final String url, final String contentType, final byte[] body,
                                    final Class<T> cls, final HttpCallback<T> callback) {
        HandlerHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = exchange(url, contentType, body);
                    answer(tag, gson.fromJson(text, cls), null, callback);
                } catch (Exception e) {
                    answer(tag, null, e.toString(), callback);
                }
            }
        });
    }

    private static String exchange(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 30 s between reads; a timeout throws and ends in onFailure.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        // A body switches the request to POST with the given Content-Type.
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            // request catches this and passes e.toString(), so a 404 reaches onFailure as
            // java.io.IOException: HTTP 404.
            throw new IOException("HTTP " + code);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        copy(in, buffer);
        in.close();
        // Decoded as UTF-8 whatever charset the server names.
        return buffer.toString("UTF-8");
    }

    /**
     * A null error selects onSuccess even when result is null, for example when the body is the
     * JSON text null; onFinish runs after either branch in the same posted task.
     */
    private static <T> void answer(final Object tag, final T result, final String error, final HttpCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(tag, result);
                } else {
                    callback.onFailure(tag, error);
                }
                callback.onFinish(tag);
            }
        });
    }

    private static byte[] multipart(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For a file named a.wav the part header ends in filename="a.wav", the octet-stream type
        // and a blank line, followed by the raw bytes.
        String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        InputStream in = new FileInputStream(file);
        copy(in, out);
        in.close();
        // The closing delimiter adds two dashes after the boundary, which marks the end of the
        // form.
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies 8 KB at a time until read returns -1; it closes neither stream, so callers must.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
