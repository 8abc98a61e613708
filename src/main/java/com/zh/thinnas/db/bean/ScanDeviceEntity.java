/*
 * Wraps one DeviceBeanQrcodeInfo in the field item. The no-argument constructor leaves it null;
 * the other constructor stores the reference it is given.
 */
package com.zh.thinnas.db.bean;

import com.zh.thinnas.model.DeviceBeanQrcodeInfo;

public class ScanDeviceEntity {
    public ScanDeviceEntity() {
    }

    public ScanDeviceEntity(DeviceBeanQrcodeInfo item) {
        this.item = item;
    }

    private DeviceBeanQrcodeInfo item;

    public DeviceBeanQrcodeInfo getItem() {
        return item;
    }

    public void setItem(DeviceBeanQrcodeInfo item) {
        this.item = item;
    }
}
