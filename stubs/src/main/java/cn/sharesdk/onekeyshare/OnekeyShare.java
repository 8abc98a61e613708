// Stands in for ShareSDK's OnekeyShare. Sharing goes to a host app this build has not, so show()
// records the share (see lastShare()) and reports it complete to the callback, on the main thread.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
    private static volatile OnekeyShare sLastShare;

    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private Bitmap imageData;
    private String platform;
    private boolean silent;
    private boolean disappearShareToast;
    private boolean disableSSO;
    private PlatformActionListener callback;

    /** The share shown last, or null. */
    public static OnekeyShare lastShare() {
        return sLastShare;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public Bitmap getImageData() {
        return imageData;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setDisappearShareToast(boolean disappear) {
        this.disappearShareToast = disappear;
    }

    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /**
     * The context is ignored, and the silent, disappearShareToast and disableSSO settings are
     * stored but never read here, while ShareSDK uses them to skip its edit page, hide its share
     * toast and avoid SSO login.
     */
    public void show(Context context) {
        sLastShare = this;
        PlatformActionListener cb = callback;
        if (cb == null) return;
        Platform target = platformFor(platform);
        new Handler(Looper.getMainLooper()).post(() -> cb.onComplete(target, Platform.ACTION_SHARE, new HashMap<>()));
    }

    private static Platform platformFor(String name) {
        if (WechatMoments.NAME.equals(name)) return new WechatMoments();
        if (WechatFavorite.NAME.equals(name)) return new WechatFavorite();
        // A null platform is reported here as a Wechat share, while ShareSDK with no platform set
        // lets the user pick one from its grid.
        if (name == null || Wechat.NAME.equals(name)) return new Wechat();
        return new Platform(name);
    }
}
