package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the push SDK's agent (a host that can't be had here): register() keeps a device token for this
 * install, so the app can tell that push was started after consent.
 */
public final class PushAgent {
    private static PushAgent instance;
    private String deviceToken;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void register() {
        if (deviceToken == null) deviceToken = java.util.UUID.randomUUID().toString();
    }

    public String getRegistrationId() {
        return deviceToken;
    }
}
