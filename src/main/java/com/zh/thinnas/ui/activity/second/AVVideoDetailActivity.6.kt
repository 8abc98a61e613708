package com.zh.thinnas.ui.activity.second

import android.net.Uri
import android.text.TextUtils
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import coil.Coil
import coil.load
import coil.request.ImageRequest
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.LoadPathUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.NameUtils
import com.zh.thinnas.utils.SpaceFileRealPathUtils
import com.zh.thinnas.utils.URLUtils
import java.io.File
import java.lang.ref.WeakReference
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * AV 视频详情页
 */
class AVVideoDetailActivity : BaseActivity(), IVLCVout.OnNewVideoLayoutListener,
    MediaPlayer.EventListener {

    var mPosition: Int = 0
    var mDatas: MutableList<FileBean>? = null

    lateinit var iv_cover: ImageView
    private lateinit var iv_loading: ImageView
    private lateinit var iv_play: ImageView
    private lateinit var iv_center_status: ImageView

    private lateinit var mSeekBar: SeekBar
    private lateinit var mSeekBar_big: SeekBar

    private lateinit var tv_current_time: TextView
    private lateinit var tv_all_time: TextView

    lateinit var tv_header_title: TextView
    lateinit var tv_header_des: TextView
    lateinit var tv_header_des_active: TextView

    lateinit var tv_title: TextView

    private var mMediaPlayer: MediaPlayer? = null
    private var mMedia: Media? = null
    private var mSurfaceView: SurfaceView? = null

    /**
     * 更改视频
     */
    fun changeVideo(data: FileBean) {
        // The loading indicator and cover stay visible until playback of the new item takes over.
        // The center status icon is hidden meanwhile.
        iv_loading.setVisibility(View.VISIBLE)
        iv_center_status.setVisibility(View.GONE)
        iv_cover.setVisibility(View.VISIBLE)

        // Max is set to 0 along with progress so the bars show no length until the new video
        // reports its duration.
        mSeekBar.progress = 0
        mSeekBar.max = 0

        mSeekBar_big.progress = 0
        mSeekBar_big.max = 0

        // The time labels are reset before the new media loads, so no leftover time from the
        // previous video is shown.
        tv_current_time.text = "00:00"
        tv_all_time.text = "00:00"

        iv_play.setImageResource(R.mipmap.icon_video_small_pause)
        iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)


        // The preview name is computed once and shared by both header description views.
        val previewFileName = NameUtils.getPreviewFileName(data.fileName)

        tv_header_title.setText(DateUtils.getYMDTime(data.createTime))
        tv_header_des.setText(previewFileName)
        tv_header_des_active.setText(previewFileName)

        // The title comes from mDatas at mPosition, not from data. mPosition must be a valid index
        // into mDatas, or this throws. A null list leaves the previous title in place.
        mDatas?.let { list ->
            tv_title.setText(list[mPosition].fileName)
        }

        // The path lookup reports back through the callback. On failure a toast is shown, and the
        // cover and playback steps for this item are skipped.
        SpaceFileRealPathUtils.realPath(
            WeakReference(this).get(),
            mPathViewModel,
            data,
            { _, isSuccess ->
                if (isSuccess) {

                    // 封面：优先加载快照，失败或没有时用本地缩略图，再没有则从视频中截取
                    if (!TextUtils.isEmpty(data.fileSnapshot)) {
                        // The snapshot URL is derived from the whole FileBean, not from the
                        // fileSnapshot string alone.
                        val url = URLUtils.getSnapShot(data)

                        iv_cover.let { iv ->
                            val imageLoader = Coil.imageLoader(iv.context)
                            // The later target(onStart, onError, onSuccess) call replaces
                            // target(iv), so every drawable reaches the view only through those
                            // lambdas.
                            val request = ImageRequest.Builder(iv.context)
                                .data(url)
                                .target(iv)
                                .target(
                                    onStart = { placeholder ->
                                        placeholder?.let {
                                            // onStart receives the request's placeholder, so the
                                            // error-default image is shown while the snapshot
                                            // loads.
                                            iv.setImageDrawable(it)
                                        }
                                    },
                                    onError = { errorDrawable ->
                                        errorDrawable?.let {
                                            // This fallback runs only when Coil passes a non-null
                                            // error drawable. The error(...) resource set on this
                                            // request supplies one.
                                            if (!TextUtils.isEmpty(data.thumbnailPath)) {
                                                // The !! cannot fail here, because TextUtils.isEmpty
                                                // is true for null and that case was just excluded.
                                                iv.load(File(data.thumbnailPath!!)) {
                                                    placeholder(R.mipmap.icon_error_default)
                                                    error(R.mipmap.icon_error_default)
                                                    target(
                                                        onSuccess = { success ->
                                                            iv.setImageDrawable(success)
                                                        },

                                                        onError = { error ->
                                                            error?.let {
                                                                iv.setImageDrawable(it)
                                                            }
                                                        }
                                                    )
                                                }
                                            } else {
                                                // A frame is taken from the video only when there is
                                                // neither a snapshot nor a thumbnail path. A
                                                // returned bitmap is preferred over a returned file
                                                // path. If both are null, the view keeps whatever
                                                // drawable it already shows.
                                                LoadPathUtils.getVideoThumbnail(
                                                    WeakReference(this@AVVideoDetailActivity), data
                                                ) { bitmap, path ->
                                                    if (bitmap != null) {
                                                        iv.load(bitmap) {
                                                            placeholder(R.mipmap.icon_error_default)
                                                            error(R.mipmap.icon_error_default)
                                                            target(
                                                                onSuccess = { success ->
                                                                    iv.setImageDrawable(success)
                                                                },

                                                                onError = { error ->
                                                                    error?.let {
                                                                        iv.setImageDrawable(it)
                                                                    }
                                                                }
                                                            )
                                                        }
                                                    } else if (path != null) {
                                                        iv.load(File(path)) {
                                                            placeholder(R.mipmap.icon_error_default)
                                                            error(R.mipmap.icon_error_default)
                                                            target(
                                                                onSuccess = { success ->
                                                                    iv.setImageDrawable(success)
                                                                },

                                                                onError = { error ->
                                                                    error?.let {
                                                                        iv.setImageDrawable(it)
                                                                    }
                                                                }
                                                            )
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    },
                                    onSuccess = { result ->
                                        iv.setImageDrawable(result)
                                    }
                                )
                                .placeholder(R.mipmap.icon_error_default)
                                .error(R.mipmap.icon_error_default)
                                .build()
                            imageLoader.enqueue(request)
                        }
                    } else {
                        // No snapshot is set, so the stored thumbnail file is tried before
                        // extracting a frame from the video.
                        if (!TextUtils.isEmpty(data.thumbnailPath)) {
                            iv_cover.let { iv ->
                                iv.load(File(data.thumbnailPath!!)) {
                                    placeholder(R.mipmap.icon_error_default)
                                    error(R.mipmap.icon_error_default)
                                    target(
                                        onStart = { placeholder ->
                                            placeholder?.let {
                                                iv.setImageDrawable(it)
                                            }
                                        },

                                        onSuccess = { success ->
                                            iv.setImageDrawable(success)
                                        },

                                        onError = { error ->
                                            error?.let {
                                                iv.setImageDrawable(it)
                                            }
                                        }
                                    )
                                }
                            }
                        } else {
                            // Same frame fallback as in the snapshot error path: the bitmap is
                            // used first, then the file path, and nothing is loaded when both are
                            // null.
                            LoadPathUtils.getVideoThumbnail(
                                WeakReference(this@AVVideoDetailActivity),
                                data
                            ) { bitmap, path ->
                                if (bitmap != null) {
                                    iv_cover.let { iv ->
                                        iv.load(bitmap) {
                                            placeholder(R.mipmap.icon_error_default)
                                            error(R.mipmap.icon_error_default)
                                            target(
                                                onSuccess = { success ->
                                                    iv.setImageDrawable(success)
                                                },

                                                onError = { error ->
                                                    error?.let {
                                                        iv.setImageDrawable(it)
                                                    }
                                                }
                                            )
                                        }
                                    }
                                } else if (path != null) {
                                    iv_cover.let { iv ->
                                        iv.load(File(path)) {
                                            placeholder(R.mipmap.icon_error_default)
                                            error(R.mipmap.icon_error_default)
                                            target(
                                                onSuccess = { success ->
                                                    iv.setImageDrawable(success)
                                                },

                                                onError = { error ->
                                                    error?.let {
                                                        iv.setImageDrawable(it)
                                                    }
                                                }
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Called after the cover load has been started and before the media is
                    // attached, so the controls switch state even if media creation later fails.
                    playClickChange(true)

                    // Playback starts only when both the surface view and the player exist.
                    // Without them the cover still loads but nothing plays.
                    mSurfaceView?.let {
                        mMediaPlayer?.let { player ->
                            val stringBuilder = StringBuilder()
                            // ":fullscreen" is the only option added to the media before it is
                            // attached to the player.
                            stringBuilder
                                .append(":fullscreen")
                            // A throw while building the URL, creating the Media or attaching it
                            // only prints the stack trace. play() runs only when the whole block
                            // finished without throwing.
                            runCatching {
                                val url = URLUtils.getFilePathUrl(data)
                                mMedia = Media(MyApplication.getLibVLC(), Uri.parse(url))
                                LoggerUtils.d("文件地址结束：" + Uri.parse(url))
                                mMedia?.let { media ->
                                    media.addOption(stringBuilder.toString())
                                    player.setMedia(media)
                                    // setMedia keeps its own reference to the media, so the local
                                    // reference from the constructor is released right away. The
                                    // player goes on using the media after this call.
                                    media.release()
                                }
                            }.onSuccess {
                                // 开始播放视频
                                player.play()
                            }.onFailure { e ->
                                e.printStackTrace()
                            }
                        }
                    }
                } else {
                    showToast("获取地址失败")
                }
            }
        )

    }
}
