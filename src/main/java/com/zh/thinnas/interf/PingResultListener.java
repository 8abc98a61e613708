/*
 * Single-method callback through which a finished PingNetEntity is handed to a listener.
 */
package com.zh.thinnas.interf;

import com.zh.thinnas.model.PingNetEntity;

public interface PingResultListener {
    void pingResult(PingNetEntity bean);
}
