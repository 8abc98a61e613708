/*
 * Shows the device's videos as day-grouped sections in a three-column grid and queues the selected
 * ones for upload into a chosen remote directory. initView must run first, because it binds the
 * lateinit views and builds the adapter over mDatas. After that, firstData triggers loadData,
 * which reads every video from MediaStore in one pass and appends rows to mDatas by calendar day.
 * The upload button then turns the adapter's selection into new TransferItemData objects and hands
 * them to FileUploadManagerExecutor, together with the directory held in fileBean and the
 * delete-local flag. Finally it opens the transfer screen and finishes the host activity.
 */
package com.zh.thinnas.ui.fragment

import android.app.Activity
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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseUploadFragment
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.file.FileUploadManagerExecutor
import com.zh.thinnas.mvp.model.bean.AlbumPhotoLocalEntity
import com.zh.thinnas.ui.activity.SelectUploadPathActivity
import com.zh.thinnas.ui.adapter.UploadCommonAdapter
import com.zh.thinnas.ui.viewmodel.LogViewModel
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.VideoNetworkUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.WrapContentGridLayoutManager
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections

class UploadVideoFragment : BaseUploadFragment() {

    /**
     * Upload destination; null means no directory was passed in, and its id and name are sent as
     * empty strings when queuing uploads.
     */
    internal var fileBean: FileBean? = null
    private var mTitle: String? = null
    private lateinit var mRecyclerView_upload: RecyclerView

    private lateinit var multipleStatusView: MultipleStatusView

    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var tv_selectDir: TextView
    internal lateinit var iv_delete_local: ImageView
    private lateinit var select_category: RelativeLayout
    private lateinit var tv_upload: TextView

    /**
     * Day sections shared with the adapter and filled inside the background block of loadData,
     * hence the synchronized wrapper.
     */
    internal var mDatas = Collections.synchronizedList(mutableListOf<AlbumPhotoLocalEntity>())
    /**
     * Section most recently appended to, used to decide whether the next video joins it or starts
     * a new day.
     */
    internal var mLastAlbumPhotoEntity: AlbumPhotoLocalEntity? = null
    private var adapter: UploadCommonAdapter? = null
    private val gridLayoutManager by lazy {
        WrapContentGridLayoutManager(activity, 3)
    }
    private var contentResolver: ContentResolver? = null
    /**
     * Load state rather than a real page number: 1 means the query has not completed, 0 means all
     * videos were read, so load-more stops.
     */
    internal var pageIndex = 1
    /**
     * Set while a query is in flight so a second load-more gesture cannot start an overlapping
     * scan that would append duplicate sections.
     */
    private var isLoading = false
    val mLogViewModel by lazy {
        ViewModelProvider(this).get(LogViewModel::class.java)
    }

