// Stands in for the Lelink cast SDK's IBrowseListener: TVs found by a search.
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {
    int BROWSE_SUCCESS = 1;
    int BROWSE_STOP = 2;
    int BROWSE_TIMEOUT = 3;
    int BROWSE_ERROR_AUTH = -1;

    void onBrowse(int resultCode, List<? extends LelinkServiceInfo> list);
}
