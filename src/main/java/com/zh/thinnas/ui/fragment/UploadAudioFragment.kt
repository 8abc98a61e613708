/*
 * Lists the device's audio files from MediaStore so the user can tick some and queue them for
 * upload to a remote directory. getInstance packs a title and an optional target FileBean into the
 * arguments. initView reads them, binds the views and sets the listeners, and firstData then
 * starts loadData, which fills the shared mDatas list that the adapter displays. The upload click
 * copies the selected items into new TransferItemData records and hands them to
 * FileUploadManagerExecutor. It then opens the transfer screen and finishes the host activity.
 * pageIndex and isLoading together keep the one MediaStore query from running more than once.
 */
package com.zh.thinnas.ui.fragment

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseUploadFragment
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.file.FileUploadManagerExecutor
import com.zh.thinnas.ui.activity.SelectUploadPathActivity
import com.zh.thinnas.ui.adapter.UploadAudioAdapter
import com.zh.thinnas.ui.viewmodel.LogViewModel
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import java.util.Collections

/**
 * 上传->音频
 */
class UploadAudioFragment : BaseUploadFragment() {
    private var contentResolver: ContentResolver? = null
    private var adapter: UploadAudioAdapter? = null
    /**
     * The same list instance is handed to UploadAudioAdapter, so rows that loadData appends become
     * visible after the adapter is notified; the synchronized wrapper makes each single add/get
     * call atomic.
     */
    var mDatas: MutableList<TransferItemData> = Collections.synchronizedList(mutableListOf())
    /**
     * Lazy, so activity is read only on first use, which is in initView after the fragment is
     * attached.
     */
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    }
    private lateinit var mRecyclerView_upload: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var tv_selectDir: TextView
    private lateinit var iv_delete_local: ImageView
    private lateinit var select_category: RelativeLayout
    private lateinit var tv_upload: TextView
    private var mTitle: String? = null
    /**
     * Target remote directory. It is null when none was passed in, which is the only case where
     * the directory picker is enabled; an empty fileId is shown as the root label.
     */
    private var mCurrentData: FileBean? = null
    /**
     * Starts at 1; loadData sets it to 0 once its single query returns, because all audio comes
     * from that one query, and 0 makes later load-more calls stop.
     */
    var pageIndex = 1
    /**
     * Set true before the query starts and false in the UI block, so a load-more gesture during a
     * query only closes the footer.
     */
    private var isLoading = false
    private val mLogViewModel: LogViewModel by lazy {
        ViewModelProvider(this).get(LogViewModel::class.java)
    }


    companion object {
        /**
         * "DATA" is written only when data is non-null, so a fragment built without it reads null
         * back in initView and keeps the picker enabled.
         */
        fun getInstance(title: String, data: FileBean? = null): UploadAudioFragment {
            val fragment = UploadAudioFragment()
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            if (data != null) {
                bundle.putParcelable("DATA", data)
            }
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun getLayoutId(): Int {
        // The image upload layout is reused, so every id looked up in initView must exist in it.
        return R.layout.fragment_upload_image
    }


    override fun initView(view: View) {
        mRecyclerView_upload = view.findViewById(R.id.mRecyclerView_upload)
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        tv_selectDir = view.findViewById(R.id.tv_selectDir)
        iv_delete_local = view.findViewById(R.id.iv_delete_local)
        select_category = view.findViewById(R.id.select_category)
        tv_upload = view.findViewById(R.id.tv_upload)

        arguments?.let {
            mTitle = it.getString("TITLE")
            mCurrentData = it.getParcelable("DATA")
        }

        mCurrentData?.let {
            // Example: a FileBean with fileId "" shows the root label, while any other id shows
            // its fileName.
            tv_selectDir.text = if (TextUtils.isEmpty(it.fileId)) {
                "根目录"
            } else {
                it.fileName
            }
        }

        mLayoutStatusView?.showLoading()
        // These base-class fields now point at this layout's views, so the later mLayoutStatusView
        // and mSmartRefreshLayout calls act on them.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mLayoutStatusView?.showLoading()
        activity?.let {
            adapter = UploadAudioAdapter(it, mDatas)
            contentResolver = it.getApplication().getContentResolver()
        }
        mLayoutStatusView?.showLoading()
        adapter?.setOnItemClickListener(object : UploadAudioAdapter.ItemClickListener {
            override fun onItemClick(data: TransferItemData, position: Int) {
                // The audio is opened only when the file on disk is readable; the whole list is
                // passed along with the tapped item.
                if (activity is AppCompatActivity) {
                    (activity as AppCompatActivity).also {
                        if (File(data.filePath).canRead()) {
                            FileUtils.openLocalAudioFile(it, data, mDatas)
                        } else {
                            showToast("对不起，文件不可读!")
                        }
                    }
                }
            }

            override fun onSelected(data: TransferItemData, position: Int, select: Boolean) {
                // Writes the checkbox state into the shared item at that position, so position
                // must be a valid index into mDatas.
                mDatas[position].select = select
            }
        })

        iv_delete_local.isSelected = false
        iv_delete_local.setOnClickListener {
            iv_delete_local.isSelected = !iv_delete_local.isSelected
        }

        // The picker is offered only when no target directory came in the arguments; its result
        // arrives in onActivityResult with request code 0.
        if (mCurrentData == null) {
            select_category.setOnClickListener {
                activity?.let {
                    val intent = Intent(activity, SelectUploadPathActivity::class.java)
                    intent.putExtra("TITLE", "选择上传路径")
                    intent.putExtra("SELECT_FILE_TYPE", "dir-audio")
                    intent.putExtra("REQUEST_CODE", 0)
                    startActivityForResult(intent, 0)
                }
            }
        }



        tv_upload.setOnClickListener {
            adapter?.let { adapter: UploadAudioAdapter ->
                val allSelected = adapter.allSelected()
                if (!allSelected.isNullOrEmpty()) {
                    mLogViewModel.doAddPrice(14)
                    showToast("正在添加到列表中")
                    LoggerUtils.d("上传列表:" + allSelected + "uploadDirId:" + (mCurrentData?.fileId
                        ?: "") + "iv_delete_local" + iv_delete_local.isSelected)
                    // Fresh TransferItemData objects are built instead of queuing the displayed
                    // items. time comes from updateTime, which loadData set to the same
                    // millisecond value. uid falls back to an empty string when no user is held.
                    val list = mutableListOf<TransferItemData>()
                    allSelected.forEach {
                        val data = TransferItemData()
                        data.time = it.updateTime
                        data.thumbPath = it.filePath
                        data.filePath = it.filePath
                        data.fileName = it.fileName
                        data.isDir = false
                        data.isUpload = true
                        data.fileType = it.fileType
                        data.uid = (UrlConstant.user.value?.uid ?: "")
                        data.fileSize = it.fileSize
                        data.uploadSucDelLocal = iv_delete_local.isSelected
                        list.add(data)
                    }

                    // Clears every tick in the shown list before the queued copies are handed off.
                    allSelect(false)

                    // With no target directory chosen, both the directory name and the id are
                    // passed as empty strings.
                    FileUploadManagerExecutor.addData(
                        list,
                        mCurrentData?.fileName ?: "",
                        iv_delete_local.isSelected,
                        mCurrentData?.fileId ?: ""
                    )
                    mLogViewModel.doLoggerUpload()
                    // The transfer screen is started with 1, and the host activity finishes, which
                    // tears down this fragment.
                    activity?.let {
                        StartActivityUtils.startTransferActivity(it, 1)
                        it.finish()
                    }
                } else {
                    showToast("请先选择文件")
                }
            }
        }

        iv_delete_local.isSelected = false
        iv_delete_local.setOnClickListener {
            it.isSelected = !it.isSelected
        }


        // loadData runs only while pageIndex > 0 and no query is in flight; in every other case
        // the footer is just closed.
        mRefreshLayout.setOnLoadMoreListener {
            if (pageIndex > 0 && !isLoading) {
                loadData()
            } else {
                mRefreshLayout.finishLoadMore()
            }
        }
        mRecyclerView_upload.adapter = adapter
        mRecyclerView_upload.layoutManager = linearLayoutManager
        mRecyclerView_upload.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_upload.itemAnimator as DefaultItemAnimator).supportsChangeAnimations =
            false
        // Focus is kept off touch mode and requested once.
        mRecyclerView_upload.isFocusableInTouchMode = false
        mRecyclerView_upload.requestFocus()
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            mCurrentData = data.getParcelableExtra("DATA")
            LoggerUtils.d("TransferItemData 收到 返回值 " + mCurrentData)
            tv_selectDir.text = mCurrentData?.fileName ?: "根目录"
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun allSelect(isSelect: Boolean) {
        // The first block sets the base-class isSelect flag and marks every item with visibal
        // reset to 0; the second block redraws all rows through the adapter.
        coroutineHandData(this@UploadAudioFragment,
            this@UploadAudioFragment,
            {
                this.isSelect = isSelect
                for (data in mDatas) {
                    data.select = isSelect
                    data.visibal = 0
                    data.select = isSelect
                    data.visibal = 0
                }
            },
            {
                adapter?.notifyAllItem()
            }
        )
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun firstData() {
        super.firstData()
        loadData()
    }

    @SuppressLint("Range")
    private fun loadData() {
        // pageIndex 0 means the query has already run. Load-more is disabled here, and the empty
        // view is shown only when the list holds nothing.
        if (pageIndex == 0) {
            LoggerUtils.d( "没有更多的音频...")
            mRefreshLayout.setEnableLoadMore(false)
            mRefreshLayout.finishLoadMore()
            if (mDatas.size == 0) { //第一页没有数据
                mLayoutStatusView?.showEmpty()
            }
            return
        } else {
            // 当activity不为null的时候执行下面的代码
            activity?.let {
                // Marked before the query so that load-more gestures are ignored until the UI
                // block resets it.
                isLoading = true
                coroutineHandData(it as FragmentActivity,
                    this,
                    {
                        var cursor: Cursor? = null
                        // DATE_ADDED descending puts the newest audio first.
                        val sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC"
                        try {
                            val projection = arrayOf(
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DATE_ADDED,
                                MediaStore.Audio.Media.DATE_MODIFIED,
                                MediaStore.Audio.Media.MIME_TYPE,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.ARTIST
                            )

                            // projection[6] is MediaStore.Audio.Media.SIZE, so the selection "size
                            // >0" drops zero-length entries.
                            val size = projection[6]
                            cursor = it.contentResolver.query(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                size + ">0 ",
                                null,
                                sortOrder
                            )
                            // Set once the query has returned, so any later loadData takes the
                            // early-return branch.
                            pageIndex = 0
                            if (cursor != null) {
                                LoggerUtils.d("音乐--cursor数量: ${cursor.count}")
                                while (cursor.moveToNext()) {
                                    // Column indices are looked up for each row. getColumnIndex
                                    // returns -1 for a missing column, and only the date column is
                                    // checked, falling back to 0.
                                    val dateColumn: Int =
                                        cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)
                                    val pathColumn: Int =
                                        cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                                    val nameColumn: Int =
                                        cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)
                                    val sizeColumn: Int =
                                        cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)

                                    val data = TransferItemData()
                                    // DATE_ADDED is in seconds; for example 1000 becomes 1,000,000
                                    // ms.
                                    val time =
                                        if (dateColumn >= 0) cursor.getLong(dateColumn) * 1000 else 0L // 获取时间戳
                                    val path = cursor.getString(pathColumn) // 获取文件路径
                                    val title = cursor.getString(nameColumn) // 获取标题
                                    val fileSize = cursor.getLong(sizeColumn) // 获取文件大小


                                    data.time = time
                                    data.updateTime = time
                                    data.filePath = path
                                    data.fileName = title
                                    data.fileSize = fileSize
                                    data.select = false
                                    data.visibal = 0
                                    data.fileType = "audio"
                                    // Rows are appended without clearing mDatas first.
                                    mDatas.add(data)
                                }
                                cursor.close()
                            }
                        } catch (e: Exception) {
                            // A failed query or read is reported to Bugly, and the cursor is
                            // closed; rows added before the failure stay in the list.
                            CrashReport.postCatchedException(e)
                            e.printStackTrace()
                            cursor?.close()
                        }
                    },
                    {
                        // Shows the content and refreshes the adapter when any rows were loaded;
                        // otherwise it shows the empty view.
                        isLoading = false
                        if (mDatas.size > 0) {
                            mLayoutStatusView?.showContent()
                            adapter?.notifyDataSetChanged()
                        } else {
                            mLayoutStatusView?.showEmpty()
                        }
                    }
                )
            }
            // Called after coroutineHandData returns, so the footer closes while the UI block
            // reports the outcome.
            mRefreshLayout.finishLoadMore()
        }
    }
}
