/*
 * Wraps a single DeviceLoginBean in an item field; the no-argument constructor leaves item null
 * until setItem is called.
 */
package com.zh.thinnas.db.bean;

import com.zh.thinnas.model.DeviceLoginBean;

public class DeviceLoginBeanContain {

    private DeviceLoginBean item;

    public DeviceLoginBeanContain() {
    }

    public DeviceLoginBeanContain(DeviceLoginBean item) {
        this.item = item;
    }

    public DeviceLoginBean getItem() {
        return item;
    }

    public void setItem(DeviceLoginBean item) {
        this.item = item;
    }
}
