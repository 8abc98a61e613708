/*
 * Implements Matisse's ImageEngine with Coil, so Matisse can load picked media through Coil. Each
 * method sets the ImageView's scale type, builds an ImageRequest for the uri from
 * imageView.context, and enqueues it on the shared Coil image loader. The request then finishes
 * asynchronously and hands its drawables to an anonymous Target. That Target copies the
 * placeholder, error or result drawable into the same view. Thumbnails crop to fill the view and
 * get the caller's placeholder, while full images fit inside the view and get no placeholder. The
 * GIF methods build the same requests as their static counterparts.
 */
package com.zh.thinnas.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import coil.target.Target
import com.zhihu.matisse.engine.ImageEngine

/**
 * 图片加载类
 */
class CoilEngine : ImageEngine {
    /**
     * Load thumbnail 加载缩略图
     *
     * @param context
     * @param resize  尺寸
     * @param placeholder 占位图
     * @param imageView
     * @param uri 地址
     */
    override fun loadThumbnail(
        context: Context,
        resize: Int,
        placeholder: Drawable,
        imageView: ImageView,
        uri: Uri
    ) {
        // CENTER_CROP fills the whole view and crops any overflow, so thumbnails of mixed aspect
        // ratios fill their cells evenly.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val imageLoader = Coil.imageLoader(imageView.context)
        val requestBuilder = ImageRequest.Builder(imageView.context)
            .data(uri)
            .target(imageView)
            .target(object : Target {
                override fun onStart(placeholder: Drawable?) {
                    // A null drawable leaves the view's current image untouched instead of
                    // clearing it.
                    placeholder?.let {
                        imageView.setImageDrawable(it)
                    }
                }

                override fun onError(error: Drawable?) {
                    error?.let {
                        imageView.setImageDrawable(it)
                    }
                }

                override fun onSuccess(result: Drawable) {
                    imageView.setImageDrawable(result)
                }
            })
        // This is the drawable that onStart receives while the load runs.
        requestBuilder.placeholder(placeholder)
        // One value sets both width and height, e.g. resize 300 asks for a 300×300 image.
        requestBuilder.size(resize)
        // Enqueue returns at once, and the callbacks above fire later when the load starts, fails
        // or succeeds.
        imageLoader.enqueue(requestBuilder.build())
    }

    /**
     * Builds the same request as loadThumbnail, and whether the GIF animates depends on the
     * decoders registered on the shared loader, which is not set up here.
     */
    override fun loadGifThumbnail(
        context: Context,
        resize: Int,
        placeholder: Drawable,
        imageView: ImageView,
        uri: Uri
    ) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val imageLoader = Coil.imageLoader(imageView.context)
        val requestBuilder = ImageRequest.Builder(imageView.context)
            .data(uri)
            .target(imageView)
            .target(object : Target {
                override fun onStart(placeholder: Drawable?) {
                    placeholder?.let {
                        imageView.setImageDrawable(placeholder)
                    }
                }

                override fun onError(error: Drawable?) {
                    error?.let {
                        imageView.setImageDrawable(it)
                    }
                }

                override fun onSuccess(result: Drawable) {
                    imageView.setImageDrawable(result)
                }
            })
        requestBuilder.placeholder(placeholder)
        requestBuilder.size(resize)
        imageLoader.enqueue(requestBuilder.build())
    }

    /**
     * FIT_CENTER shows the whole image scaled inside the view, and with no placeholder on the
     * request the view keeps its old content until success or error.
     */
    override fun loadImage(
        context: Context,
        resizeX: Int,
        resizeY: Int,
        imageView: ImageView,
        uri: Uri
    ) {
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        val imageLoader = Coil.imageLoader(imageView.context)
        val requestBuilder = ImageRequest.Builder(imageView.context)
            .data(uri)
            .target(imageView)
            .target(object : Target {
                override fun onStart(placeholder: Drawable?) {
                    placeholder?.let {
                        imageView.setImageDrawable(it)
                    }
                }

                override fun onError(error: Drawable?) {
                    error?.let {
                        imageView.setImageDrawable(it)
                    }
                }

                override fun onSuccess(result: Drawable) {
                    imageView.setImageDrawable(result)
                }
            })
        // Width and height are bounded separately, e.g. 1080 by 1920.
        requestBuilder.size(resizeX, resizeY)
        imageLoader.enqueue(requestBuilder.build())
    }

    override fun loadGifImage(
        context: Context,
        resizeX: Int,
        resizeY: Int,
        imageView: ImageView,
        uri: Uri
    ) {
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER

        val imageLoader = Coil.imageLoader(imageView.context)
        val requestBuilder = ImageRequest.Builder(imageView.context)
            .data(uri)
            .target(imageView)
            .target(object : Target {
                override fun onStart(placeholder: Drawable?) {
                    placeholder?.let {
                        imageView.setImageDrawable(it)
                    }
                }

                override fun onError(error: Drawable?) {
                    error?.let {
                        imageView.setImageDrawable(it)
                    }
                }

                override fun onSuccess(result: Drawable) {
                    imageView.setImageDrawable(result)
                }
            })
        requestBuilder.size(resizeX, resizeY)
        imageLoader.enqueue(requestBuilder.build())
    }

    /**
     * Returning true tells Matisse it may send GIFs to the two GIF methods instead of the static
     * ones.
     */
    override fun supportAnimatedGif(): Boolean {
        return true
    }
}
