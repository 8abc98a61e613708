/*
 * Wraps a list of DeviceRaidBean in the field data; the no-argument constructor leaves it null.
 */
package com.zh.thinnas.db.bean;

import java.util.List;

public class RaidInfoBusBean {
    private List<DeviceRaidBean> data;

    public RaidInfoBusBean() {
    }

    public RaidInfoBusBean(List<DeviceRaidBean> data) {
        this.data = data;
    }

    public List<DeviceRaidBean> getData() {
        return data;
    }

    public void setData(List<DeviceRaidBean> data) {
        this.data = data;
    }
}
