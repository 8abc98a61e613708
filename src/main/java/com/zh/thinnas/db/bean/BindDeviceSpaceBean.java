/*
 * Mutable record of a device id, a space id and whether binding them succeeded, with an empty
 * constructor for filling by setters and a full constructor.
 */
package com.zh.thinnas.db.bean;

public class BindDeviceSpaceBean {
    private String device_id;
    //空间id
    private String spaceId;
    //是否绑定成功
    private boolean bindSuccess;

    /**
     * Until the setters run, both ids are null and bindSuccess is false.
     */
    public BindDeviceSpaceBean() {
    }

    /**
     * Stores the three values as given, with no null or empty checks.
     */
    public BindDeviceSpaceBean(String device_id, String spaceId, boolean bindSuccess) {
        this.device_id = device_id;
        this.spaceId = spaceId;
        this.bindSuccess = bindSuccess;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public boolean isBindSuccess() {
        return bindSuccess;
    }

    public void setBindSuccess(boolean bindSuccess) {
        this.bindSuccess = bindSuccess;
    }
}
