// Stands in for the Lelink cast SDK's IBindSdkListener: result of binding the SDK.
package com.hpplay.sdk.source.api;

public interface IBindSdkListener {
    void onBindCallback(boolean success);
}
