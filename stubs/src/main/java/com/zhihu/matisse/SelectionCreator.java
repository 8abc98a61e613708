// Stands in for Matisse's SelectionCreator: collects the pick settings and starts the system
// picker (ACTION_GET_CONTENT, or ACTION_PICK on the media store when nothing handles that).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionCreator {
    private final Matisse mMatisse;
    private final Set<MimeType> mMimeTypes;
    private boolean mShowSingleMediaType;
    private boolean mCountable;
    private int mMaxSelectable = 1;
    private int mOrientation;
    private float mThumbnailScale = 0.5f;
    private ImageEngine mImageEngine;
    private int mThemeId;
    private int mSpanCount = 3;
    private boolean mShowPreview = true;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        mShowSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        mCountable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        if (scale <= 0f || scale > 1f) throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        mThumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        mImageEngine = imageEngine;
        return this;
    }

    public SelectionCreator theme(int themeId) {
        mThemeId = themeId;
        return this;
    }

    public SelectionCreator spanCount(int spanCount) {
        if (spanCount < 1) throw new IllegalArgumentException("spanCount cannot be less than 1");
        mSpanCount = spanCount;
        return this;
    }

    public SelectionCreator showPreview(boolean showPreview) {
        mShowPreview = showPreview;
        return this;
    }

    /**
     * Matisse opens its own gallery screen with every setting above, but here only the MIME types
     * and whether mMaxSelectable is above one reach the picker. The count badge, orientation,
     * thumbnail scale, image engine, theme, span count and preview flags are stored and never
     * read.
     */
    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) return;
        boolean images = true;
        boolean videos = true;
        String[] types = new String[mMimeTypes.size()];
        int i = 0;
        for (MimeType t : mMimeTypes) {
            images &= t.isImage();
            videos &= t.isVideo();
            types[i++] = t.toString();
        }
        String type = images ? "image/*" : videos ? "video/*" : "*/*";

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        if (!images && !videos) intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        // This only turns on multiple selection: the system picker is not held to mMaxSelectable,
        // unlike Matisse's gallery, which stops at that count.
        if (mMaxSelectable > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        PackageManager pm = activity.getPackageManager();
        if (intent.resolveActivity(pm) == null && (images || videos)) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(images ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, type);
        }

        Fragment fragment = mMatisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
