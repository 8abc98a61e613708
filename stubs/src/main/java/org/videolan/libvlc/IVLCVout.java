// Stands in for LibVLC's IVLCVout: the surface a player draws video on.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
                              int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setWindowSize(int width, int height);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();
}
