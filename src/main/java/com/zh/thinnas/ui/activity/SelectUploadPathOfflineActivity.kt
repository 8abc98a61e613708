/*
 * Lets the user browse folders on local storage, pick one as a destination, and move a file or
 * folder there. The launching intent (see startActivity) supplies the starting path, the item to
 * move and a root path. initData reads those extras, lists the subfolders through getFiles and
 * wires the clicks: tapping a row opens it, the back bar climbs to the parent, onSelected keeps a
 * single selected row, and typing sets a filter on every row. Confirming runs moveFile or
 * moveDirectory inside coroutineHandDataIo, then returns RESULT_OK. mDatas is the one list shared
 * with the adapter, so every change is made in place and followed by a notify call.
 */
package com.zh.thinnas.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.adapter.SelectUploadPathOfflineAdapter
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import java.util.Collections

class SelectUploadPathOfflineActivity : BaseActivity() {

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_upload: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout

    private lateinit var cl_uptoback: ConstraintLayout
    private lateinit var et_search_view: EditText
    private lateinit var tv_sure_upload: TextView

    var lCurrentFilePath = ""
    var mCurrentTransferItem: TransferItemData? = null
    /**
     * This is the same list object passed to the adapter, so it must be cleared and refilled,
     * never reassigned. It is wrapped as synchronized because filterData walks it inside
     * coroutineHandDataIo's work block.
     */
    var mDatas = Collections.synchronizedList(mutableListOf<TransferItemData>())
    /**
     * Holds the "back" row for the folder on screen; it is null at the root, and then the back bar
     * does nothing.
     */
    private var mBackToUpFile: TransferItemData? = null
    /**
     * The item being moved, read from the DATA extra.
     */
    private var mRemoveData: TransferItemData? = null
    /**
     * The row chosen as the destination; onSelected keeps at most one row flagged.
     */
    var mSelectBean: TransferItemData?=null
    /**
     * Root path from SELECT_FILE_TYPE. Listing this path adds no back row, and an empty value
     * stops setup.
     */
    var lSDCard = ""

    var adapter: SelectUploadPathOfflineAdapter? = null
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy { WrapContentLinearLayoutManager(this) }

    override fun getLayoutId(): Int = R.layout.activity_select_move_path_offline

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_upload = findViewById(R.id.mRecyclerView_upload)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        cl_uptoback = findViewById(R.id.cl_uptoback)
        et_search_view = findViewById(R.id.et_search_view)
        tv_sure_upload = findViewById(R.id.tv_sure_upload)
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "选择移动文件夹"

        // These hand the status view and the refresh layout to the fields BaseActivity works with.
        multipleStatusView?.let { mLayoutStatusView = it }
        mRefreshLayout?.let { mSmartRefreshLayout = it }

        intent?.run {
            if (this.hasExtra("PATHS")) {
                getStringExtra("PATHS")?.let { lCurrentFilePath = it }
            }
            if (this.hasExtra("DATA")) {
                mRemoveData = getParcelableExtra<TransferItemData>("DATA")
            }
            if (this.hasExtra("SELECT_FILE_TYPE")) {
                getStringExtra("SELECT_FILE_TYPE")?.let { lSDCard = it }
            }

        }
        mCurrentTransferItem = TransferItemData(lCurrentFilePath, "文件夹", false)

        // Returning here skips the listeners and the adapter, so the screen stays empty.
        if (lSDCard == "") {
            showToast("数据异常")
            return
        }
        // The list is cleared and redrawn at once so the old rows vanish before the parent folder
        // is listed.
        cl_uptoback.setOnClickListener {
            val backUp = mBackToUpFile ?: return@setOnClickListener
            mDatas.clear()
            adapter?.notifyDataSetChanged()
            mCurrentTransferItem = backUp
            backUp.filePath?.let { getFiles(it) }
        }

