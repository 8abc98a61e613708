/*
 * Browses downloaded files on local storage for one category, chosen by the INDEX argument: 0, 1,
 * 2 and 3 map to the file, picture, video and audio download roots in AppConstant. firstData, and
 * onActivityResult when the result carries OFFLINE = true, records that root in lSDCard and calls
 * getFiles. getFiles lists a directory into mDatas, the list the OfflineCategoryAdapter shows, and
 * remembers it in lCurrentFilePath. Tapping a folder row, or the back row that addBackUp puts on
 * top below the root, calls getFiles again, so navigating only reloads mDatas. Rename, delete,
 * create-folder and sort edit mDatas in place and notify the adapter that initView built.
 */
package com.zh.thinnas.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.FileUtils as BlankjFileUtils
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.ui.activity.SelectUploadPathOfflineActivity
import com.zh.thinnas.ui.adapter.OfflineCategoryAdapter
import com.zh.thinnas.ui.adapter.bean.OperationEntity
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.PreviewNetworkUtils
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.utils.VideoNetworkUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import java.util.Collections

class OfflineFileFragment : BaseFragment() {

    private lateinit var mRecyclerView_offline : RecyclerView

    private lateinit var multipleStatusView: MultipleStatusView

    /**
     * Stays null when there is no activity at initView or when mIndex is -1, so the methods below
     * reach it through ?.
     */
    var adapter: OfflineCategoryAdapter? = null
    /**
     * Stays -1 only when the fragment has no arguments; a bundle without INDEX makes getInt return
     * 0.
     */
    var mIndex = -1
    /**
     * Synchronized list; getFiles loads on the IO side and refills it on the main thread, where the
     * adapter reads it.
     */
    private var mDatas = Collections.synchronizedList(mutableListOf<TransferItemData>())
    /**
     * The directory listed last; getFiles sets it after a load and createCategory uses it as the
     * parent of new folders. Before the first load it is empty, so the new path is just the
     * separator plus the typed name.
     */
    private var lCurrentFilePath: String = ""
    /**
     * Only sortData reads this, and the initial value matches none of its keys.
     */
    private var mQuerySort = "defult"
    private val linearLayoutManager : WrapContentLinearLayoutManager by lazy { WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false) }
    /**
     * Root of the current category, compared as a plain string in addBackUp to decide whether a
     * back row is shown.
     */
    private var lSDCard = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_offline_category
    }
    override fun initView(view: View) {
        mRecyclerView_offline = view.findViewById<RecyclerView>(R.id.mRecyclerView_offline)
        multipleStatusView = view.findViewById(R.id.multipleStatusView)

        val bundle = arguments
        bundle?.let {
            mIndex = it.getInt("INDEX")
        }

        // Without an index, no adapter, layout manager or status view is attached and the list
        // stays empty.
        if (mIndex == -1) return

        // The BaseFragment status view is what getFiles later switches between content and empty.
        mLayoutStatusView = multipleStatusView
        var lContentType = ""
        // Indexes 1 and 2 get picture and video rows; 0, 3 and any other value are shown as plain
        // files.
        when (mIndex) {
            1 -> {
                lContentType = "picture"
            }
            2 -> {
                lContentType = "video"
            }
            else -> {
                lContentType = "file"
            }
        }

        if (activity != null) {
            adapter = OfflineCategoryAdapter(
                activity as Context,
                mDatas,
                lContentType
            )
        }
        adapter?.setOnItemClickListener(object : OfflineCategoryAdapter.ItemClickListener {
            override fun onDelete(data: TransferItemData, position: Int) {
                // Folders and files both go through delete, which also removes folders.
                if (data.fileType == "dir-file") {
                    delete(data, position)
                } else {
                    delete(data, position)
                }
            }

            override fun onMore(data: TransferItemData, position: Int) {
                (activity as? AppCompatActivity)?.let { context ->
                    OperationUtil.showOfflineFileOperation(context) {
                        when (it) {
                            OperationEntity.Delete -> {
                                delete(data, position)
                            }
                            // Opens the path chooser with the category root in both path arguments
                            // and the item to move. Indexes outside 0..3 do nothing.
                            OperationEntity.MoveToDic -> {
                                when(mIndex){
                                    0 -> {
                                        SelectUploadPathOfflineActivity.startActivity(context, AppConstant.FILE_DOWN_PATH_FILE, AppConstant.FILE_DOWN_PATH_FILE, data)
                                    }
                                    1 -> {
                                        SelectUploadPathOfflineActivity.startActivity(context, AppConstant.FILE_DOWN_PATH_PIC, AppConstant.FILE_DOWN_PATH_PIC, data)
                                    }
                                    2 -> {
                                        SelectUploadPathOfflineActivity.startActivity(context, AppConstant.FILE_DOWN_PATH_VIDEO, AppConstant.FILE_DOWN_PATH_VIDEO, data)
                                    }
                                    3 -> {
                                        SelectUploadPathOfflineActivity.startActivity(context, AppConstant.FILE_DOWN_PATH_AUDIO, AppConstant.FILE_DOWN_PATH_AUDIO, data)
                                    }
                                }

                            }
                            OperationEntity.ReName -> {
                                rename(data, position)
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

            override fun onItemClick(data: TransferItemData, position: Int) {
                val file = File(data.filePath)
                // Unreadable entries only get a toast. Readable folders are opened in place by
                // reloading the list, and so is the back row, whose path is the parent.
                if (file.canRead()) {
                    if (file.isDirectory) {
                        getFiles(data.filePath)
                    } else {
                        activity?.let { context ->
                            when(mIndex){
                                // Pictures and videos are previewed with the whole current list
                                // and the tapped position. The position therefore indexes mDatas
                                // as shown, with the back row and folders included.
                                1 -> {
                                    PreviewNetworkUtils.sendLocalDatas(context, mDatas, position)
                                }
                                2 -> {
                                    VideoNetworkUtils.sendLocalDatas(context, mDatas, position)
                                }
                                else -> {
                                    FileUtils.openSingleFile(context as? AppCompatActivity, file)
                                }
                            }
                        }
                    }
                } else {
                    showToast("对不起，文件不可读!")
                }
            }
        })
        mRecyclerView_offline.adapter = adapter
        mRecyclerView_offline.layoutManager = linearLayoutManager
        mRecyclerView_offline.itemAnimator = DefaultItemAnimator()
    }

    fun rename(data: TransferItemData, position: Int) {
        var name = ""
        var youzhui = ""
        // Parent directory of the item: for /a/b/c.txt the prefix is /a/b. A path with no slash is
        // used whole.
        var prefix =
            data.filePath.substring(0,
                if (data.filePath.indexOf("/") >= 0) data.filePath.lastIndexOf("/") else data.filePath.length)
        // Only files lose their extension, so the dialog edits the base name: c.txt gives c and
        // .txt, and archive.tar.gz gives archive.tar and .gz. A file without a dot, and any
        // folder, keeps its full name and an empty suffix.
        if (!data.isDir) {
            if (data.fileName.indexOf(".") >= 0) {
                name = data.fileName.substring(0, data.fileName.lastIndexOf("."))
                youzhui =
                    data.fileName.substring(data.fileName.lastIndexOf("."), data.fileName.length)
            } else {
                name = data.fileName.substring(0, data.fileName.length)
            }
        } else {
            name = data.fileName
        }
        activity?.let {
            // The dialog limits input to 20 characters. The suffix is added back after editing, so
            // typing d for /a/b/c.txt targets /a/b/d.txt.
            DialogTipUtil.showTipInputDialog(it as? AppCompatActivity, "重命名文件夹", name, 20, "取消", "确定", object : TipInterface {
                override fun sureClick(value: String) {

                    val fileOld = File(data.filePath)
                    val fileDo = File(prefix + File.separator + value + youzhui)
                    if (fileOld.exists()) {
                        // The row is left untouched when another entry already holds the new path
                        // or renameTo returns false. Keeping the same name passes the first check
                        // because both paths are equal.
                        if ((fileDo.exists() && fileDo.path != fileOld.path) || !fileOld.renameTo(fileDo)) {
                            LoggerUtils.d("文件夹操作失败")
                            return
                        }
                        // The row object is updated in place and only its position is redrawn, so
                        // the list order stays the same.
                        data.fileName = fileDo.name
                        data.filePath = fileDo.path
                        adapter?.notifyItemChanged(position)
                    } else {
                        LoggerUtils.d("文件夹操作失败")
                    }
                }

                override fun cancelClick() {

                }
            })
        }
    }

    fun delete(data: TransferItemData, position: Int) {
        val file = File(data.filePath)
        if (file.exists()) {
            // Directories are removed with their contents. The row is dropped only when the
            // deletion succeeded.
            if (BlankjFileUtils.delete(file)) {
                adapter?.removeItemData(position)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun getFiles(filePath: String) {
        // Rows are gathered in this local list in the first block, and mDatas is only changed in
        // the second block.
        val lItems = mutableListOf<TransferItemData>()
        coroutineHandDataIo(this, {
            // A missing, unreadable or empty directory gives null or an empty array and adds no
            // rows.
            File(filePath).listFiles()?.takeIf { it.isNotEmpty() }?.forEach { itemFile ->
                itemFile?.let {
                    lItems.add(if (itemFile.isDirectory) {
                        // Folder rows carry their child count, which is 0 when the folder cannot
                        // be listed. File rows carry length and last-modified time.
                        TransferItemData(itemFile.path, itemFile.name, true, true, (itemFile.list()?.size ?: 0), 5,"1")
                    }else{
                        TransferItemData(itemFile.path, itemFile.name, true, false, itemFile.length(), itemFile.lastModified(),5)
                    })
                }
            }
        }
        , {
            // The order is clear, then the optional back row at index 0, then the entries, which
            // keeps the back row first.
            mDatas!!.clear()
            addBackUp(filePath, lSDCard)
            mDatas!!.addAll(lItems)
            lCurrentFilePath = filePath
            adapter?.notifyDataSetChanged()
            // Below the root the back row keeps the list non-empty, so the empty view appears only
            // for an empty category root.
            if (mDatas!!.size > 0) {
                mLayoutStatusView?.showContent()
            } else {
                mLayoutStatusView?.showEmpty()
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    fun sortData(sort: String) {
        mQuerySort = sort

        if (mDatas!!.size > 0) {
            when (mQuerySort) {
                "file_name desc" -> {
                    if (mDatas!!.isNotEmpty() && mDatas!!.size > 1)
                        // Orders rows by fileName in natural String order. The size check skips
                        // the sort for a single row.
                        mDatas!!.sortWith { o1, o2 -> compareValues(o1.fileName, o2.fileName) }
                    adapter?.notifyDataSetChanged()
                }
                "size desc" -> {
                    // Larger fileSize comes first.
                    mDatas!!.sortWith { o1, o2 -> o2.fileSize.compareTo(o1.fileSize) }
                    adapter?.notifyDataSetChanged()
                }
                "created_at desc" -> {
                    // Larger time values come first.
                    mDatas!!.sortWith { o1, o2 -> o2.time!!.compareTo(o1.time!!) }
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun createCategory() {
        activity?.let{
            DialogTipUtil.showTipInputDialog(it as? AppCompatActivity, "新建文件夹", "输入文件夹名(最多20个字)", 20,"取消","确定", object : TipInterface {
                override fun sureClick(value: String) {
                    var nameDir = value

                    // For example, current folder /x/docs and input new give /x/docs/new.
                    val filePull = lCurrentFilePath + File.separator + nameDir
                    // When FileUtils.createCategory returns null, the list is left unchanged.
                    var mFile = FileUtils.createCategory(filePull)
                    mFile?.let {
                        if (mDatas.size > 0) {
                            // The new folder goes right below the back row when one is shown, and
                            // at the top otherwise. Its row uses the same arguments as folder rows
                            // in getFiles.
                            if (mDatas!![0].fileName == "返回上一级") {
                                mDatas!!.add(
                                    1,
                                    TransferItemData(mFile.path, mFile.name, true, true, mFile.list().size, 5,"1")
                                )
                            } else {
                                mDatas!!.add(
                                    0,
                                    TransferItemData(mFile.path, mFile.name, true, true, mFile.list().size, 5,"1")
                                )
                            }
                        } else {
                            mDatas!!.add(
                                0,
                                TransferItemData(mFile.path, mFile.name, true, true, mFile.list().size, 5,"1")
                            )
                        }
                        adapter?.notifyDataSetChanged()
                    }
                }

                override fun cancelClick() {

                }
            })
        }

    }

    /**
     * Does nothing at the category root. Elsewhere it inserts a row labelled 返回上一级 whose path is
     * the parent, so tapping it in onItemClick lists the parent.
     */
    private fun addBackUp(filePath: String, phone_sdcard: String) {
        if (filePath == phone_sdcard) return
        mDatas!!.add(
            0,
            TransferItemData(File(filePath).getParent(), "返回上一级", false, true, true)
        )
    }


    /**
     * Only the OFFLINE flag of the result is read; requestCode and resultCode are not checked.
     * When the flag is true, the category root is reloaded, which also returns the list from any
     * subfolder to the root.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            val boolean = it.getBooleanExtra("OFFLINE", false)
            LoggerUtils.d("离线文件 返回值 $boolean")
            if (boolean) {
                when(mIndex){
                    0 -> {
                        lSDCard = AppConstant.FILE_DOWN_PATH_FILE
                        getFiles(AppConstant.FILE_DOWN_PATH_FILE)
                    }
                    1 -> {
                        lSDCard = AppConstant.FILE_DOWN_PATH_PIC
                        getFiles(AppConstant.FILE_DOWN_PATH_PIC)
                    }
                    2 -> {
                        lSDCard = AppConstant.FILE_DOWN_PATH_VIDEO
                        getFiles(AppConstant.FILE_DOWN_PATH_VIDEO)
                    }
                    3 -> {
                        lSDCard = AppConstant.FILE_DOWN_PATH_AUDIO
                        getFiles(AppConstant.FILE_DOWN_PATH_AUDIO)
                    }
                }
            }
        }
    }

    override fun firstData() {
        super.firstData()
        // lSDCard must be set before getFiles, because addBackUp compares against it to decide
        // whether a back row is added.
        when(mIndex){
            0 -> {
                lSDCard = AppConstant.FILE_DOWN_PATH_FILE
                getFiles(AppConstant.FILE_DOWN_PATH_FILE)
            }
            1 -> {
                lSDCard = AppConstant.FILE_DOWN_PATH_PIC
                getFiles(AppConstant.FILE_DOWN_PATH_PIC)
            }
            2 -> {
                lSDCard = AppConstant.FILE_DOWN_PATH_VIDEO
                getFiles(AppConstant.FILE_DOWN_PATH_VIDEO)
            }
            3 -> {
                lSDCard = AppConstant.FILE_DOWN_PATH_AUDIO
                getFiles(AppConstant.FILE_DOWN_PATH_AUDIO)
            }
        }
    }

    companion object{
        /**
         * initView reads INDEX to pick the category. TITLE is stored alongside it.
         */
        fun getInstance(title: String, index: Int): OfflineFileFragment {
            val fragment = OfflineFileFragment()
            val bundle = Bundle()
            bundle.putInt("INDEX", index)
            bundle.putString("TITLE", title)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun categorySyncSetting() {
    }

}
