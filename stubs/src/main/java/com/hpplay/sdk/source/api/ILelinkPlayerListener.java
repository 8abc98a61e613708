// Stands in for the Lelink cast SDK's ILelinkPlayerListener: events of the TV's player.
package com.hpplay.sdk.source.api;

public interface ILelinkPlayerListener {
    void onLoading();

    void onStart();

    void onPause();

    void onCompletion();

    void onStop();

    void onSeekComplete(int position);

    void onInfo(int what, int extra);

    void onInfo(int what, String data);

    void onError(int what, int extra);

    void onVolumeChanged(float percent);

    /** duration and position in seconds */
    void onPositionUpdate(long duration, long position);
}
