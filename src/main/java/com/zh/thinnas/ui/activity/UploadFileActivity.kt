/*
 * Lets the user browse the device's external storage, pick files and hand them to
 * FileUploadManagerExecutor for upload into the remote folder given by the FileBean in the intent
 * extra "DATA". initData reads that bean and runs redictTo through PermissionUtil. redictTo wires
 * the search box, the toggles and both adapters, then loads the storage root. getFiles scans a
 * folder off the main thread and then rebuilds mData, the shown list, and mFilterData, the full
 * folder listing that search and the hide toggle restore from. mUploadData is the selection queue;
 * it persists across folder changes and is emptied after a send or when select-all is turned off.
 */
package com.zh.thinnas.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.orhanobut.logger.Logger
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.file.FileUploadManagerExecutor
import com.zh.thinnas.ui.adapter.UploadFastCategoryAdapter
import com.zh.thinnas.ui.adapter.UploadFileAdapter
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.SuffixUtils
import kotlinx.android.synthetic.main.activity_upload_file.*

import java.io.File

class UploadFileActivity : BaseActivity() {

    private var isAddBackUp = false
    /**
     * Root of external storage. Scans of this path get no parent entry, and they are the only
     * scans that can collect shortcut categories.
     */
    private val lSDCard: String = Environment.getExternalStorageDirectory().toString()


    /**
     * The same list object is passed to UploadFileAdapter, and this class changes it only through
     * clear/addAll followed by notifyDataSetChanged.
     */
    internal var mData = ArrayList<TransferItemData>()
    /**
     * Full listing of the current folder, parent entry included, copied from mData before any
     * hiding is applied.
     */
    internal var mFilterData = ArrayList<TransferItemData>()
    /**
     * Files chosen for upload. contains and remove match by TransferItemData equality, so equal
     * items found in a rescanned folder count as queued.
     */
    private var mUploadData = ArrayList<TransferItemData>()
    /**
     * Shortcut row: the root entry added in redictTo, plus AppConstant.FIRST_CATEGORY_NAMES
     * entries whose filePath equals a top-level folder of the root.
     */
    private var mFastCategoryData = ArrayList<TransferItemData>()

    internal var adapter: UploadFileAdapter? = null
    private var fastAdapter: UploadFastCategoryAdapter? = null
    private var fileBean: FileBean? = null
    private var lCurrentFilePath = ""

    init {
        mPresenter.attachView(this)
    }

    override fun layoutId() = R.layout.activity_upload_file

    /**
     * Any returned Intent replaces the target folder, whatever the request or result code; the
     * label falls back to the root text when the bean or its name is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            fileBean = data.getParcelableExtra("DATA")
            Logger.d("fileBean 收到 返回值 $fileBean")
            tv_selectDir.text = fileBean?.let { bean ->
                bean.fileName ?: "根目录"
            } ?: "根目录"
        }
    }

    /**
     * An empty query restores the whole folder. Otherwise it keeps entries whose name contains the
     * query as a case-sensitive substring, skipping the parent entry: "jp" matches "a.jpg" but not
     * "A.JPG". Nothing happens while adapter is null.
     */
    private fun filterData(filterStr: String) {
        if (filterStr.isEmpty()) {
            adapter?.let {
                it.addItemData(mFilterData)
            }

        } else {
            adapter?.let {

                val filterDataList = ArrayList<TransferItemData>()
                for (bean in mFilterData) {
                    if (bean != null && "返回上一级" != bean.fileName) {
                        val index = bean.fileName.indexOf(filterStr)
                        if (index != -1) {
                            filterDataList.add(bean)
                        }
                    }
                }

                it.addItemData(filterDataList)
            }
        }
    }

