/*
 * Shows the list of downloads to the phone, backed by the shared download list held in
 * FileManagerHelper. initData binds the views, reads the title, makes sure the download folder
 * exists, and wraps the shared list in an adapter. It then registers a TransferContainer so the
 * helper can push list changes to this screen, and onDestroy unregisters it. Whether the empty
 * view shows follows both the list size at creation and the helper's observed success flag.
 * Tapping an item picks a previewer by file type, and the settings icon opens a bottom dialog of
 * bulk actions.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.findViewById
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.db.bean.TransferContainer
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.ui.adapter.TransferDownloadPhoneAdapter
import com.zh.thinnas.utils.AudioNetworkUtils
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.PreviewNetworkUtils
import com.zh.thinnas.utils.ProtocalUtils
import com.zh.thinnas.utils.VideoNetworkUtils
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.io.File
import java.lang.ref.WeakReference

/**
 * 进行离线下载文件操作,列表完成点击跳转
 */
class TransferDownloadToPhoneActivity : BaseActivity() {

    private lateinit var iv_setting: ImageView
    private lateinit var iv_back: ImageView
    private lateinit var iv_to_done: ImageView
    private lateinit var ll_empty_view: LinearLayout
    private lateinit var tv_header_title: TextView
    /**
     * Stays null when the start intent has no "TITLE" extra.
     */
    private var mTitle: String? = null
    private lateinit var tv_to_done: TextView
    private lateinit var mRecyclerView_transfer: RecyclerView
    private var mAdapter: TransferDownloadPhoneAdapter? = null
    /**
     * Kept so onDestroy removes the same instance that initData added to the helper's listener
     * list.
     */
    private var mTransferContainer: TransferContainer? = null
    /**
     * Lazy so that one instance is shared by the RecyclerView and the TransferContainer. The
     * helper's updates then act on the layout manager that is actually on screen.
     */
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
    }

    override fun getLayoutId(): Int =
        R.layout.activity_transfer_download_phone

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title  = findViewById(R.id.tv_header_title)
        mRecyclerView_transfer  = findViewById(R.id.mRecyclerView_transfer)
        iv_setting  = findViewById(R.id.iv_setting)
        iv_to_done = findViewById(R.id.iv_to_done)
        tv_to_done = findViewById(R.id.tv_to_done)
        ll_empty_view = findViewById(R.id.ll_empty_view)
        iv_back.setOnClickListener { finish() }
        val intent = this.intent
        if (intent != null) {
            if (intent.hasExtra("TITLE")) {
                mTitle = intent.getStringExtra("TITLE")
            }
        }
        // Kotlin's nullable toString gives the text "null" when mTitle was never set.
        tv_header_title.text = mTitle.toString()
        // Gets the activity only through a WeakReference, along with the tv_to_done view.
        ProtocalUtils.protocalDownload(WeakReference(this), tv_to_done)
        iv_to_done.load(R.mipmap.icon_hand)

        //文件下载路径
        val path = AppConstant.FILE_DOWN_PATH_FILE
        val file = File(path)
        // mkdirs also creates missing parent folders, and its boolean result is ignored.
        if (!file.exists()) {
            file.mkdirs()
        }
        iv_setting.setOnClickListener { showOperate() }
        // 更新空布局
        FileManagerHelper.cachedataDownloadSuccess.observe(this) {
            if (it) {
                ll_empty_view.visibility = View.VISIBLE
            } else {
                ll_empty_view.visibility = View.GONE
            }
        }
        // 初始化适配器
        FileManagerHelper.cachedatasDownload?.let { it as MutableList<TransferItemData>
            mAdapter = TransferDownloadPhoneAdapter(this, it)
            mTransferContainer = TransferContainer(mAdapter as CommonAdapter<TransferItemData>, linearLayoutManager)
            // This registration must be undone in onDestroy, or the helper keeps a reference to
            // this screen's adapter.
            FileManagerHelper.cachedatasDownloadListener.add(mTransferContainer!!)
            //判断当前空数据情况加载空页面
            if (it.size == 0) {
                ll_empty_view.visibility = View.VISIBLE
            } else {
                ll_empty_view.visibility = View.GONE
            }
        }
        //点击文件事件；加载图片，音频，视频，文件
        mAdapter?.setOnItemClickListener(object : TransferDownloadPhoneAdapter.ItemClickListener {
            // Checks run in order image, video, audio. Each previewer gets the whole shared list,
            // the tapped position and the item. Any other type is opened straight from its local
            // path.
            override fun onItemClick(data: TransferItemData, position: Int) {
                // 接入预览组件的跳转位置
                FileManagerHelper.cachedatasDownload?.let {
                    if (CheckFileType.checkIsImage(data)) {
                        PreviewNetworkUtils.sendLocalDatasFilter(
                            this@TransferDownloadToPhoneActivity,
                            it,
                            position,
                            true,
                            isFilterSuccess = true,
                            currentFileBean = data
                        )
                    } else if (CheckFileType.checkIsVideo(data)) {
                        VideoNetworkUtils.sendLocalDatasFilter(
                            this@TransferDownloadToPhoneActivity,
                            it,
                            position,
                            true,
                            isFilterSuccess = true,
                            currentFileBean = data
                        )
                    } else if (CheckFileType.checkIsAudio(data)) {
                        AudioNetworkUtils.sendLocalDatasFilter(
                            this@TransferDownloadToPhoneActivity,
                            it,
                            position,
                            true,
                            isFilterSuccess = true,
                            currentFileBean = data
                        )
                    } else {
                        // Opens the local file at data.filePath, without going through a
                        // previewer.
                        val file = File(data.filePath)
                        FileUtils.openSingleFile(this@TransferDownloadToPhoneActivity, file)
                    }
                }
            }
        })

        mAdapter?.headerViewAsFlow = true
        mRecyclerView_transfer.adapter = mAdapter
        mRecyclerView_transfer.layoutManager = linearLayoutManager
        // 使用默认item动画
        mRecyclerView_transfer.itemAnimator = DefaultItemAnimator()
        // 关闭Item变化动画
        (mRecyclerView_transfer.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        // Requesting focus after turning off touch-mode focus keeps the list from taking focus on
        // touch.
        mRecyclerView_transfer.isFocusableInTouchMode = false
        mRecyclerView_transfer.requestFocus()
    }

    /**
     * 展示批量操作弹窗
     */
    private fun showOperate() {
        // The dialog slides out from the bottom, fills the full width and has a transparent
        // background so its layout's own styling shows.
        val dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.dialog_download_transfer))
            .setGravity(Gravity.BOTTOM)
            .setOutAnimation(R.anim.add_file_out)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        //全部取消
        dialog.findViewById<TextView>(R.id.tv_all_cancel)?.setOnClickListener {
            // Every bulk action passes the same argument "2" to FileManagerHelper. Each one goes
            // through onOperateClick, so it runs only when the list has items.
            onOperateClick(dialog) { FileManagerHelper.cancelAll("2") }
        }
        //全部暂停
        dialog.findViewById<TextView>(R.id.tv_all_pause)?.setOnClickListener {
            onOperateClick(dialog) { FileManagerHelper.pauseAll("2") }
        }
        //全部继续
        dialog.findViewById<TextView>(R.id.tv_all_continue)?.setOnClickListener {
            onOperateClick(dialog) { FileManagerHelper.continueAll("2") }
        }
        //全部清除失败项
        dialog.findViewById<TextView>(R.id.tv_all_clear_fail)?.setOnClickListener {
            onOperateClick(dialog) { FileManagerHelper.clearAllFail("2") }
        }
        dialog.show()
    }

    /**
     * Runs the action only when the adapter's data is not empty, and otherwise shows a toast. If
     * mAdapter is null, neither happens. The dialog is dismissed in every case.
     */
    private fun  onOperateClick(dialog: DialogPlus,function: () -> Unit) {
        mAdapter?.let {
            if (it.mData.isEmpty()) {
                showToast("没有可选文件")
            } else {
                function.invoke()
            }
        }
        dialog.dismiss()
    }

    /**
     * The listener is removed before super.onDestroy, so the helper stops calling into this
     * screen's adapter once it is gone.
     */
    override fun onDestroy() {
        mTransferContainer?.let {
            FileManagerHelper.cachedatasDownloadListener.remove(it)
        }
        super.onDestroy()
    }

    companion object {

        /**
         * @param context 启动界面上下文
         * @param title 标题
         */
        fun startActivity(context: Context, title: String) {
            // Puts the title under the "TITLE" key that initData reads.
            val intent = Intent(context, TransferDownloadToPhoneActivity::class.java)
            intent.putExtra("TITLE", title)
            context.startActivity(intent)
        }
    }
}
