// Stands in for MobLink. Scenes come from the data Uri of an Intent handed to updateNewIntent:
// the "path" query parameter (or else the Uri path) names the scene, the other query parameters
// are its params. The listener picks the activity, which is started with the params as extras.
package com.mob.moblink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

public final class MobLink {
    private static volatile RestoreSceneListener sListener;

    private MobLink() {
    }

    public static void setRestoreSceneListener(RestoreSceneListener listener) {
        sListener = listener;
    }

    public static void updateNewIntent(Intent intent, Activity activity) {
        RestoreSceneListener listener = sListener;
        Uri data = intent == null ? null : intent.getData();
        if (listener == null || data == null || activity == null) return;
        String path = data.getQueryParameter("path");
        if (path == null) {
            path = data.getPath();
            if (path != null && path.startsWith("/")) path = path.substring(1);
        }
        HashMap<String, Object> params = new HashMap<>();
        for (String name : data.getQueryParameterNames()) {
            if (!"path".equals(name)) params.put(name, data.getQueryParameter(name));
        }
        Scene scene = new Scene(path, params);
        Class<? extends Activity> target = listener.willRestoreScene(scene);
        if (target == null) {
            listener.notFoundScene(scene);
            return;
        }
        Intent open = new Intent(activity, target);
        for (String name : params.keySet()) open.putExtra(name, String.valueOf(params.get(name)));
        activity.startActivity(open);
        listener.completeRestore(scene);
    }
}
