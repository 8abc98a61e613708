/*
 * Callback that receives the integer network state whenever it changes.
 */
package com.zh.thinnas.net.network;

public interface INetEvent {
    /**
     * 网络状态发生变化
     */
    void onNetChange(int netState);
}
