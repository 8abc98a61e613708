/*
 * Shows the upload transfer list kept in FileManagerHelper, opens a tapped entry with a viewer
 * chosen by file type, and offers bulk actions from a bottom dialog. In initData the shared
 * cachedatasUpload list is wrapped in a TransferUploadAdapter, and a TransferContainer holding
 * that adapter and the layout manager is added to FileManagerHelper.cachedatasUploadListener.
 * onDestroy removes that container again. The empty placeholder is set once from the list size and
 * then follows each value from cachedataUploadSuccess.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.findViewById
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.db.bean.TransferContainer
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.ui.adapter.TransferUploadAdapter
import com.zh.thinnas.utils.AudioNetworkUtils
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.PreviewNetworkUtils
import com.zh.thinnas.utils.ProtocalUtils
import com.zh.thinnas.utils.VideoNetworkUtils
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import java.lang.ref.WeakReference

class TransferUploadActivity : BaseActivity() {
    companion object {
        /**
         * The title travels under the "TITLE" extra, which initData reads back and shows as the
         * header text.
         */
        fun startActivity(context: Context, title: String) {
            context.startActivity(
                Intent(context, TransferUploadActivity::class.java).apply {
                    putExtra("TITLE", title)
                }
            )
        }
    }


    private var mTitle: String? = null
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_transfer: RecyclerView
    private lateinit var iv_setting: ImageView
    private lateinit var tv_to_done: TextView
    private lateinit var ll_empty_view: LinearLayout

    private var mUploadAdapter: TransferUploadAdapter? = null
    private var mResume = true
    private var mTransferContainer: TransferContainer? = null
    /**
     * Lazy, so the TransferContainer and the RecyclerView get the same layout manager instance.
     */
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
    }

    /**
     * Order matters here: the adapter is built before its click listener and before setAdapter. If
     * cachedatasUpload is null, mUploadAdapter stays null, the null-conditional calls below do
     * nothing, and the RecyclerView is given a null adapter.
     */
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_transfer = findViewById(R.id.mRecyclerView_transfer)
        iv_setting = findViewById(R.id.iv_setting)
        tv_to_done = findViewById(R.id.tv_to_done)
        ll_empty_view = findViewById(R.id.ll_empty_view)

        iv_back.setOnClickListener {
            finish()
        }

        intent?.let {
            if (it.hasExtra("TITLE")) {
                mTitle = it.getStringExtra("TITLE")
            }
        }
        // With no TITLE extra, mTitle is null and toString() turns it into the text "null".
        tv_header_title.text = mTitle.toString()
        ProtocalUtils.protocalUpload(WeakReference(this), tv_to_done)

        val mFileDownPathDir: File = File(AppConstant.FILE_DOWN_PATH_FILE)
        // mkdirs also creates any missing parent folders, so the download path exists before it is
        // used.
        if (!mFileDownPathDir.exists()) mFileDownPathDir.mkdirs()

        iv_setting.setOnClickListener {
            showOperate()
        }

        // Each value emitted here sets the placeholder's visibility, overriding the size check
        // made below.
        FileManagerHelper.cachedataUploadSuccess.observe(this) {
            ll_empty_view.isVisible = it
        }
        FileManagerHelper.cachedatasUpload?.let { data ->
            mUploadAdapter = TransferUploadAdapter(this, data)
            mTransferContainer =
                TransferContainer(mUploadAdapter!!, linearLayoutManager)
            // This registration must be paired with the removal in onDestroy.
            FileManagerHelper.cachedatasUploadListener.add(mTransferContainer!!)
            // Starting state: with 0 items the placeholder is shown, and with 3 items it is
            // hidden.
            ll_empty_view.isVisible = data.size == 0
        }
        mUploadAdapter?.setOnItemClickListener(
            object : TransferUploadAdapter.ItemClickListener {
                // The checks run in order: image, then video, then audio. An item that matches
                // more than one check goes to the first branch it matches. Each viewer receives
                // the whole list together with the tapped position and item.
                override fun onItemClick(data: TransferItemData, position: Int) {
                    FileManagerHelper.cachedatasUpload?.also {
                        when {
                            CheckFileType.checkIsImage(data) -> {
                                PreviewNetworkUtils.sendLocalDatasFilter(
                                    this@TransferUploadActivity,
                                    it,
                                    position,
                                    true,
                                    true,
                                    data
                                )
                            }

                            CheckFileType.checkIsVideo(data) -> {
                                VideoNetworkUtils.sendLocalDatasFilter(
                                    this@TransferUploadActivity,
                                    it,
                                    position,
                                    true,
                                    true,
                                    data
                                )
                            }

                            CheckFileType.checkIsAudio(data) -> {
                                AudioNetworkUtils.sendLocalDatasFilter(
                                    this@TransferUploadActivity,
                                    it,
                                    position,
                                    true,
                                    true,
                                    data
                                )
                            }

                            else -> {
                                // Any other type is opened straight from its local filePath.
                                val file = File(data.filePath)
                                FileUtils.openSingleFile(this@TransferUploadActivity, file)
                            }
                        }
                    }
                }
            })

        mUploadAdapter?.headerViewAsFlow = true
        mRecyclerView_transfer.setAdapter(mUploadAdapter)
        mRecyclerView_transfer.layoutManager = linearLayoutManager
        mRecyclerView_transfer.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_transfer.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        mRecyclerView_transfer.isFocusableInTouchMode = false
        mRecyclerView_transfer.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        // mResume is true from onResume until onStop.
        mResume = true
    }

    override fun onStop() {
        super.onStop()
        mResume = false
    }

    private fun showOperate() {
        // The sheet is anchored to the bottom and spans the full width. Each button passes the
        // same "1" argument to a FileManagerHelper bulk operation and then dismisses the sheet.
        // The nullable casts mean a button missing from the layout just gets no handler.
        val dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.dialog_upload_transfer))
            .setGravity(Gravity.BOTTOM)
            .setOutAnimation(R.anim.add_file_out)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        (dialog.findViewById(R.id.tv_all_cancel) as TextView?)?.setOnClickListener {
            FileManagerHelper.cancelAll("1")
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_all_pause) as TextView?)?.setOnClickListener {
            FileManagerHelper.pauseAll("1")
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_all_continue) as TextView?)?.setOnClickListener {
            FileManagerHelper.continueAll("1")
            dialog.dismiss()
        }
        (dialog.findViewById(R.id.tv_all_clear_fail) as TextView?)?.setOnClickListener {
            FileManagerHelper.clearAllFail("1")
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops FileManagerHelper from keeping this
        // activity's adapter after the screen is gone.
        mTransferContainer?.also {
            FileManagerHelper.cachedatasUploadListener.remove(it)
        }
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        // BaseActivity inflates this layout, and initData looks up its view ids.
        return R.layout.activity_transfer_upload
    }
}