    /**
     * The IO block builds newData from File.listFiles. A null result, for an unreadable path,
     * leaves newData empty, yet the parent entry is still added for non-root paths.
     */
    private fun getFiles(filePath: String) {
        val newData = mutableListOf<TransferItemData>()
        coroutineHandDataIo({
            isAddBackUp = false
            lCurrentFilePath = filePath
            val realFile = File(filePath).listFiles()
            realFile?.let { files ->
                if (files.isNotEmpty()) {

                    files.forEach { file ->
                        if (file.isDirectory) {
                            // A directory's entry count, or 0 when list() returns null, takes the
                            // slot a file uses for its length. The tag is "2" while the hide
                            // toggle is on and "1" otherwise.
                            newData.add(TransferItemData(file.path, file.name, true, true, file.list()?.size ?: 0, 5, if (iv_hide_category.isSelected) "2" else "1").apply {
                                fileType = "dir-file"
                            })
                        } else {
                            newData.add(TransferItemData(file.path, file.name, true, false, file.length(), file.lastModified(), 5).apply {
                                // The type comes from the text after the last dot: "a.tar.gz"
                                // gives "gz". A name with no dot gives the whole name, since -1 +
                                // 1 = 0.
                                fileType = SuffixUtils.fileTypeByFileName(file.name.substring(file.name.lastIndexOf(".") + 1, file.name.length))
                                // While select-all is on, files in newly opened folders join the
                                // queue too, once each. Otherwise a new item shows as selected
                                // only if an equal item is already queued.
                                if (iv_select.isSelected) {
                                    isSelect = true
                                    if (!mUploadData.contains(this)) mUploadData.add(this)
                                } else {
                                    isSelect = mUploadData.contains(this)
                                }
                            })
                        }
                        // Shortcut categories are collected only on the first scan of the root
                        if (!isLoad && filePath == lSDCard) {
                            AppConstant.FIRST_CATEGORY_NAMES.forEach { bean ->
                                if (file.path == bean.filePath) {
                                    mFastCategoryData.add(TransferItemData(file.path, bean.resId, bean.fileName, true, true, 0))
                                }
                            }

                        }
                    }

                    // Set after the first non-empty listing of any path, which closes the category
                    // check above for later scans.
                    isLoad = true
                }
            }
        }, onMain = {
            mData.clear()
            addBackUp(filePath, lSDCard)
            mData.addAll(newData)
            mFilterData.clear()
            mFilterData.addAll(mData)
            if (iv_hide_category.isSelected) {
                // Entries scanned while the toggle is on are hidden at once, so the toggle's state
                // holds across navigation.
                hideCategory()
            }

            if (mFastCategoryData.size == 0) {
                mFastRecyclerView.visibility = View.GONE
            } else {
                mFastRecyclerView.visibility = View.GONE
            }
            fastAdapter?.notifyDataSetChanged()
            if (mData.size == 0) {
                // Non-root folders always hold the parent entry, so the empty state shows only for
                // an empty or unreadable root.
                multipleStatusView.showEmpty()
            } else {
                multipleStatusView.showContent()
            }
            adapter?.notifyDataSetChanged()
        })

    }


    private var isLoad: Boolean = false

    /**
     * Drops directories tagged "1" or "2". getFiles gives every scanned folder one of these tags,
     * so with hiding on, those folders vanish and files remain.
     */
    internal fun hideCategory() {
        var tempData = mData.filterNot {
            it.isDir && (it.hideCategory == "1" || it.hideCategory == "2")
        }
        mData.clear()
        mData.addAll(tempData)
    }

    /**
     * Must run after mData.clear and before the new entries are added, so the parent link comes
     * first. For example, /storage/emulated/0/DCIM links to /storage/emulated/0.
     */
    private fun addBackUp(filePath: String, phone_sdcard: String) {
        if (filePath != phone_sdcard) {
            mData.add(TransferItemData(File(filePath).parent, "返回上一级", true, true))
            isAddBackUp = true
        }
    }


