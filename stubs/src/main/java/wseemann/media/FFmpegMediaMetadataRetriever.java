// Stands in for FFmpegMediaMetadataRetriever (native FFmpeg can't load here): the same calls on
// android.media.MediaMetadataRetriever.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_ALBUM = "album";
    public static final String METADATA_KEY_ARTIST = "artist";
    public static final String METADATA_KEY_DURATION = "duration";
    public static final int OPTION_PREVIOUS_SYNC = MediaMetadataRetriever.OPTION_PREVIOUS_SYNC;
    public static final int OPTION_NEXT_SYNC = MediaMetadataRetriever.OPTION_NEXT_SYNC;
    public static final int OPTION_CLOSEST_SYNC = MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
    public static final int OPTION_CLOSEST = MediaMetadataRetriever.OPTION_CLOSEST;

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /** A local path, or an http(s) address. */
    public void setDataSource(String path) throws IllegalArgumentException {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            retriever.setDataSource(path, new HashMap<>());
        } else {
            retriever.setDataSource(path);
        }
    }

    public String extractMetadata(String key) {
        int k;
        switch (key) {
            case METADATA_KEY_ALBUM:
                k = MediaMetadataRetriever.METADATA_KEY_ALBUM;
                break;
            case METADATA_KEY_ARTIST:
                k = MediaMetadataRetriever.METADATA_KEY_ARTIST;
                break;
            case METADATA_KEY_DURATION:
                k = MediaMetadataRetriever.METADATA_KEY_DURATION;
                break;
            // Keys other than album, artist and duration give null in this stub, while
            // FFmpegMediaMetadataRetriever answers many more, such as title and genre.
            default:
                return null;
        }
        return retriever.extractMetadata(k);
    }

    /** A frame at timeUs microseconds (any frame when negative). */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // nothing to free
        }
    }
}
