/*
 * Lists the device's JPEG and PNG images from MediaStore in a three-column grid, grouped into one
 * section per day, and queues the images the user selects for upload to a chosen directory.
 * initView reads the arguments, builds the adapter over the shared mDatas list and wires the
 * click, upload and load-more listeners. firstData then calls loadData, whose work block reads the
 * whole gallery into mDatas and whose second block refreshes the status view and adapter. On
 * upload, the selected items are copied into new TransferItemData records and handed to
 * FileUploadManagerExecutor, and the transfer screen replaces the host activity.
 */
package com.zh.thinnas.ui.fragment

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

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup
import com.tencent.bugly.crashreport.CrashReport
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
import com.zh.thinnas.utils.PreviewNetworkUtils
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.WrapContentGridLayoutManager

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections

class UploadImageFragment : BaseUploadFragment() {

    private var adapter: UploadCommonAdapter? = null
    /**
     * The view's selected state doubles as the "delete local file after successful upload" flag
     * that is read when the upload is queued.
     */
    lateinit var iv_delete_local: ImageView
    /**
     * Target directory for the upload; null until one is passed in the arguments or returned by
     * the path picker.
     */
    var fileBean: FileBean? = null
    private lateinit var mRecyclerView_upload: androidx.recyclerview.widget.RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private var contentResolver: ContentResolver? = null
    private lateinit var tv_selectDir: TextView
    private lateinit var select_category: RelativeLayout //选择分类
    private lateinit var tv_upload: TextView
    private var mTitle: String? = null

    override fun initView(view: View) {
        mRecyclerView_upload =
            view.findViewById<View>(R.id.mRecyclerView_upload) as androidx.recyclerview.widget.RecyclerView
        multipleStatusView =
            (view.findViewById<View>(R.id.multipleStatusView)) as MultipleStatusView
        mRefreshLayout =
            (view.findViewById<View>(R.id.mRefreshLayout)) as SmartRefreshLayout

        tv_selectDir = view.findViewById(R.id.tv_selectDir)
        iv_delete_local = view.findViewById(R.id.iv_delete_local)
        select_category = view.findViewById(R.id.select_category)
        tv_upload = view.findViewById(R.id.tv_upload)


        // Arguments come from getInstance; "DATA" is present only when a directory was supplied
        // there.
        arguments?.let {
            mTitle = it.getString("TITLE")
            fileBean = it.getParcelable("DATA")
        }
        fileBean?.let {
            // An empty fileId is shown as the root-directory label instead of the directory's
            // name.
            tv_selectDir!!.text = if (TextUtils.isEmpty(it.fileId)) "根目录" else it.fileName
        }

        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mLayoutStatusView?.showLoading()
        activity?.let {
            // The adapter receives the same mDatas list that loadData fills, so a
            // notifyDataSetChanged after loading is enough to show new sections.
            adapter = UploadCommonAdapter(WeakReference(it), mDatas, false)
            contentResolver = it.application.contentResolver
        }
        mLayoutStatusView?.showLoading()
        adapter?.setOnItemClickListener(object : UploadCommonAdapter.ItemClickListener {
            override fun onhederClick(section: Int, showAll: Boolean) {
                adapter?.headerSelect(section, showAll)
            }

            override fun onItemSelect(section: Int, position: Int, select: Boolean) {
                adapter?.itemSelect(section, position, select)
            }

            override fun onItemClick(section: Int, position: Int, select: Boolean) {
                activity?.let {
                    // Preview gets the full section list plus the tapped item, looked up by
                    // section index and then by position inside that section.
                    PreviewNetworkUtils.sendDatasLocalTime(
                        it,
                        mDatas, mDatas.get(section).data!!.get(position)
                    )
                }
            }
        });

        iv_delete_local.isSelected = false
        iv_delete_local.setOnClickListener {
            iv_delete_local.isSelected = !iv_delete_local.isSelected
        }
        // The path picker is wired only when no directory was given in the arguments; otherwise
        // the target stays fixed for this fragment.
        if (fileBean == null) {
            select_category.setOnClickListener {
                activity?.let {
                    val intent = Intent(
                        it,
                        SelectUploadPathActivity::class.java
                    )
                    intent.putExtra("TITLE", "选择上传路径")
                    intent.putExtra("SELECT_FILE_TYPE", "dir-picture")
                    intent.putExtra("REQUEST_CODE", 0)
                    // Request code 0 is the only one this fragment starts, and the result is read
                    // in onActivityResult.
                    startActivityForResult(intent, 0)
                }
            }
        }
        //点击上传
        tv_upload.setOnClickListener {
            // Declared outside the coroutine blocks so the selection gathered by the first block
            // can be read by the second.
            var list: List<TransferItemData>? = null;
            adapter?.let { adapter ->
                coroutineHandDataIo(this, {
                    list = adapter.allSelected()
                }, {
                    list?.let { list ->
                        if (list.isEmpty()) {
                            showToast("请先选择文件")
                        } else {
                            mLogViewModel.doAddPrice(14)
                            showToast("正在添加到列表中")
                            LoggerUtils.d("上传列表:${list}uploadDirId:${fileBean?.fileId ?: ""}iv_delete_local${iv_delete_local.isSelected}")
                            // Each selected entry is copied into a fresh TransferItemData marked
                            // as a file being uploaded, carrying the current user's uid (empty
                            // when no user is set) and the delete-local flag.
                            val newList = ArrayList<TransferItemData>()
                            for (data in list) {
                                val item = TransferItemData();
                                item.time = data.updateTime
                                item.thumbPath = data.filePath
                                item.filePath = data.filePath
                                item.fileName = data.fileName
                                item.setIsDir(false)
                                item.setIsUpload(true)
                                item.fileType = data.fileType
                                item.uid = UrlConstant.user.value?.uid ?: ""
                                item.fileSize = data.fileSize
                                item.setUploadSucDelLocal(iv_delete_local.isSelected)
                                newList.add(item)
                            }
                            // Selection is cleared only after the copies are made, so clearing it
                            // does not alter newList.
                            allSelect(false)
                            // The directory name and id fall back to empty strings when fileBean
                            // is null.
                            FileUploadManagerExecutor.addData(
                                newList,
                                fileBean?.fileName ?: "",
                                iv_delete_local.isSelected,
                                this.fileBean?.fileId ?: ""
                            )
                            mLogViewModel.doLoggerUpload()
                            activity?.let {
                                StartActivityUtils.startTransferActivity(
                                    it,
                                    1
                                )
                                it.finish()
                            }
                        }
                    }
                })
            }

        }
        iv_delete_local.isSelected = false
        iv_delete_local.setOnClickListener {
            it.isSelected = !it.isSelected
        }
        //上拉加载更多
        mRefreshLayout.setOnLoadMoreListener {
            // After the single gallery query pageIndex is 0, so later pull-ups fall to the else
            // branch and just end the load-more animation.
            if (pageIndex > 0 && !isLoading) {
                loadData()
            } else {
                mRefreshLayout.finishLoadMore()
            }
        };
        mRecyclerView_upload?.apply {
            setAdapter(this@UploadImageFragment.adapter)
            // Section headers take the full row while each image takes one of the three columns of
            // gridLayoutManager.
            val sectionedSpanSizeLookup =
                SectionedSpanSizeLookup(
                    this@UploadImageFragment.adapter,
                    gridLayoutManager
                )
            gridLayoutManager.setSpanSizeLookup(sectionedSpanSizeLookup)
            setLayoutManager(gridLayoutManager)
            itemAnimator = DefaultItemAnimator()
            (getItemAnimator() as DefaultItemAnimator).setSupportsChangeAnimations(false)
            isFocusableInTouchMode = false
            requestFocus()
        }


    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_upload_video_audio;
    }

