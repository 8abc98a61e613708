// Stands in for MobLink's Scene: a page to restore, named by path, with its parameters.
package com.mob.moblink;

import java.util.HashMap;

public class Scene {
    private final String path;
    private final HashMap<String, Object> params;

    public Scene(String path, HashMap<String, Object> params) {
        this.path = path;
        this.params = params != null ? params : new HashMap<>();
    }

    public String getPath() {
        return path;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "Scene{path=" + path + ", params=" + params + "}";
    }
}
