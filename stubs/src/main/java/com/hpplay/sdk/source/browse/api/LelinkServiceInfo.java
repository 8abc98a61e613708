// Stands in for the Lelink cast SDK's LelinkServiceInfo: one TV on the network.
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
    private String name;
    private String ip;
    private String types;

    public LelinkServiceInfo() {
    }

    public LelinkServiceInfo(String name, String ip, String types) {
        this.name = name;
        this.ip = ip;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    @Override
    public String toString() {
        return "LelinkServiceInfo{name=" + name + ", ip=" + ip + ", types=" + types + "}";
    }
}
