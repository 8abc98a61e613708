// Stands in for the Qiniu SDK's UpCancellationSignal: polled while uploading; true stops it.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
