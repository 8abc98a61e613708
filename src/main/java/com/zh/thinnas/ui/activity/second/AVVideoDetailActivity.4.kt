package com.zh.thinnas.ui.activity.second

import android.content.pm.ActivityInfo
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.ShareUtil
import java.lang.ref.WeakReference
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.MediaPlayer

class AVVideoDetailActivity(override val layoutResId: Int = R.layout.activity_video_detail) :
    BaseActivity(),
    MediaPlayer.EventListener,
    IVLCVout.OnNewVideoLayoutListener {

    var mDatas: MutableList<FileBean>? = null

    var mPosition: Int = 0

    private var mMediaPlayer: MediaPlayer? = null

    private var mPassivePause = false

    private lateinit var iv_center_status: ImageView

    private var mCurrentPositionTime: Long = 0

    private var mShowFlag: Boolean = false

    private var mIsPlayFinish: Boolean = false

    private var mIsLock: Boolean = false

    private lateinit var iv_play: ImageView

    private lateinit var iv_setting: ImageView

    /**
     * Mode codes that the scale dialog passes to updateVideoSurfaces.
     */
    private var SURFACE_BEST_FIT = 0
    private val SURFACE_FILL = 1
    private val SURFACE_4_3 = 4
    private val SURFACE_16_9 = 5

    private fun onCloseClick() {
        finish()
    }

    private fun onBackClick() {
        onBackPressed()
    }

    // Toggles playback; a finished video is started again from the beginning
    private fun onPlayClick() {
        // With no player, the click does nothing and the icons stay unchanged.
        mMediaPlayer?.let { player ->
            playClickChange(true)
            if (player.isPlaying) {
                iv_play.setImageResource(R.mipmap.icon_video_small_pause)
                iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)
                player.pause()
            } else {
                iv_play.setImageResource(R.mipmap.icon_video_small_play)
                if (mIsPlayFinish) {
                    // A finished video goes through playVideo() instead of play(), so it starts
                    // again rather than resuming.
                    playVideo()
                } else {
                    player.play()
                    // Playback is started first and then sought to mCurrentPositionTime, so a
                    // resume continues from the stored position.
                    player.setTime(mCurrentPositionTime)
                    // Cleared only after a user resume; the pause branch above leaves the flag
                    // unchanged.
                    mPassivePause = false
                }
            }
        }
    }

    private fun onLockClick() {
        mIsLock = !mIsLock
        if (mIsLock) {
            // While locked, showOrHide always gets false; unlocking restores the visibility last
            // recorded in mShowFlag.
            showOrHide(false, true)
        } else {
            showOrHide(mShowFlag, false)
        }
    }

    // In portrait switches to full screen, otherwise behaves like the back key
    private fun onFullScreenClick() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            showFullScreen(true)
        } else {
            onBackPressed()
        }
    }

    private fun onListClick() {
        showList()
    }

    private fun onScaleClick() {
        showScale()
    }

    private fun onRateClick() {
        showRate()
    }

    private fun onTvClick() {
        showTvDialog()
    }

    private fun onShareClick() {
        mDatas?.let {
            // mPosition must be a valid index into mDatas, otherwise this throws
            // IndexOutOfBoundsException.
            ShareUtil.operateShare(this, WeakReference(mFileOperateViewModel), it[mPosition])
        }
    }

    private fun onMoreClick(view: View) {
        showMore(view)
    }

    private fun onOperationClick() {
        mDatas?.let {
            showOperation(it[mPosition])
        }
    }

    private fun onNextClick() {
        // When mDatas is null, nothing happens: no toast and no settings refresh.
        mDatas?.let { datas ->
            if (datas.size > 0) {
                if (mPosition == datas.size - 1) {
                    showToast("当前视频已经是最后一个了！")
                } else {
                    // The position is advanced before indexing, so datas[mPosition] is already the
                    // new video. With 3 items, position 1 becomes 2; at 2 only the toast is shown.
                    changeVideo(datas[++mPosition])
                }
            } else {
                showToast("没有视频！")
            }
            // Runs even when the position did not change, so the settings icon always matches
            // datas[mPosition].
            showOrHideSetting()
        }
    }

    private fun onPreviousClick() {
        mDatas?.let { datas ->
            if (datas.size > 0) {
                if (mPosition == 0) {
                    showToast("当前视频已经是第一个了！")
                } else {
                    // Decremented before indexing, as in onNextClick; at position 0 the list stays
                    // where it is.
                    changeVideo(datas[--mPosition])
                }
            } else {
                showToast("没有视频！")
            }
            showOrHideSetting()
        }
    }

    private fun showScale() {
        val dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.dialog_video_scale))
            .setGravity(Gravity.BOTTOM)
            .setCancelable(true)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        (dialog.findViewById(R.id.ll_container) as LinearLayout?)?.setOnClickListener {
            // Tapping ll_container closes the dialog without changing the surface mode.
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_scale_4_3) as TextView?)?.setOnClickListener {
            updateVideoSurfaces(SURFACE_4_3)
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_scale_16_9) as TextView?)?.setOnClickListener {
            updateVideoSurfaces(SURFACE_16_9)
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_scale_orgin) as TextView?)?.setOnClickListener {
            updateVideoSurfaces(SURFACE_BEST_FIT)
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_scale_full) as TextView?)?.setOnClickListener {
            updateVideoSurfaces(SURFACE_FILL)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showRate() {
        val dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.dialog_video_rate))
            .setGravity(Gravity.BOTTOM)
            .setCancelable(true)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        (dialog.findViewById(R.id.ll_container) as LinearLayout?)?.setOnClickListener {
            // Tapping ll_container closes the dialog and keeps the current rate.
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_2) as TextView?)?.setOnClickListener {
            // The offered rates range from 0.5 to 2.0.
            upVideoRate(2.0f)
            dialog.dismiss()
        }

        (dialog.findViewById(R.id.tv_1_5) as TextView?)?.setOnClickListener {
            upVideoRate(1.5f)
            dialog.dismiss()
        }

        (dialog.findViewById(R.id.tv_1_25) as TextView?)?.setOnClickListener {
            upVideoRate(1.25f)
            dialog.dismiss()
        }

        (dialog.findViewById(R.id.tv_1) as TextView?)?.setOnClickListener {
            upVideoRate(1.0f)
            dialog.dismiss()
        }

        (dialog.findViewById(R.id.tv_0_5) as TextView?)?.setOnClickListener {
            upVideoRate(0.5f)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showOrHideSetting() {
        mDatas?.let {
            // The settings button is hidden for "advideo" files
            if (it[mPosition].fileType == "advideo") {
                iv_setting.visibility = View.GONE
            } else {
                iv_setting.visibility = View.VISIBLE
            }
        }
    }

}
