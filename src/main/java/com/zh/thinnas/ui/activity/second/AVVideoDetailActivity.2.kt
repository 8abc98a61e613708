package com.zh.thinnas.ui.activity.second

import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.badoo.mobile.util.WeakHandler
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.dlna.CastManager
import com.zh.thinnas.dlna.DeviceManager
import com.zh.thinnas.dlna.IUIUpdateListener
import com.zh.thinnas.ui.adapter.DialogTvAdapter
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.MediaPlayer

class AVVideoDetailActivity : BaseActivity(), MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {

    private var mBindToTvFlag = false
    private var mTvDialogPlus: DialogPlus? = null
    private var mConnectManager: DeviceManager? = null
    private var mCurrentPositionTime = 0L

    private var mDevices = mutableListOf<LelinkServiceInfo>()

    private var mTvMultipleStatusView: MultipleStatusView? = null

    private var mTvRefreshLoading: Animation? = null

    private var mDialogTvAdapter: DialogTvAdapter? = null
    private var mIsStartStatistics = false
    private var mIsStartStatisticsTimes = false
    private var mLogStatisticsParentId: Int? = null

    var mSelectInfo: LelinkServiceInfo? = null

    private val tickerChannel: ReceiveChannel<Unit>

    private val mUIListener: IUIUpdateListener

    private val handler = WeakHandler()

    /**
     * Runs on the handler so list changes and view updates happen on the thread that created it,
     * not the SDK callback thread. Null lists and null entries are skipped, and devices already in
     * the list are not added twice.
     */
    private fun updateBrowseAdapter(infos: List<LelinkServiceInfo?>?) {
        handler.post {
            if (infos != null) {
                for (info in infos) {
                    if (info != null) {
                        if (!mDevices.contains(info)) {
                            mDevices.add(info)
                        }
                    }
                }
            }
            if (mTvMultipleStatusView != null) {
                // view status 1 = loading, 0 = content
                if (mDevices.size == 0 && mTvMultipleStatusView!!.viewStatus != 1) {
                    mTvMultipleStatusView!!.showLoading()
                } else if (mDevices.size > 0 && mTvMultipleStatusView!!.viewStatus != 0) {
                    mTvMultipleStatusView!!.showContent()
                }
            }
            if (mDialogTvAdapter != null) {
                mDialogTvAdapter!!.notifyDataSetChanged()
            }
        }
    }

    private fun showTvDialog() {
        // The dialog and its views are built once and reused on later calls.
        if (mTvDialogPlus == null) {
            mTvDialogPlus = DialogPlus.newDialog(this)
                    .setContentHolder(ViewHolder(R.layout.dailog_tv))//设置dialog的布局文件
                    .setGravity(Gravity.CENTER)
                    .setCancelable(false)
                    .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentBackgroundResource(R.color.transparent)
                    .create()
            mTvDialogPlus?.apply {
                val mTvRecyclerView = findViewById(R.id.mRecyclerView) as RecyclerView?
                mTvMultipleStatusView = findViewById(R.id.multipleStatusView) as MultipleStatusView?
                val mCancel = findViewById(R.id.iv_cancel) as ImageView?
                val mRefresh = findViewById(R.id.iv_refresh) as ImageView?
                mCancel?.setOnClickListener {
                    tvstopSearch()
                    dismiss()
                }
                mRefresh?.setOnClickListener { v ->
                    if (mTvRefreshLoading == null) {
                        mTvRefreshLoading = AnimationUtils.loadAnimation(this@AVVideoDetailActivity, R.anim.tv_search_loading)
                    }
                    mTvRefreshLoading?.let {
                        v.startAnimation(it)
                        it.start()
                    }
                    tvStartBrowse(true)
                }
                mTvRecyclerView?.layoutManager = WrapContentLinearLayoutManager(this@AVVideoDetailActivity, LinearLayoutManager.VERTICAL, false)
                // The adapter holds mDevices itself, so devices added in updateBrowseAdapter
                // appear after notifyDataSetChanged.
                mDialogTvAdapter = DialogTvAdapter(this@AVVideoDetailActivity, mDevices)
                mTvRecyclerView?.adapter = mDialogTvAdapter
                mDialogTvAdapter?.setOnItemClickListener { data, _ ->
                    mSelectInfo = data
                    // mSelectInfo is set first so the connect call can see the chosen device. Then
                    // the search stops and playback seeks to the local position.
                    tvConnect()
                    tvstopSearch()
                    // toInt keeps only the low 32 bits, so positions above Int.MAX_VALUE wrap
                    // around.
                    tvProgress(mCurrentPositionTime.toInt())
                    dismiss()
                }
            }
        }
        mTvDialogPlus?.apply {
            // If already bound, only a new search runs. Otherwise the listeners are attached and
            // the SDK is bound.
            if (mBindToTvFlag) {
                tvStartBrowse(true)
            } else {
                mConnectManager = DeviceManager.sInstance
                mConnectManager?.let {
                    it.setUIListener(mUIListener)
                    LelinkSourceSDK.getInstance().setBindSdkListener(it.bindListener)
                            .setBrowseResultListener(it.browseListener)
                            .setConnectListener(it.connectListener)
                            .setPlayListener(CastManager.sInstance.lelinkPlayerListener)
                            .setSdkInitInfo(MyApplication.context, "YOUR_LELINK_APP_ID", "YOUR_LELINK_APP_SECRET")
                            .bindSdk()
                }

            }
            // Same rule as updateBrowseAdapter: an empty list shows loading, otherwise the list is
            // shown.
            if (mDevices.size == 0) {
                mTvMultipleStatusView?.showLoading()
            } else {
                mTvMultipleStatusView?.showContent()
            }
            mDialogTvAdapter?.let {
                it.notifyDataSetChanged()
            }
            // show() runs only when the dialog is hidden, so repeated calls don't show it twice.
            if (!isShowing) {
                show()
            }
        }
    }

    private fun tvProgress(progress: Int?) {
        // A null progress skips the seek.
        progress?.run {
            LelinkSourceSDK.getInstance().seekTo(this)
        }
    }

    private fun tvPlay() {
        startPlayMedia()
    }

    private fun tvPause() {
        LelinkSourceSDK.getInstance()?.pause()
    }

    private fun tvStop() {
        LelinkSourceSDK.getInstance()?.stopPlay()
    }

    private fun tvVolumeUp() {
        LelinkSourceSDK.getInstance()?.addVolume()
    }

    private fun tvVolumeSub() {
        LelinkSourceSDK.getInstance()?.subVolume()

    }

    private fun timeStatistics() {
        if (!mIsStartStatistics) {
            launch {
                // The loop runs once per tick until the channel closes. The first tick after
                // mIsStartStatisticsTimes is set reports type 0 and clears the flag. Later ticks
                // report type 1 with mLogStatisticsParentId.
                for (tick in tickerChannel) {
                    if (mIsStartStatisticsTimes) {
                        mIsStartStatisticsTimes = false
                        getMLogViewModel().doUserTypeTimeStatics("video", 0)
                    } else {
                        getMLogViewModel().doUserTypeTimeStatics("video", 1, mLogStatisticsParentId)
                    }
                }
            }

        }
    }
}
