// Stands in for the Qiniu SDK's KeyGenerator: the Recorder key for an upload of a file.
package com.qiniu.android.storage;

import java.io.File;

public interface KeyGenerator {
    String gen(String key, File file);
}
