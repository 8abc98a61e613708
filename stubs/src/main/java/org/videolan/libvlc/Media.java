// Stands in for LibVLC's Media: a file path or Uri to play, with its options.
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Media {
    private final LibVLC libVLC;
    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private boolean released;

    public Media(LibVLC libVLC, String path) {
        this(libVLC, Uri.fromFile(new File(path)));
    }

    public Media(LibVLC libVLC, Uri uri) {
        if (libVLC == null) throw new IllegalArgumentException("libVLC is null");
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    /** Drops the caller's hold; a player the media was set on keeps using it. */
    public void release() {
        released = true;
    }
}
