package com.zh.thinnas.ui.activity.second

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.badoo.mobile.util.WeakHandler
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.view.GestureView
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.MediaPlayer

class AVVideoDetailActivity : BaseActivity(), MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {

    private lateinit var gestureview: GestureView
    private lateinit var iv_center_status: ImageView
    private lateinit var iv_setting: ImageView
    private lateinit var iv_lock: ImageView
    private lateinit var ll_bottom: LinearLayout
    private lateinit var ll_video_top: LinearLayout
    private lateinit var rl_bottom_playing: RelativeLayout
    lateinit var tv_header_title: TextView
    lateinit var tv_header_des: TextView
    lateinit var tv_header_des_active: TextView
    lateinit var iv_cover: ImageView
    private lateinit var mSeekBar: SeekBar
    private lateinit var mSeekBar_big: SeekBar
    private lateinit var iv_loading: ImageView
    private lateinit var iv_play: ImageView
    private lateinit var tv_current_time: TextView

    var mDatas: List<FileBean>? = null
    var mPosition = 0

    //是否锁定屏幕
    private var mIsLock: Boolean = false
    //是否显示控制面板
    private var mShowFlag = false
    //是否在静止状态的时候点击了播放或者暂停
    private var mIsClickPlaying = false
    //本地媒体播放器
    private var mMediaPlayer: MediaPlayer? = null
    //默认是否刚启动时暂停
    private var mPassivePause = false
    //默认是否在后台时暂停
    private var mBackPause = false
    //默认是否播放结束
    private var mIsPlayFinish = false

    //设置播放时长
    private var mCurrentPositionTime: Long = 0
    private var mAllTime: Long = 0

    //标记小视频切换过
    private var mRemoveFileBean: FileBean? = null