    /**
     * Any non-null result intent replaces fileBean, regardless of request or result code; if it
     * carries no "DATA" extra, fileBean becomes null and the label falls back to the
     * root-directory label.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            fileBean = it.getParcelableExtra("DATA")
            LoggerUtils.d("fileBean 收到 返回值 $fileBean")
            tv_selectDir!!.text = fileBean?.fileName?: "根目录"

        }

    }

    companion object {
        /**
         * fileBean is added to the bundle only when non-null, which leaves the path picker enabled
         * in initView.
         */
        fun getInstance(title: String, fileBean: FileBean? = null): UploadImageFragment {
            val uploadImageFragment = UploadImageFragment()
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            fileBean?.let {
                bundle.putParcelable("DATA", it)
            }
            uploadImageFragment.arguments = bundle
            return uploadImageFragment
        }
    }


    /**
     * Stores the flag in the inherited isSelect field and applies the same selection to every item
     * through the adapter.
     */
    override fun allSelect(isSelect: Boolean) {
        this.isSelect = isSelect;
        adapter?.allSelect(isSelect);
    }


    /**
     * One AlbumPhotoLocalEntity per day, in the order loadData appends them; the list is filled in
     * the work block and read by the adapter and the upload handler.
     */
    val mDatas: MutableList<AlbumPhotoLocalEntity> =
        Collections.synchronizedList(mutableListOf<AlbumPhotoLocalEntity>())
    /**
     * Three spans per row; created lazily, so it is built when initView first uses it.
     */
    private val gridLayoutManager: WrapContentGridLayoutManager by lazy {
        WrapContentGridLayoutManager(activity, 3)
    }
    /**
     * 1 means the gallery has not been queried yet; loadData sets it to 0 before reading rows, so
     * the whole gallery is read in one pass.
     */
    var pageIndex = 1
    private var isLoading = false
    /**
     * The last section of mDatas, checked for each row to decide whether the image joins that day
     * or starts a new one.
     */
    var mLastAlbumPhotoEntity: AlbumPhotoLocalEntity? = null

    override fun firstData() {
        super.firstData()
        loadData()
    }

    private fun loadData() {
        // With nothing left to load, load-more is switched off and the empty view appears only if
        // no section was ever added.
        if (pageIndex == 0) {
            LoggerUtils.d("没有更多的图片...")
            mRefreshLayout.setEnableLoadMore(false)
            mRefreshLayout.finishLoadMore()
            if (mDatas.size == 0) {
                mLayoutStatusView?.showEmpty()
            }
            return
        }
        activity?.let {
            // Set before the work starts and cleared in the completion block, so the load-more
            // listener cannot start a second query meanwhile.
            isLoading = true
            it.coroutineHandData(this@UploadImageFragment, {
                var cursor: Cursor? = null
                try {
                    val selectionArgs = arrayOf(
                        "image/jpeg",
                        "image/png"
                    )
                    val arg =
                        arrayOf(
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.DATE_MODIFIED,
                            MediaStore.Images.Media.MIME_TYPE,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media.SIZE
                        )
                    // The selection reads SIZE>0 AND (MIME_TYPE=? OR MIME_TYPE=?) with the two
                    // MIME types bound in order, and rows are sorted by DATE_ADDED descending,
                    // newest first.
                    cursor =
                        it.contentResolver?.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            arg, (arg[7] + ">0 AND (") + arg[3] + "=? OR " + arg[3] + "=?) ",
                            selectionArgs, arg[6] + " DESC"
                        )
                    pageIndex = 0
                    cursor?.apply {
                        val totalCount = count
                        LoggerUtils.d("图片--cursor数量: $totalCount")
                        while (moveToNext()) {
                            val columnDateIndex =
                                getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                            val columnPathIndex =
                                getColumnIndex(MediaStore.Images.Media.DATA)
                            val columnDisPlayName =
                                getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                            var columnSizeIndex =
                                getColumnIndex(MediaStore.Images.Media.SIZE)
                            val item = TransferItemData()
                            // DATE_ADDED is in seconds and is scaled to milliseconds, e.g. 1000
                            // becomes 1,000,000; a missing column yields 0.
                            val time =
                                if (columnDateIndex >= 0) getLong(columnDateIndex) * 1000 else 0L
                            val filePath = getString(
                                columnPathIndex
                            )
                            val fileName = getString(
                                columnDisPlayName
                            )
                            val size = getLong(columnSizeIndex)
                            item.time = time
                            item.updateTime = time
                            item.thumbPath = filePath
                            item.filePath = filePath
                            item.fileName = fileName
                            item.fileSize = size
                            item.setSelect(false)
                            item.setVisibal(0)
                            item.fileType = "picture"
                            // Because rows arrive newest first, comparing with the last section
                            // alone keeps each day together: rows dated A, A, B give the sections
                            // [A: 2 items] and [B: 1 item].
                            if (mDatas.size > 0) {
                                mLastAlbumPhotoEntity = mDatas[mDatas.size - 1]
                                mLastAlbumPhotoEntity?.let { mLastAlbumPhotoEntity ->
                                    if (mLastAlbumPhotoEntity.title.equals(DateUtils.getYMDTime(time))) {
                                        mLastAlbumPhotoEntity.data?.add(item)
                                    } else {
                                        val albumPhotoLocalEntity =
                                            AlbumPhotoLocalEntity(
                                                DateUtils.getYMDTime(time),
                                                ArrayList(),
                                                false,
                                                0
                                            )
                                        albumPhotoLocalEntity.data?.add(item)
                                        mDatas.add(albumPhotoLocalEntity)
                                    }
                                }
                            } else {
                                // The first row always opens a new section, since there is no
                                // previous section to compare with.
                                val albumPhotoLocalEntity =
                                    AlbumPhotoLocalEntity(
                                        DateUtils.getYMDTime(time),
                                        ArrayList(),
                                        false,
                                        0
                                    )
                                albumPhotoLocalEntity.data?.add(item)
                                mDatas.add(albumPhotoLocalEntity)
                            }
                        }
                        // Closing inside apply covers the normal path, while the catch block
                        // closes the cursor when a row fails partway through.
                        cursor?.close()
                    }
                } catch (e: Exception) {
                    // The error is reported to Bugly; sections already added to mDatas are kept
                    // and shown by the completion block.
                    CrashReport.postCatchedException(e)
                    e.printStackTrace()
                    if (cursor != null) {
                        cursor.close()
                    }
                }

            }, {
                // Runs after the work block; the grid is shown when at least one section was
                // found, otherwise the empty view.
                isLoading = false
                if (mDatas.size > 0) {
                    mLayoutStatusView?.showContent()
                    adapter?.notifyDataSetChanged()
                } else {
                    mLayoutStatusView?.showEmpty()
                }
            })
        }
        mRefreshLayout.finishLoadMore()
    }

    //日志模块
    val mLogViewModel: LogViewModel by lazy {
        // Scoped to this fragment, so it is created on first use by the upload handler.
        ViewModelProvider(this).get(LogViewModel::class.java)
    }
}
