package com.zh.thinnas.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module; Glide's annotation processor generates GlideApp from it.
 */
@GlideModule
public final class ThinNasGlideModule extends AppGlideModule {

    /** Modules are declared here, not in the manifest. */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
