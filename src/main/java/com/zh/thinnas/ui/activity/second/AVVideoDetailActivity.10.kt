package com.zh.thinnas.ui.activity.second

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.badoo.mobile.util.WeakHandler
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.dlna.DeviceManager
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.ShareUtil
import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.MediaPlayer

class AVVideoDetailActivity : BaseActivity(), MediaPlayer.EventListener,
    IVLCVout.OnNewVideoLayoutListener {

    private var mMediaPlayer: MediaPlayer? = null

    private var mLogStatisticsParentId: Int? = null

    private val handler = WeakHandler()

    private var mTvDialogPlus : DialogPlus? = null
    private var mConnectManager: DeviceManager? = null

    private var mBindToTvFlag = false

    var mDatas: List<FileBean>? = null
    var mPosition = 0

    private var mRemoveFileBean: FileBean? = null

    private var mVideoWidth = 0
    private var mVideoHeight = 0

    private fun showMore(view: View) {
        val dialogPlus = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.popwindow_playing_more))
            .setGravity(Gravity.BOTTOM or Gravity.RIGHT)
            .setInAnimation(R.anim.vdieo_right_in)
            .setOutAnimation(R.anim.vdieo_right_out)
            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        // With no list loaded the dialog still shows, but none of its actions get listeners.
        mDatas?.let { datas ->
            val bean = datas[mPosition]
            (dialogPlus.findViewById(R.id.ll_share) as LinearLayout?)?.setOnClickListener {
                ShareUtil.operateShare(this, WeakReference(mFileOperateViewModel), datas[mPosition])
                dialogPlus.dismiss()
            }
            (dialogPlus.findViewById(R.id.rl_container) as RelativeLayout?)?.setOnClickListener {
                dialogPlus.dismiss()
            }
            (dialogPlus.findViewById(R.id.tv_rate) as TextView?)?.text = "播放速度" + mRate + "X"
            (dialogPlus.findViewById(R.id.ll_rate) as LinearLayout?)?.setOnClickListener {
                showRate()
                dialogPlus.dismiss()
            }
            val tvScale = dialogPlus.findViewById(R.id.tv_scale) as TextView?
            when (CURRENT_SIZE) {
                1 -> tvScale?.text =
                    "屏幕比例充满屏幕"
                2 -> tvScale?.text =
                    "屏幕比例16:9"
                3 -> tvScale?.text =
                    "屏幕比例4:3"
                else -> tvScale?.text =
                    "屏幕比例"
            }
            (dialogPlus.findViewById(R.id.ll_scale) as LinearLayout?)?.setOnClickListener {
                showScale()
                dialogPlus.dismiss()
            }
            // Items of type "advideo" cannot be collected, so that row is hidden.
            if (bean.fileType != "advideo") {
                val ivCollection = dialogPlus.findViewById(R.id.iv_collection) as ImageView?
                if (bean.isCollected == 0) {
                    ivCollection?.setImageResource(R.mipmap.icon_video_collect)
                } else {
                    ivCollection?.setImageResource(R.mipmap.icon_video_collectied)
                }
                (dialogPlus.findViewById(R.id.ll_collection) as LinearLayout?)?.setOnClickListener {
                    if (bean.isCollected == 0) {
                        mFileOperateViewModel.doCollected(bean)
                    } else {
                        mFileOperateViewModel.doRemoveCollected(bean)
                    }
                    dialogPlus.dismiss()
                }
            } else {
                (dialogPlus.findViewById(R.id.ll_collection) as LinearLayout?)?.visibility = View.GONE
            }
            (dialogPlus.findViewById(R.id.ll_download) as LinearLayout?)?.setOnClickListener {
                download(bean)
                dialogPlus.dismiss()
            }
        }
        dialogPlus.show()
    }

    /**
     * Only the exact landscape constant counts; sensor or reverse landscape return false.
     */
    private fun checkIsLandscape(): Boolean = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

    //根据当前屏幕大小更新Surface的大小
    private var CURRENT_SIZE = 1
    private var mRate = 0f

    override fun getLayoutId() = R.layout.activity_av_video_detail

    override fun onDestroy() {
        // Cleanup steps run in order inside one runCatching, so an exception stops the remaining
        // steps but is swallowed; the statistics call and super.onDestroy below still always run.
        runCatching {
            mConnectManager?.setUIListener(null)
            // 解绑VLC
            mMediaPlayer?.release()
            mMediaPlayer?.vlcVout?.detachViews()
            EventBus.getDefault().unregister(this)
            // 取消盒子搜索
            LelinkSourceSDK.getInstance()?.stopBrowse()
            // 解绑乐播
            if (mBindToTvFlag) {
                LelinkSourceSDK.getInstance()?.unBindSdk()
            }
            // 清除消息队列
            handler.removeCallbacksAndMessages(null)
            mTvDialogPlus?.dismiss()
            mTvDialogPlus = null
        }
        mLogViewModel.doUserTypeTimeStatics("video", 2, mLogStatisticsParentId)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            // mRemoveFileBean changes only when the result carries "removeFile"; otherwise the
            // earlier value stays.
            if (it.hasExtra("removeFile")) {
                mRemoveFileBean = it.getParcelableExtra("removeFile") as FileBean?
                LoggerUtils.d("移动文件 返回值 $mRemoveFileBean")
            }
        }
    }


    override fun onNewVideoLayout(
        vlcVout: IVLCVout,
        width: Int,
        height: Int,
        visibleWidth: Int,
        visibleHeight: Int,
        sarNum: Int,
        sarDen: Int
    ) {
        // Re-layout only when the decoded size actually changes, so repeated callbacks with the
        // same width and height don't resize the surfaces again; the stored size is what later
        // scale changes work from.
        if (mVideoWidth != width || mVideoHeight != height) {
            mVideoWidth = width
            mVideoHeight = height
            updateVideoSurfaces(CURRENT_SIZE);
        }
    }
}
