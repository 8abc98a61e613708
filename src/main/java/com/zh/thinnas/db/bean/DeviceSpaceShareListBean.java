/*
 * Groups a list of shared DeviceSpaceBean entries with total, available and used space figures and
 * a Meta object. The space figures are kept as strings exactly as given, so no arithmetic or unit
 * conversion happens here, and nothing links them to the listed items.
 */
package com.zh.thinnas.db.bean;

import com.zh.thinnas.model.DeviceSpaceBean;
import com.zh.thinnas.net.Meta;

import java.util.List;

public class DeviceSpaceShareListBean {
    public DeviceSpaceShareListBean() {

    }

    /**
     * Sets all five fields at once; the no-argument constructor leaves them null so setters can
     * fill them.
     */
    public DeviceSpaceShareListBean(List<DeviceSpaceBean> item, String total_space, String available_space, String used_space, Meta meta) {
        this.item = item;
        this.total_space = total_space;
        this.available_space = available_space;
        this.used_space = used_space;
        this.meta = meta;
    }

    private List<DeviceSpaceBean> item;
    /**
     * Kept as a string rather than a number, so any comparison or sum with the other space figures
     * needs parsing by the caller.
     */
    private String total_space;
    private String available_space;
    private String used_space;
    private Meta meta;

    public List<DeviceSpaceBean> getItem() {
        return item;
    }

    public void setItem(List<DeviceSpaceBean> item) {
        this.item = item;
    }

    public String getTotal_space() {
        return total_space;
    }

    public void setTotal_space(String total_space) {
        this.total_space = total_space;
    }

    public String getAvailable_space() {
        return available_space;
    }

    public void setAvailable_space(String available_space) {
        this.available_space = available_space;
    }

    public String getUsed_space() {
        return used_space;
    }

    public void setUsed_space(String used_space) {
        this.used_space = used_space;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}
