// Stands in for the Qiniu SDK's Recorder: where resumable upload progress is kept by key.
package com.qiniu.android.storage;

public interface Recorder {
    void set(String key, byte[] data);

    byte[] get(String key);

    void del(String key);

    String getFileName();
}
