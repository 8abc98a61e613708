// Stands in for MobSDK: keeps the user's privacy-policy answer.
package com.mob;

import com.mob.tools.utils.OperationCallback;

public final class MobSDK {
    private static volatile Boolean sPolicyGranted;

    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        sPolicyGranted = granted;
        if (callback != null) callback.onComplete(null);
    }

    /** The last answer given, or null before any. */
    public static Boolean isPolicyGranted() {
        return sPolicyGranted;
    }
}
