/*
 * Plain holder for the parsed QR content. Each field keeps its JSON key's underscore name, and
 * type, "device" or "space", tells which kind of code was read and so which id matters.
 */
package com.zh.thinnas.db.bean;

/**
 * Content of a device or space QR code: {"device_id", "space_id", "type": "device"|"space"}.
 */
public class DeviceQrcodeInfo {
    private String device_id;
    private String space_id;
    private String type;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getSpace_id() {
        return space_id;
    }

    public void setSpace_id(String space_id) {
        this.space_id = space_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
