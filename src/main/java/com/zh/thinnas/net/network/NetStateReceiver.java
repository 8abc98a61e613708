/*
 * Listens for connectivity broadcasts and reads the current network state through NetUtils. It
 * reports the state only when it is mobile, wifi or none and differs from the last reported type.
 * Each report goes both to the optional INetEvent set through setINetEvent and to the default
 * EventBus as a NetWorkEventBusBean. The last type and per-type timestamps are static, so all
 * receiver instances share them.
 */
package com.zh.thinnas.net.network;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zh.thinnas.model.NetWorkEventBusBean;
import com.zh.thinnas.utils.LoggerUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class NetStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetStateReceiver";

    /**
     * Last reported state, shared by every instance; a state equal to it is never reported again
     * until a different handled state has been reported.
     */
    private static int LAST_TYPE = -3;
    private static long MOBILE_TIME = 0L;
    private static long WIFI_TIME = 0L;
    private static long NONE_TIME = 0L;
    private INetEvent mINetEvent;

    public NetStateReceiver() {
    }

    public void setINetEvent(INetEvent iNetEvent) {
        mINetEvent = iNetEvent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LoggerUtils.INSTANCE.d("NetStateReceiver onReceive: " + intent.getAction());
        if (Objects.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            long now = getTime();
            // Drops a broadcast whose getTime value equals the time stored for the last mobile,
            // wifi or none report, which filters repeated broadcasts arriving within the same
            // second as a recorded change.
            if (now == MOBILE_TIME || now == WIFI_TIME || now == NONE_TIME) {
                return;
            }
            // Any other state, or a state equal to LAST_TYPE, falls through the branches with no
            // report and no timestamp update.
            int netWorkState = NetUtils.getNetWorkState(context);
            // 接口回调传过去状态的类型
            if (netWorkState == NetUtils.NETWORK_MOBILE && LAST_TYPE != netWorkState) {
                MOBILE_TIME = now;
                LAST_TYPE = netWorkState;
                if (mINetEvent != null) {
                    mINetEvent.onNetChange(NetUtils.getNetWorkState(context));
                }
                EventBus.getDefault().post(new NetWorkEventBusBean(NetUtils.getNetWorkState(context)));
            } else if (netWorkState == NetUtils.NETWORK_WIFI && LAST_TYPE != netWorkState) {
                WIFI_TIME = now;
                LAST_TYPE = netWorkState;
                if (mINetEvent != null) {
                    mINetEvent.onNetChange(NetUtils.getNetWorkState(context));
                }
                EventBus.getDefault().post(new NetWorkEventBusBean(NetUtils.getNetWorkState(context)));
            } else if (netWorkState == NetUtils.NETWORK_NONE && LAST_TYPE != netWorkState) {
                NONE_TIME = now;
                LAST_TYPE = netWorkState;
                if (mINetEvent != null) {
                    mINetEvent.onNetChange(NetUtils.getNetWorkState(context));
                }
                EventBus.getDefault().post(new NetWorkEventBusBean(NetUtils.getNetWorkState(context)));
            }
        }
    }

    /**
     * Formats the current time as digits in yyyyMMddhhmmss form and parses them as a long, so two
     * calls return equal values only within the same second.
     */
    public long getTime() {
        @SuppressLint("SimpleDateFormat") String res = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        return Long.valueOf(res);
    }
}
