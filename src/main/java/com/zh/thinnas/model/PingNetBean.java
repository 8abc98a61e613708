/*
 * Carries one ping target URL, how many times to ping it, and the outcome as a boolean, a numeric
 * code and a message.
 */
package com.zh.thinnas.model;

public class PingNetBean {
    private String url;
    /**
     * Defaults to 1; only the (url, int) constructor or setPingCount changes it.
     */
    private int pingCount = 1;
    private boolean isResult;
    private int resultCode;
    private String message;

    public PingNetBean(String url) {
        this.url = url;
    }

    public PingNetBean(String url, int pingCount) {
        this.url = url;
        this.pingCount = pingCount;
    }

    /**
     * Leaves pingCount at 1 and sets the result flag up front.
     */
    public PingNetBean(String url, boolean isResult) {
        this.url = url;
        this.isResult = isResult;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPingCount() {
        return pingCount;
    }

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    public boolean getIsResult() {
        return isResult;
    }

    public void setIsResult(boolean result) {
        isResult = result;
    }
    /**
     * Same effect as setIsResult: both write isResult.
     */
    public void setResult(boolean result) {
        isResult = result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
