// Stands in for wandersnail commons' AbstractLogger: a logger to android.util.Log that a
// subclass can filter with accept().
package cn.wandersnail.commons.util;

import android.util.Log;

public abstract class AbstractLogger {
    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;

    /** Whether this message is written. */
    protected abstract boolean accept(int logType, String tag, String msg);

    public void v(String tag, String msg) {
        print(VERBOSE, tag, msg);
    }

    public void d(String tag, String msg) {
        print(DEBUG, tag, msg);
    }

    public void i(String tag, String msg) {
        print(INFO, tag, msg);
    }

    public void w(String tag, String msg) {
        print(WARN, tag, msg);
    }

    public void e(String tag, String msg) {
        print(ERROR, tag, msg);
    }

    private void print(int type, String tag, String msg) {
        if (accept(type, tag, msg)) Log.println(type, tag, msg == null ? "null" : msg);
    }
}
