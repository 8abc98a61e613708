package com.zh.thinnas.ui.activity.second

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.badoo.mobile.util.WeakHandler
import com.blankj.utilcode.util.BarUtils
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.DecimalFormatUtils
import com.zh.thinnas.utils.DeleteUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.view.GestureView
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.MediaPlayer

class AVVideoDetailActivity : BaseActivity(), MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {

    private lateinit var gestureview: GestureView
    private lateinit var iv_volume_briness: ImageView
    private lateinit var tv_volume_briness: TextView
    private lateinit var ll_volume_briness: LinearLayout
    private lateinit var mSeekBar: SeekBar
    private lateinit var mSeekBar_big: SeekBar
    private lateinit var tv_current_time: TextView
    private var mSurfaceView: SurfaceView? = null
    private lateinit var tv_tip_play_progress: TextView
    private lateinit var iv_play:ImageView
    private lateinit var iv_center_status:ImageView
    private var mVlcVout: IVLCVout? = null
    private var mMediaPlayer: MediaPlayer? = null

    private var SURFACE_BEST_FIT = 0
    private val SURFACE_FILL = 1
    private val SURFACE_16_9 = 2
    private val SURFACE_4_3 = 3
    private var CURRENT_SIZE = SURFACE_BEST_FIT

    private var mVideoHeight = 0
    private var mVideoWidth = 0
    private var mVideoWidthScale = 0
    private var mVideoHeightScale = 0

    private var mShowFlag = true
    private var mIsPlayFinish = false

    private var mIsLock = false

    private var mActionBarHeight = 0
    private  var mStatusHeight:Int = 0

    /**
     * Sizes the SurfaceView to the video for the chosen mode and centres it in the parent. It also
     * records the mode in CURRENT_SIZE.
     */
    private fun updateVideoSurfaces(scale: Int = SURFACE_BEST_FIT) {
        showOrbar()
        CURRENT_SIZE = scale

        var sw: Int
        var sh: Int

        if (requestedOrientation == SCREEN_ORIENTATION_PORTRAIT) {
            sw = ScreenUtil.sScreenWidth
       // The bar heights are looked up only while still zero and then kept for later calls.
       if (mStatusHeight == 0)
           mStatusHeight =  BarUtils.getStatusBarHeight()
            if (mActionBarHeight == 0)
                mActionBarHeight =   BarUtils.getActionBarHeight()
            sh = ScreenUtil.sScreenHeight - mStatusHeight -
                    mActionBarHeight

            LoggerUtils.d("竖屏 sw:$sw   sh:$sh");
        } else {
            // In landscape the stored screen height is used as the width and the screen width as
            // the height.
            sw = ScreenUtil.sScreenHeight
            sh = ScreenUtil.sScreenWidth
            LoggerUtils.d("横屏 sw:$sw   sh:$sh");
        }



        // Without a window size no ratio can be computed.
        if (sw == 0 || sh == 0) {
            LoggerUtils.d("Invalid window size")
            return
        }

        mVideoWidthScale = when (CURRENT_SIZE) {
            SURFACE_BEST_FIT -> mVideoWidth
            // Fill uses the window size itself, so the ratio is 1 and the surface stretches to the
            // whole window regardless of the video's aspect.
            SURFACE_FILL -> sw
            SURFACE_16_9 -> mVideoWidth * 16
            SURFACE_4_3 -> mVideoWidth * 4
            else -> mVideoWidth
        }
        mVideoHeightScale = when (CURRENT_SIZE) {
            SURFACE_BEST_FIT -> mVideoHeight
            SURFACE_FILL -> sh
            SURFACE_16_9 -> mVideoHeight * 9
            SURFACE_4_3 -> mVideoHeight * 3
            else -> mVideoHeight
        }

        // 按宽高中较大的缩放比把视频缩放到窗口内
        val max = Math.max(mVideoWidthScale * 1.0F / sw, mVideoHeightScale * 1.0F / sh)
        // When the video size is still zero, max is 0; a ratio of 1 avoids dividing by zero, and
        // the zero size is then rejected at the check below.
        val ratio = if (max == 0.0F) 1.0F else max

        // Ceil in order to avoid black borders.
        val finalWidth = Math.ceil(mVideoWidthScale.toFloat().toDouble() / ratio.toDouble()).toInt()
        val finalHeight = Math.ceil(mVideoHeightScale.toFloat() / ratio.toDouble()).toInt()

        // The video size stays zero until the player reports a layout, so an early call leaves the
        // surface unchanged.
        if (finalWidth == 0 || finalHeight == 0) {
            LoggerUtils.d("Invalid surface size");
            return;
        }


        mSurfaceView?.run {

            (layoutParams as ConstraintLayout.LayoutParams).apply {
                width = finalWidth
                height = finalHeight
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
                leftToLeft = ConstraintSet.PARENT_ID
                rightToRight = ConstraintSet.PARENT_ID
                // Assigning the params back makes the view lay itself out again with the new size.
                layoutParams = this
            }
            invalidate();
            // Keeps the player's output size equal to the view size just set.
            mVlcVout?.run {
                setWindowSize(finalWidth, finalHeight)

            }


        }
    }

    private val MSG_UPDATE_PROGRESS = 0x0001

