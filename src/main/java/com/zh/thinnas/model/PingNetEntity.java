/*
 * A mutable record of one ping: the address, whether the ping succeeded, and a message. The
 * no-argument constructor leaves result false and both strings null until the setters run.
 */
package com.zh.thinnas.model;

/**
 * Outcome of pinging one address, handed to a PingResultListener.
 */
public class PingNetEntity {
    private String url;
    private boolean result;
    private String message;

    public PingNetEntity() {
    }

    public PingNetEntity(String url, boolean result, String message) {
        this.url = url;
        this.result = result;
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