    private val MSG_UPDATE_PROGRESS = 1000
    /**
     * Progress loop: each message reschedules itself one second later, until pause() or a Paused
     * event removes pending MSG_UPDATE_PROGRESS messages.
     */
    private val handler = WeakHandler(Handler.Callback { msg ->
        when (msg!!.what) {
            MSG_UPDATE_PROGRESS -> {
                // mAllTime receives the player's elapsed time in milliseconds, which is what
                // tv_current_time shows.
                mAllTime = mMediaPlayer!!.time
                mCurrentPositionTime = mMediaPlayer!!.position.toLong()
                mSeekBar.progress = (mCurrentPositionTime * 1000).toInt()
                mSeekBar_big.progress = (mCurrentPositionTime * 1000).toInt()
                tv_current_time.text = TimeUtils.getVideoTimeString(mAllTime)
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000)
            }
        }
        // Returning false lets the message also reach the handler's own handleMessage.
        false
    })

    /**
     * 控制面板的显示与隐藏
     * var isShow :是否显示
     */
    fun showOrHide(isShow: Boolean, isLock: Boolean) {
        mShowFlag = isShow
        mIsLock = isLock
        if (isShow) {
            if (isLock) {
                // 是锁定状态 显示锁图标
                iv_lock.setImageResource(R.mipmap.icon_video_detail_lock)
                // A locked panel disables gestures, so touches cannot seek or change the panel.
                gestureview.setLockEnable(false)
                iv_lock.visibility = View.VISIBLE
                if (checkIsLandscape()) {
                    /**如果是横屏 隐藏底部播放栏 */
                    rl_bottom_playing.visibility = View.GONE
                } else {
                    playClickChange(mIsClickPlaying)
                }
            } else {
                iv_lock.setImageResource(R.mipmap.icon_video_detail_unlock)
                gestureview.setLockEnable(true)
                iv_lock.visibility = View.VISIBLE
                // With the panel unlocked, the top bar and lock icon show only in landscape,
                // overriding the VISIBLE set just above.
                if (checkIsLandscape()) {
                    ll_video_top.visibility = View.VISIBLE
                    iv_lock.visibility = View.VISIBLE
                } else {
                    ll_video_top.visibility = View.GONE
                    iv_lock.visibility = View.GONE
                }

                // The centre button appears only when a player exists and is not playing.
                if (mMediaPlayer != null && !mMediaPlayer!!.isPlaying) {
                    iv_center_status.visibility = View.VISIBLE
                }
                playClickChange(mIsClickPlaying)
            }
        } else {
            // Lock icon and gesture state are updated even while hiding, so the lock persists when
            // the panel is shown again.
            if (isLock) {
                iv_lock.setImageResource(R.mipmap.icon_video_detail_lock)
                gestureview.setLockEnable(false)
            } else {
                iv_lock.setImageResource(R.mipmap.icon_video_detail_unlock)
                gestureview.setLockEnable(true)
            }
            iv_lock.visibility = View.GONE
            ll_video_top.visibility = View.GONE
            iv_center_status.visibility = View.GONE
            rl_bottom_playing.visibility = View.GONE
        }
    }

    /**
     * Toggles playback and does nothing while mMediaPlayer is null.
     */
    private fun playOrPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer!!.isPlaying) {
                pause()
            } else {
                // While resuming, mCurrentPositionTime holds the time saved by pause(), and it is
                // written to the seek bars unscaled.
                mSeekBar.progress = mCurrentPositionTime.toInt()
                mSeekBar_big.progress = mCurrentPositionTime.toInt()
                iv_play.setImageResource(R.mipmap.icon_video_small_play)
                playVideo()
                showOrHide(true, mIsLock)
            }
        }
    }

    private fun playClickChange(isPlaying: Boolean) {
        mIsClickPlaying = isPlaying
        if (isPlaying) {
            /**代表播放状态*/
            ll_bottom.visibility = View.GONE
            rl_bottom_playing.visibility = View.VISIBLE
            iv_setting.visibility = View.GONE
            tv_header_title.visibility = View.GONE
            tv_header_des.visibility = View.GONE
            tv_header_des_active.visibility = View.VISIBLE
        } else {
            rl_bottom_playing.visibility = View.GONE
            ll_bottom.visibility = View.VISIBLE
            iv_setting.visibility = View.VISIBLE
            tv_header_title.visibility = View.VISIBLE
            tv_header_des.visibility = View.VISIBLE
            tv_header_des_active.visibility = View.GONE
        }
    }

    private fun pause() {
        if (mMediaPlayer != null) {
            // Records whether the player was actually playing before this call; false if it was
            // already paused.
            mPassivePause = mMediaPlayer!!.isPlaying
            mMediaPlayer!!.pause()
            // Stores the pause time in milliseconds, replacing the value the progress loop wrote.
            mCurrentPositionTime = mMediaPlayer!!.time
            iv_play.setImageResource(R.mipmap.icon_video_small_pause)
            iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)
            handler.removeMessages(MSG_UPDATE_PROGRESS)
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume nothing has paused the player yet, so playback is not toggled here.
        if (!mBackPause) {
            mBackPause = false
        } else {
            // 判断小视频时候有切换过
            if (mRemoveFileBean != null) {
                // onPause always clears mRemoveFileBean, so this copy into mDatas[mPosition] only
                // runs when it was assigned after that call; mPosition must be a valid index or
                // this throws.
                mDatas?.let {
                    it[mPosition].let { fileBean ->
                        fileBean.filePath
                        fileBean.time_out = mRemoveFileBean!!.time_out
                        fileBean.filePath = mRemoveFileBean!!.filePath
                        fileBean.fileSnapshot = mRemoveFileBean!!.fileSnapshot
                        fileBean.fileName = mRemoveFileBean!!.fileName
                    }
                }
                // Cleared so the same swap is not applied again on a later resume.
                mRemoveFileBean = null
            }
            //播放
            playOrPause()
        }
    }

    /**
     * Marks that the player was paused by leaving the screen, so onResume resumes playback.
     */
    override fun onPause() {
        super.onPause()
        mBackPause = true
        mRemoveFileBean = null
        pause()
    }

    /**
     * A null event is ignored.
     */
    override fun onEvent(event: MediaPlayer.Event?) {
        if (event != null) {
            when (event.type) {
                MediaPlayer.Event.Buffering -> {
                    iv_loading.visibility = View.VISIBLE
                    iv_center_status.visibility = View.GONE
                }
                MediaPlayer.Event.Playing -> {
                    mIsPlayFinish = false
                    LoggerUtils.d("Playing")
                    iv_loading.visibility = View.GONE
                    iv_center_status.visibility = View.GONE
                    iv_play.setImageResource(R.mipmap.icon_video_small_play)
                }
                MediaPlayer.Event.Paused -> {
                    LoggerUtils.d("Paused")
                    handler.removeMessages(MSG_UPDATE_PROGRESS)
                    iv_play.setImageResource(R.mipmap.icon_video_small_pause)
                    iv_center_status.setImageResource(R.mipmap.icon_video_detail_pause)
                    centerStatusVisibility()
                }
                // End of playback resets both times to zero, and the seek bars and time text are
                // then set to 0.
                MediaPlayer.Event.Stopped -> {
                    LoggerUtils.d("Stopped")
                    iv_loading.visibility = View.GONE
                    // Cleared again by the next Playing event.
                    mIsPlayFinish = true
                    mCurrentPositionTime = 0
                    mAllTime = 0
                    centerStatusVisibility()
                    iv_play.setImageResource(R.mipmap.icon_video_small_pause)
                    iv_center_status.setImageResource(R.mipmap.icon_play_second)
                    mSeekBar.progress = mAllTime.toInt()
                    mSeekBar_big.progress = mAllTime.toInt()
                    tv_current_time.text = TimeUtils.getVideoTimeString(mAllTime)
                    centerStatusVisibility()
                }
                // The first position update means frames are rendering, so the cover and loader
                // are hidden.
                MediaPlayer.Event.PositionChanged -> {
                    // 开始播放 隐藏封面和加载图标
                    iv_cover.visibility = View.GONE
                    iv_loading.visibility = View.GONE
                    iv_center_status.visibility = View.GONE
                }
                // Posts an immediate update, which also restarts the progress loop after a pause.
                MediaPlayer.Event.TimeChanged -> {
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS)
                }
            }
        }
    }

}
