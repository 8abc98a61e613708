// Stands in for nsdhelper's NsdListener: the events NsdHelper reports.
package com.daldetro.nsdhelper;

public interface NsdListener {
    void onNsdRegistered(NsdService registeredService);

    void onNsdDiscoveryFinished();

    void onNsdServiceFound(NsdService foundService);

    void onNsdServiceResolved(NsdService resolvedService);

    void onNsdServiceLost(NsdService lostService);

    void onNsdError(String errorMessage, int errorCode, String errorSource);

    void onDiscoveryStarted(String serviceType);

    void onDiscoveryStopped(String serviceType);
}
