// Stands in for the Qiniu SDK's Configuration: upload settings. The upload address may be set
// with the system property "thinnas.qiniuUploadUrl"; unset, UploadManager takes it from the token.
package com.qiniu.android.storage;

public final class Configuration {
    public static final String UPLOAD_URL_PROPERTY = "thinnas.qiniuUploadUrl";

    public final Recorder recorder;
    public final KeyGenerator keyGen;
    public final boolean useConcurrentResumeUpload;
    public final int connectTimeout;
    public final int responseTimeout;

    private Configuration(Builder builder) {
        recorder = builder.recorder;
        keyGen = builder.keyGen != null ? builder.keyGen : (key, file) -> key + "_._" + file.getAbsolutePath();
        useConcurrentResumeUpload = builder.useConcurrentResumeUpload;
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
    }

    /** Where uploads are sent, read when an upload starts. */
    public String uploadUrl() {
        return System.getProperty(UPLOAD_URL_PROPERTY);
    }

    public static class Builder {
        private Recorder recorder;
        private KeyGenerator keyGen;
        private boolean useConcurrentResumeUpload;
        private int connectTimeout = 10;
        private int responseTimeout = 60;

        public Builder useConcurrentResumeUpload(boolean use) {
            useConcurrentResumeUpload = use;
            return this;
        }

        public Builder recorder(Recorder recorder, KeyGenerator keyGen) {
            this.recorder = recorder;
            this.keyGen = keyGen;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
