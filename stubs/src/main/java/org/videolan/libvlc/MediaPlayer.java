// Stands in for LibVLC's MediaPlayer (the native player can't load here). It keeps a player's
// state and raises its events on the main thread: play gives Buffering then Playing, and while
// playing the time advances (times the rate) with TimeChanged/PositionChanged every 250 ms, up to
// the length, where EndReached and Stopped follow. The length (and video size) of a local file
// comes from MediaMetadataRetriever when it can tell, else a default.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.HashMap;

public class MediaPlayer {
    public static final long DEFAULT_LENGTH_MS = 60_000L;
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;
    private static final long TICK_MS = 250L;

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int LengthChanged = 0x111;

        public final int type;
        private final long longValue;
        private final float floatValue;

        Event(int type, long longValue, float floatValue) {
            this.type = type;
            this.longValue = longValue;
            this.floatValue = floatValue;
        }

        public long getTimeChanged() {
            return longValue;
        }

        public long getLengthChanged() {
            return longValue;
        }

        public float getPositionChanged() {
            return floatValue;
        }

        public float getBuffering() {
            return floatValue;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC libVLC;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final VideoOutput vout = new VideoOutput();
    private Media media;
    private EventListener listener;
    private boolean playing;
    private boolean preparing;
    private boolean released;
    private long time;
    private long length = -1;
    private int videoWidth;
    private int videoHeight;
    private float rate = 1f;
    private long lastTick;

    /**
     * The clock stands in for decoding: each tick adds the elapsed uptime times the rate to time,
     * so at rate 2 a 250 ms tick adds 500 ms, and nothing is read from the media, unlike LibVLC,
     * whose time comes from the decoder.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            long now = SystemClock.uptimeMillis();
            time += (long) ((now - lastTick) * rate);
            lastTick = now;
            if (length > 0 && time >= length) {
                time = length;
                send(Event.TimeChanged, time, 1f);
                send(Event.PositionChanged, time, 1f);
                playing = false;
                send(Event.EndReached, 0, 0f);
                time = 0;
                send(Event.Stopped, 0, 0f);
                return;
            }
            send(Event.TimeChanged, time, 0f);
            send(Event.PositionChanged, time, getPosition());
            main.postDelayed(this, TICK_MS);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        if (playing) stop();
        this.media = media;
        time = 0;
        length = -1;
        videoWidth = 0;
        videoHeight = 0;
        send(Event.MediaChanged, 0, 0f);
    }

    public Media getMedia() {
        return media;
    }

    /**
     * Options given to LibVLC or added with Media.addOption are stored but never read, so none of
     * them changes playback here as they would in LibVLC.
     */
    public void play() {
        if (released || media == null || playing || preparing) return;
        send(Event.Opening, 0, 0f);
        send(Event.Buffering, 0, 0f);
        if (length >= 0) {
            start();
            return;
        }
        // the file is probed off the main thread; playback starts when it is known
        preparing = true;
        final Media probing = media;
        new Thread(() -> {
            long[] info = probe(probing.getUri());
            main.post(() -> {
                if (media != probing || released) return;
                length = info[0];
                videoWidth = (int) info[1];
                videoHeight = (int) info[2];
                send(Event.LengthChanged, length, 0f);
                send(Event.SeekableChanged, 1, 0f);
                if (preparing) {
                    preparing = false;
                    start();
                }
            });
        }, "VLCProbe").start();
    }

    private void start() {
        send(Event.Buffering, 0, 100f);
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        send(Event.Playing, 0, 0f);
        IVLCVout.OnNewVideoLayoutListener l = vout.layoutListener;
        // The layout listener gets the probed size (or 1280x720) once, when playback starts, and
        // no frame is ever drawn on the attached view, unlike LibVLC, which renders video to that
        // surface.
        if (l != null && vout.attached) l.onNewVideoLayout(vout, videoWidth, videoHeight, videoWidth, videoHeight, 1, 1);
        main.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (preparing) {
            preparing = false;
            send(Event.Paused, 0, 0f);
            return;
        }
        if (!playing) return;
        advance();
        playing = false;
        main.removeCallbacks(tick);
        send(Event.Paused, 0, 0f);
    }

    public void stop() {
        if (media == null) return;
        preparing = false;
        playing = false;
        main.removeCallbacks(tick);
        time = 0;
        send(Event.Stopped, 0, 0f);
    }

    public void release() {
        preparing = false;
        playing = false;
        released = true;
        main.removeCallbacks(tick);
        listener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSeekable() {
        return media != null && length > 0;
    }

    public long getTime() {
        if (playing) advance();
        return time;
    }

    public void setTime(long time) {
        if (media == null) return;
        advance();
        this.time = Math.max(0, length > 0 ? Math.min(length, time) : time);
        send(Event.TimeChanged, this.time, 0f);
        send(Event.PositionChanged, this.time, getPosition());
    }

    public long getLength() {
        return Math.max(0, length);
    }

    public float getPosition() {
        return length > 0 ? Math.min(1f, getTime() / (float) length) : 0f;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        advance();
        this.rate = rate;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    private void advance() {
        if (!playing) return;
        long now = SystemClock.uptimeMillis();
        time += (long) ((now - lastTick) * rate);
        lastTick = now;
        if (length > 0 && time > length) time = length;
    }

    /** {length ms, video width, video height} of the media, defaults where unknown. */
    private long[] probe(Uri uri) {
        long found = -1;
        int w = 0;
        int h = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else if ("content".equals(scheme)) {
                retriever.setDataSource(libVLC.getAppContext(), uri);
            } else {
                retriever.setDataSource(uri.toString(), new HashMap<>());
            }
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) found = Long.parseLong(d);
            String ws = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String hs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (ws != null && hs != null) {
                w = Integer.parseInt(ws);
                h = Integer.parseInt(hs);
            }
        } catch (RuntimeException e) {
            // unknown to the retriever: keep the defaults
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
        if (w <= 0 || h <= 0) {
            w = DEFAULT_WIDTH;
            h = DEFAULT_HEIGHT;
        }
        // A file the retriever cannot read still gets 60 s and 1280x720 and plays, where LibVLC
        // would report EncounteredError; this stub never sends that event.
        return new long[]{found > 0 ? found : DEFAULT_LENGTH_MS, w, h};
    }

    private void send(int type, long longValue, float floatValue) {
        Event event = new Event(type, longValue, floatValue);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventListener l = listener;
            if (l != null) l.onEvent(event);
        } else {
            main.post(() -> {
                EventListener l = listener;
                if (l != null) l.onEvent(event);
            });
        }
    }

    private static final class VideoOutput implements IVLCVout {
        SurfaceView view;
        int windowWidth;
        int windowHeight;
        boolean attached;
        OnNewVideoLayoutListener layoutListener;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            view = videoSurfaceView;
        }

        @Override
        public void setWindowSize(int width, int height) {
            windowWidth = width;
            windowHeight = height;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            if (view == null) throw new IllegalStateException("no video view set");
            layoutListener = onNewVideoLayoutListener;
            attached = true;
        }

        @Override
        public void attachViews() {
            attachViews(null);
        }

        @Override
        public void detachViews() {
            attached = false;
            layoutListener = null;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }
    }
}
