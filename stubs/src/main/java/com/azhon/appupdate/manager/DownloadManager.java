// Stands in for AppUpdate's DownloadManager: downloads the APK with OkHttp into the app's external
// cache folder (the internal cache when there is none), reports progress on the main thread and
// checks the MD5 when one is given. An existing file with that MD5 is reused without downloading.
package com.azhon.appupdate.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.utils.ApkUtil;
import com.azhon.appupdate.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {
    private static final String TAG = "AppUpdate.DownloadManager";
    private static DownloadManager instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private String apkUrl = "";
    private String apkName = "";
    private String apkMD5 = "";
    private String apkSize = "";
    private String apkVersionName = "";
    private String apkDescription = "";
    private int smallIcon = -1;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private volatile boolean downloading;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) instance = new DownloadManager(context);
        return instance;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkMD5(String apkMD5) {
        this.apkMD5 = apkMD5;
        return this;
    }

    public DownloadManager setApkSize(String apkSize) {
        this.apkSize = apkSize;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration != null ? configuration : new UpdateConfiguration();
        return this;
    }

    /**
     * Unlike AppUpdate, this stub shows no dialog or notification, starts at once, and never reads
     * smallIcon, apkSize, apkVersionName or apkDescription; no listener's cancel() is ever called.
     */
    public void download() {
        if (apkUrl == null || apkUrl.isEmpty() || apkName == null || apkName.isEmpty()) {
            log("apkUrl and apkName must be set");
            return;
        }
        if (downloading) {
            log("already downloading");
            return;
        }
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File apk = new File(dir, apkName);
        if (hasMd5() && apk.isFile() && FileUtil.getFileMD5(apk).equalsIgnoreCase(apkMD5)) {
            log("the apk is already downloaded");
            main.post(() -> done(apk));
            return;
        }
        downloading = true;
        Request request = new Request.Builder().url(apkUrl).build();
        Call c = client.newCall(request);
        main.post(() -> {
            for (OnDownloadListener l : configuration.getOnDownloadListener()) l.start();
        });
        // The download runs on a plain thread rather than in AppUpdate's download service, so
        // nothing keeps the process alive with a foreground notification while it runs.
        new Thread(() -> run(c, dir, apk), "AppUpdateDownload").start();
    }

    private void run(Call c, File dir, File apk) {
        File part = new File(dir, apkName + ".part");
        try {
            if (!dir.exists() && !dir.mkdirs()) throw new IOException("mkdir failed: " + dir);
            try (Response response = c.execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                ResponseBody body = response.body();
                if (body == null) throw new IOException("empty body");
                long total = body.contentLength();
                int max = total > 0 ? (int) total : -1;
                long read = 0;
                int lastProgress = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        read += n;
                        int progress = (int) read;
                        if (max > 0 && progress * 100L / max != lastProgress) {
                            lastProgress = (int) (progress * 100L / max);
                            main.post(() -> {
                                for (OnDownloadListener l : configuration.getOnDownloadListener()) l.downloading(max, progress);
                            });
                        }
                    }
                }
            }
            if (hasMd5()) {
                String md5 = FileUtil.getFileMD5(part);
                if (!md5.equalsIgnoreCase(apkMD5)) {
                    //noinspection ResultOfMethodCallIgnored
                    part.delete();
                    throw new IOException("MD5 mismatch: expected " + apkMD5 + ", got " + md5);
                }
            }
            if (apk.exists() && !apk.delete()) throw new IOException("can't replace " + apk);
            if (!part.renameTo(apk)) throw new IOException("can't rename " + part);
            downloading = false;
            main.post(() -> done(apk));
        } catch (IOException e) {
            downloading = false;
            //noinspection ResultOfMethodCallIgnored
            part.delete();
            log("failed: " + e);
            main.post(() -> {
                for (OnDownloadListener l : configuration.getOnDownloadListener()) l.error(e);
            });
        }
    }

    private void done(File apk) {
        for (OnDownloadListener l : configuration.getOnDownloadListener()) l.done(apk);
        if (configuration.isJumpInstallPage()) {
            ApkUtil.installApk(context, context.getPackageName() + ".fileProvider", apk);
        }
    }

    private boolean hasMd5() {
        return apkMD5 != null && !apkMD5.isEmpty();
    }

    private void log(String msg) {
        if (configuration.isEnableLog()) Log.d(TAG, msg);
    }
}