        // The listing starts before the adapter exists. The adapter is then built on this same
        // mDatas, and getFiles's completion step calls adapter?.notifyDataSetChanged.
        mCurrentTransferItem?.let { getFiles(it.filePath) }
        adapter = SelectUploadPathOfflineAdapter(this@SelectUploadPathOfflineActivity, mDatas)
        mRecyclerView_upload.adapter = adapter
        mRecyclerView_upload.itemAnimator = DefaultItemAnimator()
        mRecyclerView_upload.layoutManager = linearLayoutManager
        (mRecyclerView_upload.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        adapter?.setOnItemClickListener(object : SelectUploadPathOfflineAdapter.ItemClickListener {
            override fun onItemClick(data: TransferItemData, position: Int) {
                // This opens the tapped folder. mSelectBean is left as it is.
                mCurrentTransferItem = data
                data.filePath?.let { getFiles(it) }
            }

            override fun onSelected(data: TransferItemData, position: Int, select: Boolean) {
                adapter?.mData?.run {
                    // Keeps a single selection. If row 3 was selected and row 5 is tapped, row 3's
                    // flag is cleared and only row 3 is redrawn, then mSelectBean becomes row 5.
                    // indexOf compares with equals, and a missing row gives -1.
                    val indexOf = this.indexOf(mSelectBean)
                    if (indexOf!= -1) {
                        if (this[indexOf] != data) {
                            this[indexOf].select = false
                            adapter?.notifyItemChanged(indexOf)
                        }
                    }
                }
                mSelectBean = data
            }

        })
        tv_sure_upload.setOnClickListener {
            // Nothing happens unless both an item to move and a destination row are set.
            mRemoveData?.let { removeData ->
                mSelectBean?.let { selectBean ->
                    if (removeData.filePath == selectBean.filePath) {
                        showToast("移动的文件与选择的文件相同")
                        return@setOnClickListener
                    }

                    // The source folder's name is appended to the target, so folder A moved into
                    // /x/B becomes /x/B/A.
                    if (removeData.isDir) {//文件夹
                        // The work block sets this and the completion block reads it.
                        var isSuccess = false
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)

                        coroutineHandDataIo(this, this, {
                            isSuccess = moveDirectory(removeData.filePath, selectBean.filePath + File.separator + File(removeData.filePath).name)
                        }, {
                            dismissLoading()
                            if (isSuccess) {
                                setResult(Activity.RESULT_OK, Intent().putExtra("OFFLINE", true)) // the list reloads
                                finish()
                            } else {
                                showToast("移动文件夹失败")

                            }
                        })
                    } else {//文件
                        var isSuccess = false
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)

                        coroutineHandDataIo(this, this, {
                            // moveFile takes the destination folder and appends the file name
                            // itself.
                            isSuccess = moveFile(removeData.filePath, selectBean.filePath)
                        }, {
                            dismissLoading()
                            if (isSuccess) {
                                setResult(Activity.RESULT_OK, Intent().putExtra("OFFLINE", true)) // the list reloads
                                finish()
                            } else {
                                showToast("移动文件失败")

                            }
                        })
                    }
                }
            }


        }
