// Stands in for the Qiniu SDK's UploadManager. The cloud store is a host this build cannot
// reach, so a put is one multipart form POST (fields token, key, file and the options' params)
// made with OkHttp to Configuration.uploadUrl(), or else to the address the upload token holds
// (the stand-in server's tokens are its upload address for the space and key). Progress and
// cancellation are checked while the file is sent; handlers run on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Unlike the Qiniu SDK, which uploads large files in resumable blocks and saves their progress in
 * the Recorder, every file here goes in one form POST; the recorder is never read or written, only
 * cleared after a success.
 */
public final class UploadManager {
    private static final String CANCELLED = "cancelled by user";

    private final Configuration config;
    private final OkHttpClient client;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        this.config = config;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    public void put(File file, String key, String token, UpCompletionHandler complete, UploadOptions options) {
        final UploadOptions opts = options != null ? options : UploadOptions.defaultOptions();
        String url = config.uploadUrl();
        // as the SDK finds its upload host from the token, the address comes from the token unless the setting names one
        if ((url == null || url.isEmpty()) && token != null && token.startsWith("http")) url = token;
        // An empty file is sent like any other, where the Qiniu SDK ends with a zero-size error
        // before uploading.
        if (file == null || !file.isFile()) {
            finish(complete, key, new ResponseInfo(ResponseInfo.InvalidArgument, null, "file not found", null));
            return;
        }
        if (token == null || token.isEmpty()) {
            finish(complete, key, new ResponseInfo(ResponseInfo.InvalidArgument, null, "no token", null));
            return;
        }
        if (url == null || url.isEmpty()) {
            finish(complete, key, new ResponseInfo(ResponseInfo.InvalidArgument, null,
                    "no upload url (" + Configuration.UPLOAD_URL_PROPERTY + ")", null));
            return;
        }
        if (opts.cancellationSignal.isCancelled()) {
            finish(complete, key, new ResponseInfo(ResponseInfo.Cancelled, null, CANCELLED, null));
            return;
        }

        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token);
        if (key != null) form.addFormDataPart("key", key);
        for (Map.Entry<String, String> e : opts.params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) form.addFormDataPart(e.getKey(), e.getValue());
        }
        form.addFormDataPart("file", file.getName(), new FileBody(file, MediaType.parse(opts.mimeType), key, opts));
        Request request = new Request.Builder().url(url).post(form.build()).build();

        Call call = client.newCall(request);
        Thread worker = new Thread(() -> {
            ResponseInfo info;
            JSONObject json = null;
            try (Response response = call.execute()) {
                String body = response.body() != null ? response.body().string() : "";
                try {
                    json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                } catch (JSONException e) {
                    json = null;
                }
                String error = null;
                if (response.code() != 200) {
                    error = json != null && json.has("error") ? json.optString("error") : "HTTP " + response.code();
                } else if (json == null) {
                    error = "unexpected response: " + body;
                }
                info = new ResponseInfo(response.code(), response.header("X-Reqid"), error, json);
            } catch (IOException e) {
                info = opts.cancellationSignal.isCancelled()
                        ? new ResponseInfo(ResponseInfo.Cancelled, null, CANCELLED, null)
                        : new ResponseInfo(ResponseInfo.NetworkError, null, e.toString(), null);
            }
            if (info.isOK() && config.recorder != null) {
                config.recorder.del(config.keyGen.gen(key, file));
            }
            final ResponseInfo done = info;
            final JSONObject result = json;
            main.post(() -> {
                if (done.isOK()) opts.progressHandler.progress(key, 1.0);
                if (complete != null) complete.complete(key, done, result);
            });
        }, "UploadManager");
        worker.start();
    }

    private void finish(UpCompletionHandler complete, String key, ResponseInfo info) {
        main.post(() -> {
            if (complete != null) complete.complete(key, info, null);
        });
    }

    /** The file part: streams the file, reporting progress and stopping when cancelled. */
    private final class FileBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final String key;
        private final UploadOptions opts;

        FileBody(File file, MediaType type, String key, UploadOptions opts) {
            this.file = file;
            this.type = type;
            this.key = key;
            this.opts = opts;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long sent = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (opts.cancellationSignal.isCancelled()) {
                        throw new IOException(CANCELLED);
                    }
                    sink.write(buffer, 0, n);
                    sent += n;
                    // 1.0 is only reported once the server has accepted the file
                    final double percent = total == 0 ? 0.95 : Math.min(0.95, (double) sent / total);
                    main.post(() -> opts.progressHandler.progress(key, percent));
                }
            }
        }
    }
}
