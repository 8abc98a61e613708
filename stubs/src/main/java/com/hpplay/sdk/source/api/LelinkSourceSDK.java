// Stands in for the Lelink cast SDK. Casting needs a TV on the network, so this keeps the cast
// state and raises the SDK's events: binding succeeds, a search reports the TVs in tvRegistry()
// (empty unless a test adds some), and connect/play/pause/seek/volume change the state with the
// matching events; while playing, the position advances once a second on the main thread.
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.source.bean.MediaAssetBean;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LelinkSourceSDK {
    private static final int ERROR_NOT_CONNECTED = 210000;
    private static final int ERROR_NO_URL = 210001;
    private static final List<LelinkServiceInfo> TV_REGISTRY = new CopyOnWriteArrayList<>();
    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private final Handler main = new Handler(Looper.getMainLooper());
    private IBindSdkListener bindSdkListener;
    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playListener;
    private Context context;
    private String appId;
    private boolean bound;
    private boolean browsing;
    private LelinkServiceInfo connected;
    private String playingUrl;
    private boolean playing;
    private long durationSec;
    private long positionSec;
    private int volume = 50;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            positionSec++;
            if (durationSec > 0 && positionSec >= durationSec) {
                positionSec = durationSec;
                playing = false;
                if (playListener != null) {
                    playListener.onPositionUpdate(durationSec, positionSec);
                    playListener.onCompletion();
                }
                return;
            }
            if (playListener != null) playListener.onPositionUpdate(durationSec, positionSec);
            main.postDelayed(this, 1000L);
        }
    };

    private LelinkSourceSDK() {
    }

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    /** The TVs a search finds; tests fill it. */
    public static List<LelinkServiceInfo> tvRegistry() {
        return TV_REGISTRY;
    }

    public LelinkSourceSDK setBindSdkListener(IBindSdkListener listener) {
        bindSdkListener = listener;
        return this;
    }

    public LelinkSourceSDK setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
        return this;
    }

    public LelinkSourceSDK setConnectListener(IConnectListener listener) {
        connectListener = listener;
        return this;
    }

    public LelinkSourceSDK setPlayListener(ILelinkPlayerListener listener) {
        playListener = listener;
        return this;
    }

    /**
     * The appSecret is never kept and nothing checks the credentials, whereas the real SDK uses
     * the app id and secret to authenticate when it binds.
     */
    public LelinkSourceSDK setSdkInitInfo(Context context, String appId, String appSecret) {
        this.context = context;
        this.appId = appId;
        return this;
    }

    public void bindSdk() {
        bound = true;
        main.post(() -> {
            if (bindSdkListener != null) bindSdkListener.onBindCallback(true);
        });
    }

    public void unBindSdk() {
        stopBrowse();
        main.removeCallbacks(tick);
        playing = false;
        connected = null;
        bound = false;
    }

    public boolean isBound() {
        return bound;
    }

    public void startBrowse() {
        if (!bound) return;
        browsing = true;
        List<LelinkServiceInfo> found = new ArrayList<>(TV_REGISTRY);
        main.post(() -> {
            if (browsing && browseListener != null) browseListener.onBrowse(IBrowseListener.BROWSE_SUCCESS, found);
        });
    }

    public void stopBrowse() {
        browsing = false;
    }

    public void connect(LelinkServiceInfo info) {
        if (info == null) return;
        boolean known = TV_REGISTRY.contains(info);
        main.post(() -> {
            if (connectListener == null) return;
            if (known) {
                connected = info;
                connectListener.onConnect(info, 1);
            } else {
                connectListener.onDisconnect(info, IConnectListener.CONNECT_ERROR_FAILED, 0);
            }
        });
    }

    public void disConnect(LelinkServiceInfo info) {
        if (info == null || info != connected) return;
        stopPlay();
        connected = null;
        main.post(() -> {
            if (connectListener != null) connectListener.onDisconnect(info, IConnectListener.CONNECT_INFO_DISCONNECT, 0);
        });
    }

    public LelinkServiceInfo getConnectedService() {
        return connected;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void startPlayMedia(LelinkPlayerInfo info) {
        MediaAssetBean asset = info == null ? null : info.getMediaAsset();
        play(info, asset);
    }

    public void playMediaByUrl(LelinkPlayerInfo info, MediaAssetBean asset) {
        play(info, asset);
    }

    private void play(LelinkPlayerInfo info, MediaAssetBean asset) {
        main.post(() -> {
            LelinkServiceInfo target = info != null && info.getLelinkServiceInfo() != null ? info.getLelinkServiceInfo() : connected;
            String url = info != null && info.getUrl() != null ? info.getUrl() : asset != null ? asset.getPlay_url() : null;
            if (target == null || target != connected) {
                if (playListener != null) playListener.onError(ERROR_NOT_CONNECTED, 0);
                return;
            }
            if (url == null || url.isEmpty()) {
                if (playListener != null) playListener.onError(ERROR_NO_URL, 0);
                return;
            }
            main.removeCallbacks(tick);
            if (!url.equals(playingUrl) || !playing && positionSec == 0) {
                playingUrl = url;
                positionSec = 0;
                durationSec = asset != null ? Math.max(0, asset.getDuration()) : 0;
                if (playListener != null) playListener.onLoading();
            }
            playing = true;
            if (playListener != null) playListener.onStart();
            main.postDelayed(tick, 1000L);
        });
    }

    public void pause() {
        main.post(() -> {
            if (!playing) return;
            playing = false;
            main.removeCallbacks(tick);
            if (playListener != null) playListener.onPause();
        });
    }

    public void stopPlay() {
        main.post(() -> {
            if (playingUrl == null) return;
            playing = false;
            main.removeCallbacks(tick);
            playingUrl = null;
            positionSec = 0;
            if (playListener != null) playListener.onStop();
        });
    }

    public void seekTo(int positionSeconds) {
        main.post(() -> {
            if (playingUrl == null) return;
            positionSec = Math.max(0, durationSec > 0 ? Math.min(durationSec, positionSeconds) : positionSeconds);
            if (playListener != null) {
                playListener.onSeekComplete((int) positionSec);
                playListener.onPositionUpdate(durationSec, positionSec);
            }
        });
    }

    public void addVolume() {
        changeVolume(10);
    }

    public void subVolume() {
        changeVolume(-10);
    }

    private void changeVolume(int delta) {
        main.post(() -> {
            if (connected == null) return;
            volume = Math.max(0, Math.min(100, volume + delta));
            if (playListener != null) playListener.onVolumeChanged(volume / 100f);
        });
    }

    public int getVolume() {
        return volume;
    }
}