//过滤
        et_search_view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit passes the whole current text, not just the changed part.
                filterData(text.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    /**
     * Rows are never removed. Each row gets the text in showFilter, and the adapter decides what
     * to show.
     */
    fun filterData(filterStr: String) {
        coroutineHandDataIo(this, this, { mDatas.forEach { it.showFilter = filterStr } }, {
            adapter?.notifyDataSetChanged()
        })
    }


    /**
     * For /root/a/b with root /root, a back row pointing to /root/a is put at index 0. At the root
     * no row is added and mBackToUpFile is reset to null.
     */
    fun addBackUp(filePath: String, phone_sdcard: String) {
        mBackToUpFile = null
        if (filePath != phone_sdcard) {
            val apply =
                TransferItemData(File(filePath).parent, "返回上一级", false, true)
            mBackToUpFile = apply
            mDatas.add(0, apply)
        }

    }

    /**
     * The folder is read off the main thread keeping only subdirectories, since the target must be a
     * folder. The list is then rebuilt with the "back" row first, and the adapter is refreshed.
     */
    fun getFiles(filePath: String) {
        // Rows are collected here in the work block and copied into mDatas only in the completion
        // block.
        val dirs = mutableListOf<TransferItemData>()

        coroutineHandDataIo(this, this, {
            lCurrentFilePath = filePath
            val files = File(filePath).listFiles()
            // listFiles gives null for a path that is not a readable folder; null and empty both
            // leave dirs empty.
            if (files?.isNotEmpty() == true) {
                for (i in files) {//遍历获取首层下的所有文档、文件夹
                    if (i != null) {
                        if (i.isDirectory) {//如果是文件夹
                            // The count covers files and folders alike; null becomes 0.
                            var children = i.list()
                            val apply = TransferItemData(
                                i.path,
                                i.name,
                                i.lastModified(),
                                true,
                                true,
                                children?.size ?: 0,
                                5,
                                "1"
                            )
                            dirs.add(apply)

                        }
                    }
                }
            }

        }, {
            // This order puts the back row first, ahead of the subfolders.
            mDatas.clear()
            addBackUp(filePath, lSDCard)
            mDatas.addAll(dirs)
            adapter?.notifyDataSetChanged()
        })
    }

    /**
     * Returns false if the source is missing or not a regular file, or if the name already exists
     * in the target, so nothing is overwritten. Moving /a/x.txt to /b gives /b/x.txt through
     * renameTo, whose result is returned.
     */
    fun moveFile(srcFilePath: String, destDirPath: String): Boolean {
        val srcFile = File(srcFilePath)
        if (!srcFile.exists() || !srcFile.isFile()) {
            return false
        }
        val destDir = File(destDirPath)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        val destFile = File(destDirPath + File.separator + srcFile.name)
        if (destFile.exists()) {
            return false
        }
        return srcFile.renameTo(destFile)
    }

    fun moveDirectory(srcDirPath: String, destDirPath: String): Boolean {
        val srcDir = File(srcDirPath)
        if (!srcDir.exists() || !srcDir.isDirectory()) {
            return false
        }
        // Refuses to move a folder into itself or below itself. The trailing separator matters:
        // for source /s/A, the target /s/A/B/A is rejected, but /s/AB/A is allowed, because
        // "/s/AB/A/" does not start with "/s/A/".
        if ((File(destDirPath).absolutePath + File.separator).startsWith(srcDir.absolutePath + File.separator)) {
            return false
        }
        val destDir = File(destDirPath)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        // Files go through moveFile and subfolders recurse into the same name under the target.
        // The result of each child move is not checked.
        for (file in srcDir.listFiles()) {
            if (file.isFile) {
                moveFile(file.absolutePath, destDir.absolutePath)
            } else if (file.isDirectory) {
                moveDirectory(
                    file.absolutePath, destDir.absolutePath + File.separator
                            + file.name
                )
            }
        }
        // File.delete fails on a non-empty folder, so any child left behind, such as a name clash
        // in moveFile, makes the whole call return false.
        return srcDir.delete()
    }

    companion object {
        /**
         * Starts the activity with request code 1; fileType becomes the root path lSDCard. The
         * cast picks the Parcelable overload of putExtra.
         */
        fun startActivity(
            context: Activity,
            filePath: String,
            fileType: String,
            removeData: TransferItemData
        ) {
            val intent = Intent(context, SelectUploadPathOfflineActivity::class.java)
            intent.putExtra("PATHS", filePath)
            intent.putExtra("DATA", removeData as Parcelable)
            intent.putExtra("SELECT_FILE_TYPE", fileType)

            context.startActivityForResult(intent, 1)
        }
    }

}
