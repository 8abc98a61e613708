// Stands in for ZXingLite's OnCaptureCallback: receives a decoded code.
package com.king.zxing;

public interface OnCaptureCallback {
    /** @return true when the caller handles the result itself (else the screen returns it). */
    boolean onResultCallback(String result);
}