    companion object {
        /**
         * Stores the title under "TITLE" and the optional destination under "DATA", the same keys
         * initView reads back; omitting fileBean lets the user pick a destination later.
         */
        fun getInstance(title: String, fileBean: FileBean? = null): UploadVideoFragment {
            val fragment = UploadVideoFragment()
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            if (fileBean != null) {
                bundle.putParcelable("DATA", fileBean)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_upload_video_audio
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
            fileBean = it.getParcelable("DATA")
        }
        fileBean?.let {
            // A destination with an empty fileId is the root directory, so the root label is shown
            // instead of its name.
            tv_selectDir.text = if (TextUtils.isEmpty(it.fileId)) "根目录" else it.fileName
        }
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        mLayoutStatusView?.showLoading()
        activity?.let {
            // The adapter keeps the same mDatas list, not a copy, so sections added by loadData
            // appear after notifyDataSetChanged.
            adapter = UploadCommonAdapter(WeakReference(it), mDatas, true)
            contentResolver = it.application.contentResolver
        }

        mLayoutStatusView?.showLoading()
        adapter?.setOnItemClickListener(object : UploadCommonAdapter.ItemClickListener {
            override fun onhederClick(section: Int, select: Boolean) {
                adapter?.headerSelect(section, select)
            }

            override fun onItemSelect(section: Int, position: Int, select: Boolean) {
                adapter?.itemSelect(section, position, select)
            }

            override fun onItemClick(section: Int, position: Int, select: Boolean) {
                activity?.let {
                    // Passes the whole section list plus the tapped item, found by section index
                    // then position inside that section's data.
                    VideoNetworkUtils.sendDatasLocalTime(
                        it,
                        mDatas,
                        mDatas[section].data!![position]
                    )
                }
            }
        })

        iv_delete_local.isSelected = false;
        iv_delete_local.setOnClickListener {
            iv_delete_local.isSelected = !iv_delete_local.isSelected;
        }
        // The path picker is wired only when no destination was supplied, so a caller-chosen
        // directory cannot be changed here.
        if (fileBean == null) {
            select_category.setOnClickListener {
                activity?.let {
                    val intent = Intent(it, SelectUploadPathActivity::class.java)
                    intent.putExtra("TITLE", "选择上传路径")
                    intent.putExtra("SELECT_FILE_TYPE", "dir-video")
                    intent.putExtra("REQUEST_CODE", 0)
                    // The reply to this request is handled in onActivityResult, which replaces
                    // fileBean.
                    startActivityForResult(intent, 0)
                }
            }
        }
        tv_upload.setOnClickListener {
            adapter?.let {
                var selectList: List<TransferItemData>? = null
                // The first block reads the selection from the adapter, and the second block acts
                // on the list it produced.
                coroutineHandDataIo(this, {
                    selectList = it.allSelected()
                }, {
                    selectList?.let { list ->
                        if (list.isNotEmpty()) {
                            // Reports to the log view model with a fixed code before queuing.
                            mLogViewModel.doAddPrice(14)
                            showToast("正在添加到列表中")
                            LoggerUtils.d("上传列表:" + list + "uploadDirId:" + (fileBean?.fileId ?: "") + "iv_delete_local" + iv_delete_local.isSelected)
                            val uploadList = ArrayList<TransferItemData>();
                            for (data in list) {
                                // Builds a fresh upload record per selected video, copying only
                                // the fields the upload queue needs and marking it as a file to
                                // upload.
                                val item = TransferItemData()
                                item.time = data.updateTime
                                item.thumbPath = data.thumbPath
                                item.filePath = data.filePath
                                item.fileName = data.fileName
                                item.setIsDir(false)
                                item.setIsUpload(true)
                                item.fileType = data.fileType
                                // The item is added by reference, so the uid, size and delete flag
                                // set below still end up on the queued object.
                                uploadList.add(item)
                                item.uid = (UrlConstant.user.value)?.uid ?: ""
                                item.fileSize = data.fileSize
                                item.uploadSucDelLocal = iv_delete_local.isSelected
                            }
                            // Clears every selection before queuing, so returning to this screen
                            // does not resubmit the same files.
                            allSelect(false)
                            // Sends the destination name, the delete-after-upload flag and the
                            // destination id, with empty strings standing for no directory.
                            FileUploadManagerExecutor.addData(
                                uploadList,
                                this.fileBean?.fileName ?: "",
                                iv_delete_local.isSelected,
                                this.fileBean?.fileId ?: ""
                            )
                            mLogViewModel.doLoggerUpload();
                            activity?.let {
                                StartActivityUtils.startTransferActivity(
                                    it,
                                    1
                                )
                                // Finishes the hosting activity after opening the transfer screen,
                                // so back navigation does not land on a stale selection list.
                                it.finish()
                            }
                        } else {
                            showToast("请先选择文件");
                        }
                    }
                })
            }
        }
        iv_delete_local.isSelected = false;
        iv_delete_local.setOnClickListener {
            iv_delete_local.isSelected = !iv_delete_local.isSelected;
        }

        mRefreshLayout.setOnLoadMoreListener {
            //加载更多
            if (pageIndex > 0 && !isLoading) {
                loadData()
            } else {
                mRefreshLayout.finishLoadMore()
            }

        }

        mRecyclerView_upload.adapter = adapter
        // Lets the sectioned adapter report a span size for each position, so section headers and
        // video cells can differ within the 3-column grid.
        var callback = SectionedSpanSizeLookup(adapter, gridLayoutManager)
        gridLayoutManager.spanSizeLookup = callback
        mRecyclerView_upload.layoutManager = gridLayoutManager
        mRecyclerView_upload.itemAnimator = DefaultItemAnimator();
        (mRecyclerView_upload.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mRecyclerView_upload.isFocusableInTouchMode = false
        mRecyclerView_upload.requestFocus()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returned intent replaces the destination, whatever the request or result code; a
        // missing name falls back to the root label.
        data?.let {
            fileBean = it.getParcelableExtra("DATA")
            LoggerUtils.d("fileBean 收到 返回值 $fileBean")
            tv_selectDir.text = fileBean?.fileName ?: "根目录"
        }
    }

    /**
     * Stores the flag in the base class field and pushes it to the adapter; the upload button
     * calls this with false after queuing.
     */
    override fun allSelect(isSelect: Boolean) {
        this.isSelect = isSelect
        adapter?.allSelect(isSelect)
    }

    override fun firstData() {
        super.firstData()
        loadData()
    }

    private fun loadData() {
        // Reached when a load is requested after a full scan: load-more is disabled for good, and
        // the empty view is shown only if no videos were found.
        if (pageIndex == 0) {
            LoggerUtils.d("没有更多的视频...")
            mRefreshLayout.setEnableLoadMore(false)
            mRefreshLayout.finishLoadMore()
            if (mDatas.size == 0) {
                mLayoutStatusView?.showEmpty()
            }
            return
        }

        activity?.let {
            // Cleared in the result block, which the code marks as the return to the main thread.
            isLoading = true
            it.coroutineHandData(this, {
                //执行
                var cursor: Cursor? = null
                try {
                    val IMAGE_PROJECTION = arrayOf(
                        MediaStore.Video.Media._ID,//视频id
                        MediaStore.Video.Media.DATE_ADDED,// 时间
                        MediaStore.Video.Media.DATE_TAKEN,//时间
                        MediaStore.Images.Media.DATE_MODIFIED, //修改时间
                        MediaStore.Video.Media.MIME_TYPE,                // 文件类型
                        MediaStore.Video.Media.DATA,          //文件路径
                        MediaStore.Video.Media.DISPLAY_NAME,                // 文件名
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION, //时长
                        MediaStore.Video.Media.TITLE  //标题

                    )
                    // Index 7 is SIZE, so the filter is "_size>0 " and zero-byte entries are
                    // excluded.
                    val selection = IMAGE_PROJECTION[7] + ">0 ";
                    cursor = it.contentResolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        selection,
                        null,
                        IMAGE_PROJECTION[1] + " DESC"
                    )
                    // Set only after the query returns, so if query throws, pageIndex stays 1 and
                    // a later load-more can retry.
                    pageIndex = 0
                    cursor?.let {
                        LoggerUtils.d("视频--cursor数量: " + it.count)
                        while (it.moveToNext()) {
                            val idInfoIndex = it.getColumnIndex(MediaStore.Video.Media._ID)
                            val videoUpdateTimeInfoIndex =
                                it.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)
                            val videoPathInfoIndex = it.getColumnIndex(MediaStore.Video.Media.DATA)
                            val videoNameInfoIndex = it.getColumnIndex(MediaStore.Video.Media.TITLE)
                            val videoSizeInfoIndex = it.getColumnIndex(MediaStore.Video.Media.SIZE)
                            val item = TransferItemData()
                            val videoId = it.getLong(idInfoIndex)
                            // DATE_ADDED is in seconds and is scaled to milliseconds for
                            // DateUtils; a missing column gives 0. For example, 1000 s becomes
                            // 1,000,000 ms.
                            val videoUpdateTime =
                                if (videoUpdateTimeInfoIndex >= 0)
                                    it.getLong(videoUpdateTimeInfoIndex) * 1000
                                else
                                    0L
                            // Path serves as both the thumbnail source and the upload source for a
                            // local video.
                            val videoPathInfo = it.getString(videoPathInfoIndex)
                            val videoNameInfo = it.getString(videoNameInfoIndex)
                            val videoSize = it.getLong(videoSizeInfoIndex)

                            item.time = videoUpdateTime
                            item.updateTime = videoUpdateTime
                            item.thumbPath = videoPathInfo
                            item.filePath = videoPathInfo
                            item.fileName = videoNameInfo
                            item.fileSize = videoSize
                            item.isSelect = false
                            item.visibal = 0
                            item.fileType = "video"
                            item.videoIdLong = videoId
                            // group items by day, appending to the last section when the day matches
                            if (mDatas.size > 0) {
                                mLastAlbumPhotoEntity = mDatas[mDatas.size - 1]
                                if (mLastAlbumPhotoEntity?.title == DateUtils.getYMDTime(
                                        videoUpdateTime
                                    )
                                ) {
                                    mLastAlbumPhotoEntity!!.data?.add(item)
                                } else {
                                    val albumPhotoEntity = AlbumPhotoLocalEntity(
                                        DateUtils.getYMDTime(videoUpdateTime),
                                        mutableListOf<TransferItemData>(),
                                        false,
                                        0
                                    )
                                    albumPhotoEntity.data?.add(item)
                                    mDatas.add(albumPhotoEntity)
                                }
                            } else {
                                val albumPhotoEntity = AlbumPhotoLocalEntity(
                                    DateUtils.getYMDTime(videoUpdateTime),
                                    mutableListOf<TransferItemData>(),
                                    false,
                                    0
                                )
                                albumPhotoEntity.data?.add(item)
                                mDatas.add(albumPhotoEntity)
                            }
                        }
                        // Closed and nulled on the success path so the catch block cannot close it
                        // a second time.
                        cursor?.let {
                            it.close()
                            cursor = null
                        }
                    }
                } catch (e: Exception) {
                    // Sections appended before the failure remain in mDatas and are still shown by
                    // the result block.
                    CrashReport.postCatchedException(e)
                    e.printStackTrace()
                    cursor?.let {
                        it.close()
                        cursor = null
                    }
                }
            }, {
                //回到主线程
                isLoading = false
                // A non-empty list shows the grid and refreshes the adapter over the grown list,
                // and an empty one shows the empty view.
                if (mDatas.size > 0) {
                    mLayoutStatusView?.showContent()
                    adapter?.notifyDataSetChanged()
                } else {
                    mLayoutStatusView?.showEmpty()
                }
            })
        }
        // Ends the load-more indicator started by the pull gesture.
        mRefreshLayout.finishLoadMore()
    }
}
