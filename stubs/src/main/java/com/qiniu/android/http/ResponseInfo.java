// Stands in for the Qiniu SDK's ResponseInfo: the outcome of one upload request.
package com.qiniu.android.http;

import org.json.JSONObject;

public final class ResponseInfo {
    public static final int Cancelled = -2;
    public static final int NetworkError = -1;
    public static final int InvalidArgument = -4;

    public final int statusCode;
    public final String reqId;
    public final String error;
    public final JSONObject response;

    public ResponseInfo(int statusCode, String reqId, String error, JSONObject response) {
        this.statusCode = statusCode;
        this.reqId = reqId;
        this.error = error;
        this.response = response;
    }

    /**
     * Unlike the Qiniu SDK, OK here needs neither a request id nor a body.
     */
    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", reqId:" + reqId + ", error:" + error + "}";
    }
}