    private var mRate = 1.0f
    /**
     * While playing at one of the listed rates, each message posts the next one with no delay.
     * Once paused, or at any other rate, the loop stops and must be restarted by sending
     * MSG_UPDATE_PROGRESS again.
     */
    private val handler: WeakHandler = WeakHandler {
        if (it.what == MSG_UPDATE_PROGRESS) {
            mMediaPlayer?.takeIf { it.isPlaying }?.apply {
                val time = this.time
                mSeekBar.progress = time.toInt()
                mSeekBar_big.progress = time.toInt()
                tv_current_time.text = TimeUtils.getVideoTimeString(time)
                when (mRate) {
                    0.5f -> handler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                    1f -> handler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                    1.25F -> handler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                    1.5f -> handler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                    2f -> handler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                }
            }
        }

        return@WeakHandler true
    }


    private fun delete(fileInfoEntity: FileBean) {

        DeleteUtils.delete(this, fileInfoEntity, -1, mFileOperateViewModel)
    }


    /**
     * The rate is stored first, because the progress loop reads mRate to decide whether it goes
     * on.
     */
    private fun upVideoRate(rate: Float) {
        mRate = rate
        mMediaPlayer?.apply {
            showToast("$rate" + "X")
            setRate(rate)
        }
    }

    private fun centerStatusVisibility() {
        // While locked, the centre status icon stays hidden.
        if (!mIsLock) {
            iv_center_status.visibility = View.VISIBLE
        }
    }

    /**
     * 手势控制：单击、双击、音量、亮度、进度
     */
    private fun enableGesture() {

        gestureview.setGestureEnable(true);
        gestureview.setGestureListener(object : GestureView.GestureListener {

            override fun getActivityWindow(): Window = window
            override fun getCurrent(): Long = mMediaPlayer?.time ?: 0
            override fun getDuration(): Long = mMediaPlayer?.length ?: 0
            override fun onDown() {

                LoggerUtils.d("onDown")
            }

            override fun onGestureSingleTap() {
                //单击显示或隐藏top
                if (checkIsLandscape()) {
                    mShowFlag = !mShowFlag
                    showOrHide(mShowFlag, mIsLock)
                }

            }

            override fun onGestureDoubleTap() {
                //双击 暂停播放
                mMediaPlayer?.run {
                    if (isPlaying) {
                        iv_play.setImageResource(R.mipmap.icon_video_small_pause)
                        iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)
                        pause()
                    } else {
                        playClickChange(true)
                        iv_play.setImageResource(R.mipmap.icon_video_small_play)
                        // After playback has finished, play() alone does not restart it, so the
                        // video is started again through playVideo().
                        if (mIsPlayFinish) {
                            playVideo()
                        } else {
                            play()
                        }

                    }
                }
            }

            override fun onGestureVolume(volume: Int, max: Int) {
                LoggerUtils.d("音量：duration:$volume MaxVolume:$max")
                ll_volume_briness.visibility = View.VISIBLE
                if (volume == 0) iv_volume_briness.setImageResource(R.mipmap.icon_volume_small) else iv_volume_briness.setImageResource(
                    R.mipmap.icon_volume_smsmall
                )
                iv_center_status.visibility = View.GONE
                // Integer division: volume 7 of max 15 gives 46%. A max of 0 would throw.
                tv_volume_briness.text = DecimalFormatUtils.format(100 * volume / max) + "%"
            }

            override fun onGestureBrightness(brightness: Float) {
                LoggerUtils.d("亮度：brightness：$brightness")
                ll_volume_briness.visibility = View.VISIBLE
                if (brightness == 0F) iv_volume_briness.setImageResource(R.mipmap.icon_briteness_small) else iv_volume_briness.setImageResource(
                    R.mipmap.icon_briteness_big
                )
                iv_center_status.visibility = View.GONE
                tv_volume_briness.text = DecimalFormatUtils.format(100 * brightness) + "%"
            }

            override fun onGestureProgress(progress: Long, duration: Long) {

                mMediaPlayer?.run {
                    tv_tip_play_progress.visibility = View.VISIBLE
                    tv_tip_play_progress.text =
                        TimeUtils.getVideoTimeString(progress) + "/" + TimeUtils.getVideoTimeString(
                            duration
                        )
                    mSeekBar.progress = progress.toInt()
                    mSeekBar_big.progress = progress.toInt()
                    tv_current_time.text =
                        TimeUtils.getVideoTimeString(progress).toString()
                    // Pauses the progress loop during a drag, so the player's time does not
                    // overwrite the position being dragged to.
                    handler.removeMessages(MSG_UPDATE_PROGRESS)
                }
                LoggerUtils.d("进度：progress：$progress duration：$duration")
            }

            override fun onGestureProgressUp(progress: Long, duration: Long) {
                mMediaPlayer?.run {
                    tv_tip_play_progress.visibility = View.GONE
                    mSeekBar.progress = progress.toInt()
                    mSeekBar_big.progress = progress.toInt()
                    tv_current_time.text =
                        TimeUtils.getVideoTimeString(progress).toString()
                    // Seeks before the loop restarts, so the first update reads the new time.
                    setTime(progress)
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                }
                LoggerUtils.d("进度up：progress：$progress duration：$duration")
            }

            override fun onScrollGestureEnd() {
                LoggerUtils.d("onScrollGestureEnd")
                ll_volume_briness.visibility = View.GONE
                mMediaPlayer?.run {

                    // With no player, the centre icon is always shown.
                    if (isPlaying) iv_center_status.visibility = View.GONE else iv_center_status.visibility = View.VISIBLE
                } ?: kotlin.run {
                    iv_center_status.visibility = View.VISIBLE
                }
            }
        })
    }

}
