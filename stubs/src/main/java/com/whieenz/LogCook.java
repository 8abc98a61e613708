// Stands in for LogCook: writes a log line to logcat and, once a folder is set, appends it to
// that day's file there (one folder per day, one file per hour).
package com.whieenz;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogCook {
    private static final String TAG = "LogCook";
    private static volatile String sLogDir;

    private LogCook() {
    }

    /** Sets the folder log files go to (null: logcat only). */
    public static void init(String logDir) {
        sLogDir = logDir;
    }

    public static void log(String message) {
        Log.d(TAG, message == null ? "null" : message);
        String dir = sLogDir;
        if (dir == null) return;
        Date now = new Date();
        File dayDir = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
        if (!dayDir.isDirectory() && !dayDir.mkdirs()) return;
        File file = new File(dayDir, new SimpleDateFormat("HH", Locale.US).format(now) + ".log");
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        synchronized (LogCook.class) {
            try (Writer w = new FileWriter(file, true)) {
                w.write(time + " " + message + "\n");
            } catch (IOException ignored) {
                // logging must never break the caller
            }
        }
    }
}
