/*
 * Binds file previews to list image views. A public entry first chooses and shows a placeholder
 * drawable. It then resolves the file's real path through SpaceFileRealPathUtils and loads a
 * preview with Coil. Videos fall back from a server snapshot, to a cached thumbnail file, to a
 * frame grabbed with FFmpegMediaMetadataRetriever; that frame is written as a JPEG and recorded in
 * ThumbnailDaoOpe under its fileId. Every entry stores data.fileId in the view's tag first, and
 * every asynchronous callback compares against it, so a result for a file the view no longer shows
 * is dropped.
 */
package com.zh.thinnas.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import coil.decode.VideoFrameDecoder
import coil.fetch.VideoFrameFileFetcher
import coil.fetch.VideoFrameUriFetcher
import coil.imageLoader
import coil.request.ImageRequest
import coil.target.Target
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.ThumbnailBean
import com.zh.thinnas.db.operation.ThumbnailDaoOpe
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.ui.viewmodel.PathViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import wseemann.media.FFmpegMediaMetadataRetriever

/**
 * Holds no per-call state of its own. Progress flags and cached values live on the FileBean passed
 * in (placeholderResId, thumbnailPath, isLoadThumbnailPath), so a bean that is bound again carries
 * them into the next call. The private loaders come in pairs; the overload that takes iv_pause
 * also shows or hides that view as a video preview succeeds or fails.
 */
object LoadPathUtils {

