// Stands in for ZXingLite's FrontLightMode: when the torch (and its button) is used.
package com.king.zxing.camera;

public enum FrontLightMode {
    /** Always on. */
    ON,
    /** Shown when the ambient light is too dark. */
    AUTO,
    /** Always off. */
    OFF
}
