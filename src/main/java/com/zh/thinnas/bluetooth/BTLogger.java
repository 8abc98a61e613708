/*
 * Shared logger whose messages pass only while BTManager.isDebugMode is true, checked on every log
 * call.
 */
package com.zh.thinnas.bluetooth;

import cn.wandersnail.commons.util.AbstractLogger;

class BTLogger extends AbstractLogger {
    final static BTLogger instance = new BTLogger();

    @Override
    protected boolean accept(int logType, String tag, String msg) {
        return BTManager.isDebugMode;
    }
}