    /**
     * Built once, when the object is first used, from the application context, so it does not hold
     * an activity. The bitmap config is HARDWARE from API 26 and RGB_565 below; RGB_565 stores 2
     * bytes per pixel with no alpha, so a 360×360 bitmap takes 259,200 bytes instead of 518,400 in
     * ARGB_8888.
     */
    val imageLoader: ImageLoader = ImageLoader.Builder(context = MyApplication.getContext())
        .componentRegistry(
            ComponentRegistry.Builder().apply {
                // Only the animated-image decoder differs by API level: ImageDecoderDecoder from
                // API 28, GifDecoder below. The video-frame fetchers for File and Uri, the frame
                // decoder and the SVG decoder are listed identically in both branches, so a change
                // to them has to be made in both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder(MyApplication.getContext()))
                    add(VideoFrameFileFetcher(MyApplication.getContext()), File::class.java)
                    add(VideoFrameUriFetcher(MyApplication.getContext()), Uri::class.java)
                    add(VideoFrameDecoder(MyApplication.getContext()))
                    add(SvgDecoder(MyApplication.getContext()))  // 注册 Svg 加载
                } else {
                    add(GifDecoder())
                    add(VideoFrameFileFetcher(MyApplication.getContext()), File::class.java)
                    add(VideoFrameUriFetcher(MyApplication.getContext()), Uri::class.java)
                    add(VideoFrameDecoder(MyApplication.getContext()))
                    add(SvgDecoder(MyApplication.getContext()))  // 注册 Svg 加载
                }
            }.build()
        )
        .bitmapConfig(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Bitmap.Config.HARDWARE else Bitmap.Config.RGB_565)
        .build()

    /**
     * Shows a placeholder picked by SuffixUtils.surffixPicureRandom and, depending on loadType,
     * loads the real preview through the iv_pause overload of loadPath. The random pick is stored
     * on data.placeholderResId and reused while it is non-zero, so binding the same bean again
     * keeps the same picture. An explicit placeholderResId always overwrites the stored pick.
     */
    fun checkRandomTag(
        mContext: WeakReference<Context>,
        mBasePresenter: WeakReference<PathViewModel>?,
        data: FileBean,
        iv_header: ImageView,
        iv_pause: ImageView,
        overSize: Int = ScreenUtil.sScreenWidth3_1,
        loadType: Int = 0,
        placeholderResId: Int? = null,
        errorResId: Int = R.mipmap.icon_error_default
    ) {
        // The tag marks which file owns the view. Every callback below draws only while
        // iv_header.tag still equals the fileId of the bean it was started for, so this assignment
        // has to come before any load starts.
        iv_header.tag = data.fileId
        when (loadType) {
            // !in 1..2 matches every value except 1 and 2, so the default 0 and values such as 3
            // or -1 all show the placeholder and then load.
            !in 1..2 -> {
                if (placeholderResId == null) {
                    if (data.placeholderResId == 0) {
                        data.placeholderResId = SuffixUtils.surffixPicureRandom(data)
                    }
                } else {
                    data.placeholderResId = placeholderResId
                }
                // Shown at once, so the view does not keep a previous file's image while the real
                // path is being resolved.
                if ((data.fileId == iv_header.tag)) {
                    iv_header.setImageResource(data.placeholderResId)
                }
                // Passes the stored data.placeholderResId rather than the parameter, so the
                // placeholder Coil shows on start is the one just set here.
                loadPath(
                    mContext,
                    mBasePresenter,
                    data,
                    iv_header,
                    iv_pause,
                    overSize,
                    data.placeholderResId,
                    errorResId
                )
            }

            // loadType 1 only prepares and shows the placeholder. No path lookup or request is
            // started; in this object only loadType 2 or the default branch start one.
            1 -> {
                if (placeholderResId == null) {
                    if (data.placeholderResId == 0) {
                        data.placeholderResId = SuffixUtils.surffixPicureRandom(data)
                    }
                } else {
                    data.placeholderResId = placeholderResId
                }
                if ((data.fileId == iv_header.tag)) {
                    iv_header.setImageResource(data.placeholderResId)
                }
            }

            // Loads without choosing a placeholder. data.placeholderResId is whatever an earlier
            // bind stored, and it is still 0 if none did.
            2 -> {
                loadPath(
                    mContext,
                    mBasePresenter,
                    data,
                    iv_header,
                    iv_pause,
                    overSize,
                    data.placeholderResId,
                    errorResId
                )
            }
        }
    }

    /**
     * Follows the same loadType rules as checkRandomTag, but takes the placeholder from the file's
     * kind: SuffixUtils.loadHolderPathCategory for directories and loadHolderPath otherwise. In
     * the default branch a null placeholderResId recomputes the placeholder on every call, while
     * loadType 1 fills it in only when it is still 0.
     */
    fun checkTag(
        mContext: WeakReference<Context>,
        mBasePresenter: WeakReference<PathViewModel>?,
        data: FileBean,
        iv_header: ImageView,
        isDir: Boolean,
        overSize: Int = ScreenUtil.sScreenWidth3_1,
        loadType: Int = 0,
        placeholderResId: Int? = null,
        errorResId: Int = R.mipmap.icon_error_default
    ) {
        iv_header.tag = data.fileId
        when (loadType) {
            !in 1..2 -> {
                if (placeholderResId == null) {
                    if (isDir) {
                        data.placeholderResId = SuffixUtils.loadHolderPathCategory(data)
                    } else {
                        data.placeholderResId = SuffixUtils.loadHolderPath(data)
                    }
                } else {
                    data.placeholderResId = placeholderResId
                }
                if ((data.fileId == iv_header.tag)) {
                    iv_header.setImageResource(data.placeholderResId)
                }
                // Called with seven arguments, which selects the loadPath overload without
                // iv_pause; no pause view is touched on this route.
                loadPath(
                    mContext,
                    mBasePresenter,
                    data,
                    iv_header,
                    overSize,
                    data.placeholderResId,
                    errorResId
                )
            }

            1 -> {
                if (placeholderResId == null) {
                    if (data.placeholderResId == 0) {
                        if (isDir) {
                            data.placeholderResId = SuffixUtils.loadHolderPathCategory(data)
                        } else {
                            data.placeholderResId = SuffixUtils.loadHolderPath(data)
                        }
                    }
                } else {
                    data.placeholderResId = placeholderResId
                }
                if ((data.fileId == iv_header.tag)) {
                    iv_header.setImageResource(data.placeholderResId)
                }
            }

            2 -> {
                loadPath(
                    mContext,
                    mBasePresenter,
                    data,
                    iv_header,
                    overSize,
                    data.placeholderResId,
                    errorResId
                )
            }
        }
    }

    /**
     * Resolves the real path, then picks a loader from the result. Videos go to commonVideo. Files
     * that CheckFileType.checkImageAndAudioHasLoadPath accepts get a Coil request on
     * URLUtils.getShowUrl. Anything else is tried as a video only when its extension is in
     * AppConstant.SUFFER_VIDEO. When isSuccess is false, nothing is loaded and the placeholder
     * stays.
     */
    private fun loadPath(
        mContext: WeakReference<Context>,
        mBasePresenter: WeakReference<PathViewModel>?,
        data: FileBean,
        iv_header: ImageView,
        overSize: Int = ScreenUtil.sScreenWidth3_1,
        placeholderResId: Int = R.mipmap.icon_know,
        errorResId: Int = R.mipmap.icon_error_default
    ) {
        // The weak reference lets a slow lookup outlive the screen. If the activity has been
        // collected, or the context is not a BaseActivity, the call returns without touching the
        // view.
        val context = mContext.get()
        if (context !is BaseActivity) {
            return
        }
        SpaceFileRealPathUtils.realPath(
            context,
            mBasePresenter?.get(),
            data,
            { data, isSuccess ->
                if (isSuccess) {
                    // The lambda's data shadows the parameter, so the type checks and tag
                    // comparisons below use the bean that realPath hands back.
                    if (CheckFileType.checkIsVideo(data)) {
                        commonVideo(data, iv_header, overSize, placeholderResId, errorResId, context)
                    }else if (CheckFileType.checkImageAndAudioHasLoadPath(data)){
                        // The later target(object : Target) call replaces the ImageView target set
                        // by .target(iv_header), so the view is changed only through the
                        // tag-checked callbacks.
                        val request = ImageRequest.Builder(iv_header.context)
                            .data(URLUtils.getShowUrl(data))
                            .target(iv_header)
                            .apply {
                                // size(n) asks for an n by n pixel box. With overSize 360, Coil
                                // decodes to fit 360×360 instead of the full image.
                                size(overSize)
                                target(object : Target {
                                    override fun onStart(placeholder: Drawable?) {
                                        // Skipped when the view has been rebound to another
                                        // fileId, so a late start does not cover the new file's
                                        // placeholder.
                                        if ((data.fileId == iv_header.tag)) {
                                            placeholder?.let {
                                                iv_header.setImageDrawable(it)
                                            }
                                        }
                                    }

                                    // The error drawable comes from errorResId. A null drawable
                                    // leaves the view unchanged.
                                    override fun onError(error: Drawable?) {
                                        if ((data.fileId == iv_header.tag)) {
                                            error?.let {
                                                iv_header.setImageDrawable(error)
                                            }
                                        }
                                    }

                                    // A result that arrives after the view was rebound is dropped,
                                    // not kept for later.
                                    override fun onSuccess(result: Drawable) {
                                        if ((data.fileId == iv_header.tag)) {
                                            iv_header.setImageDrawable(result)
                                        }
                                    }
                                })
                                // Coil turns these resource ids into the drawables passed to
                                // onStart and onError above.
                                placeholder(placeholderResId)
                                error(errorResId)
                            }
                            .build()
                        // Enqueue the image request
                        iv_header.context.imageLoader.enqueue(request)
                    }else{
                        //这里作为兜底, 视频没有加载到封面seek去截取一张
                        if (AppConstant.SUFFER_VIDEO.contains(SuffixUtils.ext(data.fileName).toLowerCase())) {
                            // Reached when CheckFileType classed the file as neither a video nor
                            // loadable. The extension is lowercased before the lookup, so only
                            // lowercase entries in SUFFER_VIDEO can match. Other files keep their
                            // placeholder.
                            commonVideo(data, iv_header, overSize, placeholderResId, errorResId, context)
                        }
                    }
                }
            })
    }

    /**
     * Fallback chain for a video cover. First the server snapshot, when fileSnapshot is non-empty.
     * If that fails, the thumbnailPath already cached on data. Otherwise getVideoThumbnail, which
     * either grabs a frame (saved on request start) or returns a file saved by an earlier grab.
     * Without a snapshot the chain starts at the cached path.
     */
    private fun commonVideo(
        data: FileBean,
        iv_header: ImageView,
        overSize: Int,
        placeholderResId: Int,
        errorResId: Int,
        ctx: BaseActivity
    ) {
        //3.如果这个是视频 去加载缩略图
        if (!TextUtils.isEmpty(data.fileSnapshot)) {
            // In this request, only onError goes on to the later steps, and only while the tag
            // still matches. onSuccess ends the chain.
            val request = ImageRequest.Builder(iv_header.context)
                .data(URLUtils.getSnapShot(data))
                .target(iv_header)
                .apply {
                    size(overSize)
                    target(object : Target {
                        override fun onStart(placeholder: Drawable?) {
                            if ((data.fileId == iv_header.tag)) {
                                placeholder?.let {
                                    iv_header.setImageDrawable(it)
                                }
                            }
                        }

                        // Runs the fallback only while the view still shows this file. If the view
                        // was rebound, no cached lookup or frame grab is started for this bean.
                        override fun onError(error: Drawable?) {
                            if ((data.fileId == iv_header.tag)) {
                                // getVideoThumbnail copies a database row's path into
                                // data.thumbnailPath, so once one lookup has found a row, later
                                // binds of the same bean go straight to the file without querying.
                                if (!TextUtils.isEmpty(data.thumbnailPath)) {
                                    loadThumbnailPath(
                                        iv_header,
                                        data.thumbnailPath!!,
                                        overSize,
                                        data,
                                        placeholderResId,
                                        errorResId
                                    )
                                    // Ends onError here so a frame grab is not also started.
                                    return
                                }
                                // The callback gets (frame, null) after a new grab, or (null,
                                // path) when a thumbnail row already exists. It is not called
                                // while a grab for this bean is already running, nor when the grab
                                // throws.
                                getVideoThumbnail(ctx, data) { bitmap, thumbPath ->
                                    if (bitmap != null) {
                                        // The grabbed Bitmap itself is the request data, so the
                                        // frame is shown at overSize and saved when the request
                                        // starts.
                                        val request =
                                            ImageRequest.Builder(iv_header.context).data(bitmap)
                                                .target(iv_header)
                                                .apply {
                                                    size(overSize)
                                                    target(object :
                                                        Target {
                                                        override fun onStart(placeholder: Drawable?) {
                                                            // The frame belongs to this file, so it is saved even
                                                            // when the view has been rebound meanwhile. The next
                                                            // lookup then finds it through ThumbnailDaoOpe.
                                                            saveThumbnail(ctx, data, bitmap)
                                                            if ((data.fileId == iv_header.tag)) {
                                                                if (placeholder != null) {
                                                                    iv_header.setImageDrawable(
                                                                        placeholder
                                                                    )
                                                                }
                                                            }
                                                        }

                                                        override fun onError(error: Drawable?) {
                                                            if (data.fileId == iv_header.tag) {
                                                                error?.let {
                                                                    iv_header.setImageDrawable(it)
                                                                }
                                                            }
                                                        }

                                                        override fun onSuccess(result: Drawable) {
                                                            if ((data.fileId == iv_header.tag)) {
                                                                iv_header.setImageDrawable(result)
                                                            }
                                                        }
                                                    })
                                                    placeholder(placeholderResId)
                                                    error(errorResId)
                                                }
                                                .build()
                                        // Enqueue the image request
                                        iv_header.context.imageLoader.enqueue(request)
                                    } else {
                                        // With no frame, a non-null thumbPath is a file saved
                                        // earlier. When both are null, which happens when the grab
                                        // yields no frame, the view keeps its placeholder.
                                        if (null != thumbPath) {
                                            loadThumbnailPath(
                                                iv_header,
                                                thumbPath,
                                                overSize,
                                                data,
                                                placeholderResId,
                                                errorResId
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        override fun onSuccess(result: Drawable) {
                            if ((data.fileId == iv_header.tag)) {
                                iv_header.setImageDrawable(result)
                            }
                        }
                    })
                    placeholder(placeholderResId)
                    error(errorResId)
                }
                .build()
            // Enqueue the image request
            iv_header.context.imageLoader.enqueue(request)
        } else {
            // The !! below holds because TextUtils.isEmpty is true for null.
            if (!TextUtils.isEmpty(data.thumbnailPath)) {
                loadThumbnailPath(
                    iv_header,
                    data.thumbnailPath!!,
                    overSize,
                    data,
                    placeholderResId,
                    errorResId
                )
                return
            }
            // Unlike the snapshot error branch, no tag check comes before this call. The lookup or
            // grab starts even if the view has been rebound, and only the drawing callbacks filter
            // by tag.
            getVideoThumbnail(
                ctx, data
            ) { bitmap, thumbPath ->
                if (bitmap != null) {
                    // Built and enqueued without a tag check. The callbacks decide whether the
                    // frame reaches the view, while onStart saves it in any case.
                    val request = ImageRequest.Builder(iv_header.context).data(bitmap)
                        .target(iv_header)
                        .apply {
                            size(overSize)
                            target(object : Target {
                                override fun onStart(placeholder: Drawable?) {
                                    //保存截取的封面图  放在子线程里
                                    saveThumbnail(ctx, data, bitmap)
                                    if (data.fileId == iv_header.tag) {
                                        if (placeholder != null) {
                                            iv_header.setImageDrawable(placeholder)
                                        }
                                    }
                                }

                                override fun onError(error: Drawable?) {
                                    if (data.fileId == iv_header.tag) {
                                        error?.let {
                                            iv_header.setImageDrawable(it)
                                        }
                                    }
                                }

                                override fun onSuccess(result: Drawable) {
                                    if (data.fileId == iv_header.tag) {
                                        iv_header.setImageDrawable(result)
                                    }
                                }
                            })
                            placeholder(placeholderResId)
                            error(errorResId)
                        }
                        .build()
                    // Enqueue the image request
                    iv_header.context.imageLoader.enqueue(request)
                } else {
                    if (null != thumbPath) {
                        loadThumbnailPath(
                            iv_header,
                            thumbPath,
                            overSize,
                            data,
                            placeholderResId,
                            errorResId
                        )
                    }
                }
            }
        }
    }

    /**
     * Loads a saved thumbnail file with the same tag-checked callbacks as the other requests. A
     * missing or unreadable file ends in onError with the error drawable, and nothing further is
     * tried.
     */
    private fun loadThumbnailPath(
        iv_header: ImageView,
        thumbPath: String,
        overSize: Int,
        data: FileBean,
        placeholderResId: Int,
        errorResId: Int
    ) {
        val file = File(thumbPath)
        val request = ImageRequest.Builder(iv_header.context)
            .data(file)
            .target(iv_header)
            .apply {
                size(overSize)
                target(object : Target {
                    override fun onStart(placeholder: Drawable?) {
                        if ((data.fileId == iv_header.tag)) {
                            placeholder?.let {
                                iv_header.setImageDrawable(it)
                            }
                        }
                    }

                    override fun onError(error: Drawable?) {
                        if ((data.fileId == iv_header.tag)) {
                            error?.let {
                                iv_header.setImageDrawable(error)
                            }
                        }
                    }

                    override fun onSuccess(result: Drawable) {
                        if ((data.fileId == iv_header.tag)) {
                            iv_header.setImageDrawable(result)
                        }
                    }
                })
                placeholder(placeholderResId)
                error(errorResId)
            }
            .build()
        // Enqueue the image request
        iv_header.context.imageLoader.enqueue(request)
    }

    // 带暂停键的

    fun checkTag(
        mContext: WeakReference<Context>,
        mBasePresenter: WeakReference<PathViewModel>?,
        data: FileBean,
        iv_header: ImageView,
        iv_pause: ImageView,
        isDir: Boolean,
        overSize: Int = ScreenUtil.sScreenWidth3_1,
        loadType: Int = 0,
        placeholderResId: Int? = null,
        errorResId: Int = R.mipmap.icon_error_default
    ) {
        // Follows the same loadType rules as the overload without iv_pause. Here, though, the
        // default branch computes the kind-based placeholder only while data.placeholderResId is
        // 0, so a stored id survives rebinds. Loading goes through the pause-aware loadPath.
        iv_header.tag = data.fileId
        when (loadType) {
            !in 1..2 -> {
                if (placeholderResId == null) {
                    if (data.placeholderResId == 0) {
                        if (isDir) {
                            data.placeholderResId = SuffixUtils.loadHolderPathCategory(data)
                        } else {
                            data.placeholderResId = SuffixUtils.loadHolderPath(data)
                        }
                    }
                } else {
                    data.placeholderResId = placeholderResId
                }
                if ((data.fileId == iv_header.tag)) {
                    iv_header.setImageResource(data.placeholderResId)
                }
                // Passing iv_pause selects the pause-aware loadPath, the same one checkRandomTag
                // uses.
                loadPath(
                    mContext,
                    mBasePresenter,
                    data,
                    iv_header,
                    iv_pause,
                    overSize,
                    data.placeholderResId,
                    errorResId
                )
            }

            1 -> {
                if (placeholderResId == null) {
                    if (data.placeholderResId == 0) {
                        if (isDir) {
                            data.placeholderResId = SuffixUtils.loadHolderPathCategory(data)
                        } else {
                            data.placeholderResId = SuffixUtils.loadHolderPath(data)
                        }
                    }
                } else {
                    data.placeholderResId = placeholderResId
                }
                if ((data.fileId == iv_header.tag)) {
                    iv_header.setImageResource(data.placeholderResId)
                }
            }

            2 -> {
                // As in the other overloads, loadType 2 relies on a placeholderResId stored by an
                // earlier bind.
                loadPath(
                    mContext,
                    mBasePresenter,
                    data,
                    iv_header,
                    iv_pause,
                    overSize,
                    data.placeholderResId,
                    errorResId
                )
            }
        }
    }

    /**
     * Routes files the same way as the overload without iv_pause. iv_pause is passed only to
     * commonVideo, so for a non-video file the pause view keeps whatever visibility it had from an
     * earlier bind.
     */
    private fun loadPath(
        mContext: WeakReference<Context>,
        mBasePresenter: WeakReference<PathViewModel>?,
        data: FileBean,
        iv_header: ImageView,
        iv_pause: ImageView,
        overSize: Int = ScreenUtil.sScreenWidth3_1,
        placeholderResId: Int = R.mipmap.icon_know,
        errorResId: Int = R.mipmap.icon_error_default
    ) {
        val context = mContext.get()
        if (context !is BaseActivity) {
            return
        }
        SpaceFileRealPathUtils.realPath(
            context,
            mBasePresenter?.get(),
            data,
            { data, isSuccess ->
                if (isSuccess) {
                    if (CheckFileType.checkIsVideo(data)) {
                        commonVideo(
                            data,
                            iv_header,
                            overSize,
                            iv_pause,
                            placeholderResId,
                            errorResId,
                            context
                        )
                    }else if (CheckFileType.checkImageAndAudioHasLoadPath(data)){
                        // This request matches the non-video request of the other overload;
                        // iv_pause is not touched.
                        val request = ImageRequest.Builder(iv_header.context)
                            .data(URLUtils.getShowUrl(data))
                            .target(iv_header)
                            .apply {
                                size(overSize)
                                target(object : Target {
                                    override fun onStart(placeholder: Drawable?) {
                                        if ((data.fileId == iv_header.tag)) {
                                            placeholder?.let {
                                                iv_header.setImageDrawable(it)
                                            }
                                        }
                                    }

                                    override fun onError(error: Drawable?) {
                                        if ((data.fileId == iv_header.tag)) {
                                            error?.let {
                                                iv_header.setImageDrawable(error)
                                            }
                                        }
                                    }

                                    override fun onSuccess(result: Drawable) {
                                        if ((data.fileId == iv_header.tag)) {
                                            iv_header.setImageDrawable(result)
                                        }
                                    }
                                })
                                placeholder(placeholderResId)
                                error(errorResId)
                            }
                            .build()
                        // Enqueue the image request
                        iv_header.context.imageLoader.enqueue(request)
                    }else{
                        //这里作为兜底, 视频没有加载到封面seek去截取一张
                        if (AppConstant.SUFFER_VIDEO.contains(SuffixUtils.ext(data.fileName).toLowerCase())) {
                            commonVideo(data,
                                iv_header, overSize, iv_pause, placeholderResId, errorResId, context)
                        }
                    }
                }
            })
    }

    /**
     * Uses the same fallback chain as commonVideo without iv_pause. Each success that reaches a
     * still-matching view makes iv_pause visible, and each final error hides it. onStart and the
     * snapshot's own error leave it as it is, so whichever fallback load runs sets its state.
     */
    private fun commonVideo(
        data: FileBean,
        iv_header: ImageView,
        overSize: Int,
        iv_pause: ImageView,
        placeholderResId: Int,
        errorResId: Int,
        ctx: BaseActivity
    ) {
        //3.如果这个是视频 去加载缩略图
        if (!TextUtils.isEmpty(data.fileSnapshot)) {
            val request = ImageRequest.Builder(iv_header.context)
                .data(URLUtils.getSnapShot(data))
                .target(iv_header)
                .apply {
                    size(overSize)
                    target(object : Target {
                        override fun onStart(placeholder: Drawable?) {
                            if ((data.fileId == iv_header.tag)) {
                                placeholder?.let {
                                    iv_header.setImageDrawable(it)
                                }
                            }
                        }

                        // Unlike the frame request, this error does not hide iv_pause. The
                        // fallback started here sets it when that load ends.
                        override fun onError(error: Drawable?) {
                            if ((data.fileId == iv_header.tag)) {
                                if (!TextUtils.isEmpty(data.thumbnailPath)) {
                                    loadThumbnailPath(
                                        iv_header,
                                        data.thumbnailPath!!,
                                        overSize,
                                        data,
                                        iv_pause,
                                        placeholderResId,
                                        errorResId
                                    )
                                    return
                                }
                                // The callback rule is the same as in the other commonVideo:
                                // (frame, null), (null, path), or no call at all.
                                getVideoThumbnail(ctx, data) { bitmap, thumbPath ->
                                    if (bitmap != null) {
                                        //这个分支就是本地加载到的缩略图  加载到了就要进行保存缓存
                                        val request =
                                            ImageRequest.Builder(iv_header.context).data(bitmap)
                                                .target(iv_header)
                                                .apply {
                                                    size(overSize)
                                                    target(object :
                                                        Target {
                                                        // Saved before the tag check, as in the overload
                                                        // without iv_pause, so the frame is stored even if
                                                        // the view has moved on.
                                                        override fun onStart(placeholder: Drawable?) {
                                                            saveThumbnail(ctx, data, bitmap)
                                                            if ((data.fileId == iv_header.tag)) {
                                                                if (placeholder != null) {
                                                                    iv_header.setImageDrawable(
                                                                        placeholder
                                                                    )
                                                                }
                                                            }
                                                        }

                                                        override fun onError(error: Drawable?) {
                                                            if (data.fileId == iv_header.tag) {
                                                                // A frame that cannot be shown leaves the error
                                                                // drawable with no pause icon over it.
                                                                iv_pause.visibility = View.GONE
                                                                error?.let {
                                                                    iv_header.setImageDrawable(it)
                                                                }
                                                            }
                                                        }

                                                        override fun onSuccess(result: Drawable) {
                                                            if (data.fileId == iv_header.tag) {
                                                                iv_pause.visibility = View.VISIBLE
                                                                iv_header.setImageDrawable(result)
                                                            }
                                                        }
                                                    })
                                                    placeholder(placeholderResId)
                                                    error(errorResId)
                                                }
                                                .build()
                                        // Enqueue the image request
                                        iv_header.context.imageLoader.enqueue(request)
                                    } else {
                                        if (null != thumbPath) {
                                            loadThumbnailPath(
                                                iv_header,
                                                thumbPath,
                                                overSize,
                                                data,
                                                iv_pause,
                                                placeholderResId,
                                                errorResId
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        // On snapshot success the pause icon is shown together with the image;
                        // this request changes iv_pause only here.
                        override fun onSuccess(result: Drawable) {
                            if ((data.fileId == iv_header.tag)) {
                                iv_pause.visibility = View.VISIBLE
                                iv_header.setImageDrawable(result)
                            }
                        }
                    })
                    placeholder(placeholderResId)
                    error(errorResId)
                }
                .build()
            // Enqueue the image request
            iv_header.context.imageLoader.enqueue(request)
        } else {
            // The !! below holds because TextUtils.isEmpty is true for null.
            if (!TextUtils.isEmpty(data.thumbnailPath)) {
                loadThumbnailPath(
                    iv_header,
                    data.thumbnailPath!!,
                    overSize,
                    data,
                    iv_pause,
                    placeholderResId,
                    errorResId
                )
                return
            }
            getVideoThumbnail(
                ctx, data
            ) { bitmap, thumbPath ->
                if (bitmap != null) {
                    // Again enqueued without a tag check; onSuccess and onError set iv_pause only
                    // while the tag matches.
                    val request = ImageRequest.Builder(iv_header.context).data(bitmap)
                        .target(iv_header)
                        .apply {
                            size(overSize)
                            target(object : Target {
                                override fun onStart(placeholder: Drawable?) {
                                    //保存截取的封面图  放在子线程里
                                    saveThumbnail(ctx, data, bitmap)
                                    if ((data.fileId == iv_header.tag)) {
                                        if (placeholder != null) {
                                            iv_header.setImageDrawable(placeholder)
                                        }
                                    }
                                }

                                override fun onError(error: Drawable?) {
                                    if (data.fileId == iv_header.tag) {
                                        iv_pause.visibility = View.GONE
                                        error?.let {
                                            iv_header.setImageDrawable(it)
                                        }
                                    }
                                }

                                override fun onSuccess(result: Drawable) {
                                    if (data.fileId == iv_header.tag) {
                                        iv_pause.visibility = View.VISIBLE
                                        iv_header.setImageDrawable(result)
                                    }
                                }
                            })
                            placeholder(placeholderResId)
                            error(errorResId)
                        }
                        .build()
                    // Enqueue the image request
                    iv_header.context.imageLoader.enqueue(request)
                } else {
                    if (null != thumbPath) {
                        loadThumbnailPath(
                            iv_header,
                            thumbPath,
                            overSize,
                            data,
                            iv_pause,
                            placeholderResId,
                            errorResId
                        )
                    }
                }
            }
        }
    }


    /**
     * Pause-aware twin of loadThumbnailPath: the request is the same, and iv_pause is shown on
     * success and hidden on error.
     */
    private fun loadThumbnailPath(
        iv_header: ImageView,
        thumbPath: String,
        overSize: Int,
        data: FileBean,
        iv_pause: ImageView,
        placeholderResId: Int,
        errorResId: Int
    ) {
        // thumbPath comes either from data.thumbnailPath or from a ThumbnailDaoOpe row written by
        // saveThumbnail.
        val file = File(thumbPath)
        val request = ImageRequest.Builder(iv_header.context)
            .data(file)
            .target(iv_header)
            .apply {
                size(overSize)
                target(object : Target {
                    override fun onStart(placeholder: Drawable?) {
                        if ((data.fileId == iv_header.tag)) {
                            placeholder?.let {
                                iv_header.setImageDrawable(it)
                            }
                        }
                    }

                    override fun onError(error: Drawable?) {
                        // The visibility change is gated by the same tag check as the image.
                        if (data.fileId == iv_header.tag) {
                            iv_pause.visibility = View.GONE
                            error?.let {
                                iv_header.setImageDrawable(it)
                            }
                        }
                    }

                    override fun onSuccess(result: Drawable) {
                        if (data.fileId == iv_header.tag) {
                            iv_pause.visibility = View.VISIBLE
                            iv_header.setImageDrawable(result)
                        }
                    }
                })
                placeholder(placeholderResId)
                error(errorResId)
            }
            .build()
        // Enqueue the image request
        iv_header.context.imageLoader.enqueue(request)
    }

    /**
     * Entry for callers that hold only a weak context. It returns without calling lister if the
     * context is gone or is not a BaseActivity; otherwise it runs the same lookup or grab as the
     * private overload.
     */
    fun getVideoThumbnail(
        mContext: WeakReference<Context>,
        data: FileBean,
        lister: ((Bitmap?, String?) -> Unit)? = null,
    ) {
        val context = mContext.get()
        if (context !is BaseActivity) {
            return
        }
        getVideoThumbnail(context, data, lister)
    }

    private fun getVideoThumbnail(
        baseActivity: BaseActivity, data: FileBean,
        lister: ((Bitmap?, String?) -> Unit)? = null,
    ) {
        // The database lookup, the frame grab and the lister call all happen inside the block
        // given to coroutineHandDataIo.
        coroutineHandDataIo(
            baseActivity,
            baseActivity,
            {
                // A stored row wins: when ThumbnailDaoOpe has one for this fileId, no frame is
                // grabbed and the saved file path is reported instead.
                val bean = ThumbnailDaoOpe.getInstance().queryForFileId(data.fileId)
                if (bean == null) {
                    //去这个方法内部去加载本机封面图   加载到了要保存缓存
                    if (!data.isLoadThumbnailPath) {
                        data.isLoadThumbnailPath = true

                        LoggerUtils.d("要截取封面的地址 ${URLUtils.getFilePathUrl(data)}")
                        val retriever = FFmpegMediaMetadataRetriever()
                        val frame = try {
                            // Opens the video at URLUtils.getFilePathUrl, so the frame comes from
                            // the file itself rather than from the server snapshot.
                            retriever.setDataSource(
                                URLUtils.getFilePathUrl(data)
                            )
                            retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_ALBUM)
                            retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_ARTIST)

                            // 获取视频的一张图片
                            retriever.getFrameAtTime(
                                -1,
                                FFmpegMediaMetadataRetriever.OPTION_CLOSEST
                            )
                        } catch (e: Exception) {
                            // Clearing the flag before rethrowing lets a later bind try again. The
                            // rethrow skips lister and hands the exception to coroutineHandDataIo.
                            data.isLoadThumbnailPath = false
                            throw e
                        } finally {
                            // Releases the retriever on both success and failure, after
                            // getFrameAtTime has returned the Bitmap.
                            retriever.release()
                        }

                        // If no frame was extracted, lister gets (null, null) and commonVideo
                        // leaves the placeholder in place.
                        lister?.invoke(frame, null)
                    }
                } else {
                    // Storing the path on the bean lets commonVideo skip this database lookup on
                    // the next bind of the same bean.
                    data.thumbnailPath = bean.filePath
                    lister?.invoke(null, data.thumbnailPath)
                }
            })
    }


    /**
     * Writes the frame as a JPEG named after the fileId, then records that path in
     * ThumbnailDaoOpe. The row is inserted only after the stream is closed. The bean's
     * thumbnailPath is not set here; a later getVideoThumbnail call reads the path from the row.
     */
    private fun saveThumbnail(
        baseActivity: BaseActivity,
        data: FileBean,
        bitmap: Bitmap
    ) {
        coroutineHandDataIo(baseActivity, baseActivity, {
            // For example, fileId 42 gives FILE_DOWN_PATH_VIDEO_THUNBNAIL + "/42.jpg". The
            // directory has to exist already, because createNewFile does not create parent
            // directories.
            val file = File(AppConstant.FILE_DOWN_PATH_VIDEO_THUNBNAIL + "/" + data.fileId + ".jpg")
            // Deleting an existing file for this fileId first means the new frame replaces the old
            // one.
            if (file.exists()) {
                file.delete()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            val stream: OutputStream = FileOutputStream(file)
            // Quality 100 is the highest JPEG setting, giving up file size for detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
            ThumbnailDaoOpe.getInstance()
                .insertOrReplace(ThumbnailBean(data.fileId, file.absolutePath))
        })
    }
}
