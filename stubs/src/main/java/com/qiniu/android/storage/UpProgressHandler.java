// Stands in for the Qiniu SDK's UpProgressHandler: upload progress from 0 to 1 (1 only on success).
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
