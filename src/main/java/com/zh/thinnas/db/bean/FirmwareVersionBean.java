/*
 * Holds a local and a cloud version string through plain getters and setters; nothing here
 * compares or parses them, so callers decide how versions relate.
 */
package com.zh.thinnas.db.bean;

public class FirmwareVersionBean {
    private String local_version;
    private String cloud_version;

    public String getLocal_version() {
        return local_version;
    }

    public void setLocal_version(String local_version) {
        this.local_version = local_version;
    }

    public String getCloud_version() {
        return cloud_version;
    }

    public void setCloud_version(String cloud_version) {
        this.cloud_version = cloud_version;
    }

}
