/*
 * Groups a list of DeviceSpaceBean with a Meta object and, optionally, the space device currently
 * in use. Callers pick a constructor by whether they know the current device; the two-argument
 * form and the empty one leave currentSpaceDevice null until setCurrentSpaceDevice is called.
 */
package com.zh.thinnas.db.bean;

import com.zh.thinnas.model.DeviceSpaceBean;
import com.zh.thinnas.net.Meta;

import java.util.List;

public class DeviceSpaceListBean {
    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public DeviceSpaceListBean() {

    }

    public DeviceSpaceListBean(List<DeviceSpaceBean> item, Meta meta) {
        this.item = item;
        this.meta = meta;
    }

    /**
     * Used when the current device is known; nothing here checks that it appears in item.
     */
    public DeviceSpaceListBean(List<DeviceSpaceBean> item, Meta meta, DeviceSpaceBean currentSpaceDevice) {
        this.item = item;
        this.meta = meta;
        this.currentSpaceDevice = currentSpaceDevice;
    }

    private Meta meta;
    private List<DeviceSpaceBean> item;

    public List<DeviceSpaceBean> getItem() {
        return item;
    }

    public void setItem(List<DeviceSpaceBean> item) {
        this.item = item;
    }

    public DeviceSpaceBean getCurrentSpaceDevice() {
        return currentSpaceDevice;
    }

    public void setCurrentSpaceDevice(DeviceSpaceBean currentSpaceDevice) {
        this.currentSpaceDevice = currentSpaceDevice;
    }

    private DeviceSpaceBean currentSpaceDevice;
}
