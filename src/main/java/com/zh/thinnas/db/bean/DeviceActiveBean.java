/*
 * Bundles two flags, isNoPop and isAdmin, with a DeviceDiskInfo and a message string for one
 * device activation result. Since it has only the all-fields constructor, every instance is
 * created with all four values supplied, and setters allow later changes.
 */
package com.zh.thinnas.db.bean;

import com.zh.thinnas.model.DeviceDiskInfo;

public class DeviceActiveBean {
    /**
     * This is the only constructor, so there is no empty instance, though the disk info and
     * message may still be passed as null.
     */
    public DeviceActiveBean(boolean isNoPop, boolean isAdmin, DeviceDiskInfo deviceDiskInfo, String msg) {
        this.isNoPop = isNoPop;
        this.isAdmin = isAdmin;
        this.deviceDiskInfo = deviceDiskInfo;
        this.msg = msg;
    }
    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    private String msg;

    public boolean isNoPop() {
        return this.isNoPop;
    }

    public void setNoPop(boolean noPop) {
        isNoPop = noPop;
    }

    public boolean isAdmin() {
        return this.isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    private boolean isNoPop;
    private boolean isAdmin;

    public DeviceDiskInfo getDeviceDiskInfo() {
        return this.deviceDiskInfo;
    }

    public void setDeviceDiskInfo(DeviceDiskInfo deviceDiskInfo) {
        this.deviceDiskInfo = deviceDiskInfo;
    }

    private DeviceDiskInfo deviceDiskInfo;
}
