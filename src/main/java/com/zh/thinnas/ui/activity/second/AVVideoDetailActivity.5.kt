package com.zh.thinnas.ui.activity.second

import android.view.Gravity
import android.view.SurfaceView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.FileVideoDatasBean
import com.zh.thinnas.ui.adapter.AudioDetailAdapter
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.ui.adapter.bean.OperationEntity
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.NameUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.RenameUtils
import com.zh.thinnas.utils.ShareUtil
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.StatusBarUtil
import com.zh.thinnas.utils.TransferItemDataUtils
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.MediaPlayer

class AVVideoDetailActivity : BaseActivity(),
    MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {

    private var mSurfaceView: SurfaceView? = null
    var mDatas: List<FileBean>? = null
    var mPosition = 0


    lateinit var tv_header_title: TextView
    lateinit var tv_header_des: TextView
    lateinit var tv_header_des_active: TextView

    lateinit var tv_title: TextView

    private lateinit var top_surfaceview: SurfaceView

    var mBottomLableAdapterAdd: BottomLableAdapter? = null
    var mBottomLableAdapterDelete: BottomLableAdapter? = null

    private fun showOperation(fileBean: FileBean) {

        val categoryList = MarkUtils.splitMark(fileBean)

        OperationUtil.showCategoryOperation(
            this as AppCompatActivity,
            CheckFileType.checkIsDir(fileBean),
            fileBean.isCollected,
            categoryList,
            addFunction = { data: BottomLabelEntity, adapter: BottomLableAdapter ->

                mBottomLableAdapterAdd = adapter

                MarkUtils.mark(
                    this, fileBean, adapter.mData.size, getMFileOperateViewModel()
                )


            },
            deleteFunction = { data: BottomLabelEntity, adapter: BottomLableAdapter ->
                mBottomLableAdapterDelete = adapter
                getMFileOperateViewModel().doClearUserMark(
                    arrayOf(fileBean), data.labelName
                )

            },
            callBack = {
                when (it) {
                    OperationEntity.SHARE -> {
                        ShareUtil.operateShare(this, WeakReference(getMFileOperateViewModel()), fileBean)
                    }

                    OperationEntity.Download -> {
                        // 下载
                        download(fileBean)
                    }

                    OperationEntity.Delete -> {
                        delete(fileBean)
                    }

                    OperationEntity.ReName -> {
                        // There is no list position in this screen, so -1 is passed.
                        rename(fileBean, -1)
                    }


                    OperationEntity.MoveToDic -> {
                        //移动到文件夹
                        StartActivityUtils.startSelectUploadPathActivity(
                            this,
                            "dir-video-detail",
                            null,
                            true,
                            mutableListOf(fileBean),
                            false,
                            0,
                        )
                    }

                    OperationEntity.Collect -> {
                        // Only 0 and 1 are handled; any other isCollected value leaves the
                        // collection unchanged.
                        if (fileBean.isCollected == 0) {
                            getMFileOperateViewModel().doCollected(fileBean)
                        } else if (fileBean.isCollected == 1) {
                            getMFileOperateViewModel().doRemoveCollected(fileBean)
                        }

                    }

                    else -> {}
                }
            },
        )
    }

    private fun showList() {


        val dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.activity_av_audio_item_list))
            .setGravity(Gravity.BOTTOM)
            .setCancelable(true)
            .setContentWidth(-1)
            .setContentHeight(-1)
            .setContentBackgroundResource(com.zh.thinnas.R.color.transparent)
            .create()


        // The lookups are nullable casts, so a layout without one of these ids leaves that part
        // unset.
        val mRecyclerView = dialog.findViewById(R.id.mRecyclerView_av) as RecyclerView?
        val mAdapter =
            AudioDetailAdapter(this, mDatas ?: ArrayList(), R.layout.item_video_detail)
        mRecyclerView?.layoutManager = WrapContentLinearLayoutManager(this)
        mRecyclerView?.adapter = mAdapter


        val ll_container = dialog.findViewById(R.id.ll_container) as LinearLayout?
        val tv_list = dialog.findViewById(R.id.tv_title) as TextView?
        tv_list?.text = "视频列表"

        ll_container?.let {
            // The full-height content needs status bar padding so the header stays below the bar.
            StatusBarUtil.setPadding(this, it)
        }

        ll_container?.setOnClickListener {
            dialog.dismiss()
        }

        val iv_cancel = dialog.findViewById(R.id.iv_cancel) as ImageView?
        iv_cancel?.setOnClickListener { dialog.dismiss() }

        mAdapter.setOnItemClickListener(object : AudioDetailAdapter.ItemClickListener {
            override fun onItemClick(data: FileBean, position: Int) {
                // The tapped index becomes the current position before switching, so the current
                // position follows the new video.
                mPosition = position
                changeVideo(data)

                showOrHideSetting()

                dialog.dismiss()

            }


        })

        dialog.show()
    }

    // Receives the video list and the selected index, then shows the selected video
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subscribeFileVideoDatas(event: FileVideoDatasBean) {
        // Registered as sticky, so the last posted list is delivered as soon as this subscribes.
        // Any throwable, including views that are not yet assigned, ends the update silently, and
        // nothing plays.
        try {
            this@AVVideoDetailActivity.mDatas = event.mDatas
            mPosition = event.position
            val position = mPosition
            // The surface is assigned before the data checks, so it is set even when nothing
            // plays.
            mSurfaceView = top_surfaceview
            // List and index are stored before these checks, so an out-of-range index still
            // replaces the current state. The header and player are updated only when the index is
            // below the list size.
            if (mDatas == null) return
            if (position >= mDatas!!.size) return

            val fileName = NameUtils.getPreviewFileName(mDatas!![mPosition].fileName)
            val desc = DateUtils.getYMDTime(mDatas!![mPosition].createTime)

            tv_header_title.text = desc
            tv_header_des.text = fileName
            tv_header_des_active.text = fileName

            tv_title.text = mDatas!![mPosition].fileName
            initPlayer()
        } catch (e: Throwable) {
        }
    }

    private fun download(fileBean: FileBean) {
        TransferItemDataUtils.addDownload(
            getMLogViewModel(),
            this, fileBean
        )
    }

    private fun rename(fileBean: FileBean, position: Int) {

        RenameUtils.rename(
            this, fileBean,
            position, getMFileOperateViewModel()
        )

    }
}