    /**
     * Deletes a local file and reports success or failure in a toast; a missing path produces no
     * toast.
     */
    fun updateFileFromDatabase(filepath: String) {
        val file = File(filepath)
        if (file.exists()) {
            if (file.delete()) {
                showToast("删除本地成功")
            } else {
                showToast("删除失败")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Without a target bean the screen stops here, so the list and buttons are never set up.
     */
    override fun initData() {

        iv_back.setOnClickListener {
            finish()
        }

        intent?.let {
            fileBean = it.getParcelableExtra("DATA")
        }


        if (fileBean == null) {
            showToast("上传文件夹为空")
            return
        }

        PermissionUtil.checkPermission(this, Runnable { redictTo() })


    }

    private fun redictTo() {


        fileBean?.let { fileBean ->

            tv_selectDir.text = if (fileBean.fileId == "0") "根目录" else fileBean.fileName
        }

        et_search_view.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Filters again on every keystroke, not only after editing ends.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                filterData(s.toString())
            }
        })


        iv_hide_category.setOnClickListener {
            it.isSelected = !it.isSelected

            // The empty IO block only moves the list rebuild onto the main side. On: tagged
            // directories are removed from mData. Off: the whole folder is copied back from
            // mFilterData.
            coroutineHandDataIo({}, onMain = {
                if (it.isSelected) {
                    val filterDataList = mData.filterNot {
                        it.isDir && (it.hideCategory == "1" || it.hideCategory == "2")
                    }
                    mData.clear()
                    mData.addAll(filterDataList)
                } else {
                    mData.clear()
                    mData.addAll(mFilterData)

                }
                adapter?.notifyDataSetChanged()
            })
        }

        iv_delete_local.isSelected = false
        // The flag's state is passed to FileUploadManagerExecutor.addData as the delete-local
        // option.
        iv_delete_local.setOnClickListener {
            iv_delete_local.isSelected = !iv_delete_local.isSelected
        }

        upload_btn.setOnClickListener {
            // The queue goes out with the folder name and id, and the id defaults to "0" without a
            // bean. The queue is cleared only after addData returns, then visible checkmarks are
            // reset before the transfer screen opens.
            if (mUploadData.size > 0) {

                showToast("正在添加到列表中")
                Logger.d("上传列表:${mUploadData.toString()}uploadDirId:${fileBean?.fileId
                    ?: "0"}iv_delete_local${iv_delete_local.isSelected}")
                ArrayList<TransferItemData>().addAll(mUploadData)
                FileUploadManagerExecutor.addData(mUploadData, fileBean?.fileName
                    ?: "", iv_delete_local.isSelected, fileBean?.fileId
                    ?: "0")

                mPresenter.doLoggerUpload()
                mUploadData.clear()
                mData?.forEach {
                    it.isSelect = false
                }
                adapter?.notifyDataSetChanged()
                StartActivityUtils.startTransferActivity(this@UploadFileActivity)
            } else {
                showToast("请选择上传的文件")
            }
        }


        adapter = UploadFileAdapter(this@UploadFileActivity, mData)
        adapter?.setOnItemClickListener(object : UploadFileAdapter.ItemClickListener {
            override fun onSelected(data: TransferItemData, position: Int, select: Boolean) {
                // The position is checked against mData before it is used. Selecting marks
                // mData[position] and appends it to the queue. Deselecting only removes the passed
                // item by equality and does not touch isSelect here.
                if (position > -1 && position < mData.size) {

                    if (select) {
                        mData[position].isSelect = select

                        mUploadData.add(mData[position])
                    } else {
                        if (mUploadData.contains(data)) {
                            mUploadData.remove(data)
                        }
                    }
                }

            }

            // Readable folders are rescanned in place and readable files are opened. Anything
            // unreadable only shows a toast.
            override fun onItemClick(data: TransferItemData, position: Int) {
                val file = File(data.filePath)
                if (file.canRead()) {
                    if (file.isDirectory) {
                        getFiles(data.filePath)
                    } else {
                        FileUtils.openSingleFile(this@UploadFileActivity, file)
                    }
                } else {
                    showToast("对不起，您的访问权限不足!")
                }

            }

        })
        mRecyclerView_upload.adapter = adapter
        mRecyclerView_upload.layoutManager = LinearLayoutManager(this@UploadFileActivity, LinearLayoutManager.VERTICAL, false)
        mRecyclerView_upload.itemAnimator = DefaultItemAnimator()


        // Added before any scan, so the root shortcut leads the row and category shortcuts follow
        // it.
        mFastCategoryData.add(TransferItemData(lSDCard, R.mipmap.icon_upload_category, "根目录", true, true, 0))
        fastAdapter = UploadFastCategoryAdapter(this@UploadFileActivity, mFastCategoryData)
        fastAdapter?.setOnItemClickListener(object : UploadFastCategoryAdapter.ItemClickListener {
            override fun onFastClick(path: String, position: Int) {
                getFiles(path)
            }
        })

        mFastRecyclerView.adapter = fastAdapter
        mFastRecyclerView.layoutManager = LinearLayoutManager(this@UploadFileActivity, LinearLayoutManager.HORIZONTAL, false)
        mFastRecyclerView.itemAnimator = DefaultItemAnimator()


        getFiles(lSDCard)


        iv_select.setOnClickListener {
            it.isSelected = !it.isSelected

            // On: the queue is replaced with every file in the current view, skipping folders and
            // the parent entry. Off: files are unticked and the whole queue is emptied, including
            // picks from other folders.
            if (it.isSelected) {
                mUploadData.clear()
                for (i in mData) {
                    if (i != null && "返回上一级" != i.fileName) {
                        if (!i.isDir) {
                            i.isSelect = it.isSelected
                            mUploadData.add(i)
                        }

                    }
                }
            } else {
                for (i in mData) {
                    if (i != null) {
                        if (!i.isDir) {
                            i.isSelect = it.isSelected
                        }
                    }

                }
                mUploadData.clear()
            }
            adapter?.notifyDataSetChanged()
        }

    }

    override fun start() {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            // Request code 0 reaches redictTo only when storage read, storage write and camera
            // were all granted.
            0 -> if (perms.isNotEmpty()) {
                if (perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE) && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && perms.contains(Manifest.permission.CAMERA)) {
                    redictTo()
                }
            }
        }
    }


    companion object {

        /**
         * The bean goes under "DATA", the key initData and onActivityResult read. With a null
         * bean, initData shows a toast and sets nothing up.
         */
        fun startActivity(context: Context, fileBean: FileBean? = null) {
            val intent = Intent(context, UploadFileActivity::class.java)
            intent.putExtra("DATA", fileBean)
            context.startActivity(intent)
        }
    }


}
