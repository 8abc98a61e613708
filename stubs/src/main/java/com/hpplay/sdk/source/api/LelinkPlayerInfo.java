// Stands in for the Lelink cast SDK's LelinkPlayerInfo: a play request.
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.bean.MediaAssetBean;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class LelinkPlayerInfo {
    public static final int TYPE_AUDIO = 101;
    public static final int TYPE_VIDEO = 102;
    public static final int TYPE_IMAGE = 103;

    private String url;
    private int type;
    private MediaAssetBean mediaAsset;
    private LelinkServiceInfo lelinkServiceInfo;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MediaAssetBean getMediaAsset() {
        return mediaAsset;
    }

    public void setMediaAsset(MediaAssetBean mediaAsset) {
        this.mediaAsset = mediaAsset;
    }

    public LelinkServiceInfo getLelinkServiceInfo() {
        return lelinkServiceInfo;
    }

    public void setLelinkServiceInfo(LelinkServiceInfo lelinkServiceInfo) {
        this.lelinkServiceInfo = lelinkServiceInfo;
    }
}
