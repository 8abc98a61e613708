// Stands in for MobSDK's OperationCallback: result of an SDK call.
package com.mob.tools.utils;

public abstract class OperationCallback<T> {
    public void onComplete(T data) {
    }

    public void onFailure(Throwable t) {
    }
}
