/*
 * Lets the user browse local storage, tick files and hand them to FileUploadManagerExecutor for
 * upload into a chosen remote directory. getFiles lists one directory into mData, with a parent
 * entry added outside the root, and copies the result into mFilterData. The search box and the
 * hide-category toggle both rebuild the view from that copy. Ticks reach mUploadData through the
 * adapter callbacks, allSelect and the isSelect flag, and the upload button sends that queue to
 * the executor and opens the transfer screen. The target directory comes from the "DATA" argument
 * or, when none was given, from SelectUploadPathActivity through onActivityResult.
 */
package com.zh.thinnas.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseUploadFragment
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.file.FileUploadManagerExecutor
import com.zh.thinnas.ui.activity.SelectUploadPathActivity
import com.zh.thinnas.ui.adapter.UploadFastCategoryAdapter
import com.zh.thinnas.ui.adapter.UploadFileAdapter
import com.zh.thinnas.ui.viewmodel.LogViewModel
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.SuffixUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import java.util.Collections

class UploadFileFragment : BaseUploadFragment() {
    private lateinit var mRecyclerView_upload: RecyclerView
    private lateinit var mFastRecyclerView: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var tv_selectDir: TextView
    private lateinit var iv_delete_local: ImageView
    private lateinit var select_category: RelativeLayout
    private lateinit var tv_upload: TextView
    private lateinit var iv_hide_category: ImageView
    private lateinit var et_search_view: EditText
    var adapter: UploadFileAdapter? = null
    private var fastAdapter: UploadFastCategoryAdapter? = null
    private var mTitle: String? = null
    private var mIsHideCategory: Boolean = false
    /**
     * The rows the list shows; this same list object is passed to UploadFileAdapter, so it is
     * mutated in place with clear and addAll rather than reassigned.
     */
    var mData=Collections.synchronizedList(mutableListOf<TransferItemData>())
    /**
     * Shortcut entries for the horizontal list: the root entry added in initView, then any
     * top-level directory matching AppConstant.FIRST_CATEGORY_NAMES.
     */
    private var mFastCategoryData=Collections.synchronizedList(mutableListOf<TransferItemData>())
    /**
     * Copy of mData taken before hideCategory runs, so search and un-hiding can rebuild the full
     * listing of the current directory.
     */
    var mFilterData=Collections.synchronizedList(mutableListOf<TransferItemData>())
    /**
     * Files queued for upload; the upload button reads it and then empties it.
     */
    private var mUploadData=Collections.synchronizedList(mutableListOf<TransferItemData>())
    private var lCurrentFilePath: String = ""
    /**
     * Root of browsing, replaced in initView by AppConstant.FILE_DEFAULT_SD_PATH when this path
     * does not exist; addBackUp adds no parent entry here.
     */
    private var lSDCard: String = "/storage/emulated/0"
    private var isAddBackUp: Boolean = false
    /**
     * Becomes true after the first non-empty listing, so shortcut categories are collected from
     * the root only once.
     */
    private var isLoad: Boolean = false
    private var fileBean: FileBean? = null

    /**
     * Scoped to this fragment through ViewModelProvider(this), and created on first use by the
     * upload button.
     */
    private val mLogViewModel by lazy {
        ViewModelProvider(this).get(LogViewModel::class.java)
    }

    override fun initView(mRootView: View) {
        mRecyclerView_upload = mRootView.findViewById(R.id.mRecyclerView_upload)
        mFastRecyclerView = mRootView.findViewById(R.id.mFastRecyclerView)
        multipleStatusView = mRootView.findViewById(R.id.multipleStatusView)
        mRefreshLayout = mRootView.findViewById(R.id.mRefreshLayout)
        tv_selectDir = mRootView.findViewById(R.id.tv_selectDir)
        iv_delete_local = mRootView.findViewById(R.id.iv_delete_local)
        select_category = mRootView.findViewById(R.id.select_category)
        tv_upload = mRootView.findViewById(R.id.tv_upload)
        iv_hide_category = mRootView.findViewById(R.id.iv_hide_category)
        et_search_view = mRootView.findViewById(R.id.et_search_view)
        // Reads the keys written by getInstance; both stay null when the fragment was built
        // without arguments.
        arguments?.apply {
            mTitle = getString("TITLE")
            fileBean=getParcelable("DATA")
        }
        fileBean?.apply {
            // An empty fileId is shown as the root label, otherwise the remote directory's name.
            tv_selectDir.text=if (TextUtils.isEmpty(fileId))"根目录" else fileName
        }
        multipleStatusView.let {
            mLayoutStatusView = multipleStatusView
        }
        mRefreshLayout.let {
            mSmartRefreshLayout = mRefreshLayout
        }
        mLayoutStatusView?.showLoading()
        if (!File(lSDCard).exists()) {
            lSDCard = AppConstant.FILE_DEFAULT_SD_PATH
        }
        // The toggle's selected state is the hide flag; turning it off restores mData from
        // mFilterData, so rows removed by hideCategory come back.
        iv_hide_category.setOnClickListener{
            it.isSelected=!it.isSelected
            mIsHideCategory=it.isSelected
            coroutineHandDataIo(this,this,{},{
                if (it.isSelected){
                    hideCategory()
                }else{
                    mData.clear()
                    mData.addAll(mFilterData)
                }
                adapter?.notifyDataSetChanged()
            })

        }
        et_search_view.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every keystroke, so the list is refiltered from mFilterData each time.
                this@UploadFileFragment.filterData(s.toString())
            }

        })
        // The delete-after-upload choice is only this view's selected state, read when upload is
        // pressed.
        iv_delete_local.isSelected=false
        iv_delete_local.setOnClickListener {
             iv_delete_local.isSelected=!iv_delete_local.isSelected
        }
        // The upload target can be picked only when no target was passed in; otherwise tapping
        // select_category does nothing.
        if (fileBean==null){
            select_category.setOnClickListener {
                activity?.let {
                    val intent=Intent(it, SelectUploadPathActivity::class.java)
                    intent.putExtra("TITLE","选择上传路径")
                    intent.putExtra("SELECT_FILE_TYPE","dir-file")
                    intent.putExtra("REQUEST_CODE",0)
                    startActivityForResult(intent,0)
                }

            }
        }
        tv_upload.setOnClickListener {
            // With an empty queue only a toast is shown and nothing is sent.
            if (mUploadData.size>0){
                mLogViewModel.doAddPrice(14)
                showToast("正在添加到列表中")
                LoggerUtils.d("上传列表:$mUploadData"+"uploadDirId:${fileBean?.fileId ?: ""}"+"iv_delete_local"+iv_delete_local.isSelected)
                // datas is a separate list, so clearing mUploadData just below leaves the list
                // given to addData unchanged.
                val datas= arrayListOf<TransferItemData>()
                datas.addAll(mUploadData)
                // A null fileBean sends empty strings for both the directory name and its id.
                FileUploadManagerExecutor.addData(datas, fileBean?.fileName?:"", iv_delete_local.isSelected,fileBean?.fileId?:"")
                mLogViewModel.doLoggerUpload()
                mUploadData.clear()
                // Clears every tick in the current listing so the display matches the now empty
                // queue.
                mData.forEach {
                    it?.setIsSelect(false)
                }
                adapter?.notifyDataSetChanged()
                activity?.let {
                    StartActivityUtils.startTransferActivity(it,1)
                    it.finish()
                }
            }else{
                showToast("请选择上传的文件")
            }
        }
        activity?.let {
            adapter = UploadFileAdapter(it, mData)
            adapter?.let { adapter ->
                adapter.setOnItemClickListener(object : UploadFileAdapter.ItemClickListener {
                    override fun onItemClick(data: TransferItemData, position: Int) {
                        // The back entry carries the parent path, so tapping it goes through the
                        // directory branch and lists the parent.
                        val file=File(data.filePath)
                        if (file.canRead()){
                            if (file.isDirectory){
                                getFiles(data.filePath)
                            }else{
                                FileUtils.openSingleFile(it as? AppCompatActivity,file)
                            }
                        }else{
                            showToast("对不起，文件不可读!")
                        }
                    }

                    override fun onSelected(data: TransferItemData,position: Int, select: Boolean) {
                        // Ticking marks the row and appends it to the queue; unticking removes the
                        // item and also clears isSelect, so getFiles stops auto-ticking files in
                        // directories opened later.
                        if (position>-1&&position< mData.size){
                            if (select){
                                mData[position].setIsSelect(select)
                                mUploadData.add( mData[position])
                            }else{
                                if (mUploadData.contains(data)){
                                    mUploadData.remove(data)
                                }
                                this@UploadFileFragment.isSelect = select
                            }
                        }
                    }

                })
                mRecyclerView_upload.adapter = adapter
                mRecyclerView_upload.layoutManager =
                    WrapContentLinearLayoutManager(
                        it,
                        OrientationHelper.VERTICAL,
                        false
                    )
                mRecyclerView_upload.itemAnimator = DefaultItemAnimator()

            }
            // The root shortcut is always the first entry; getFiles adds category shortcuts after
            // it.
            mFastCategoryData.add(
                TransferItemData(
                    lSDCard,
                    R.mipmap.icon_upload_category,
                    "根目录",
                    true,true,0
                )
            )
            fastAdapter = UploadFastCategoryAdapter(it, mFastCategoryData)
            fastAdapter?.let { adapter ->
                adapter.setOnItemClickListener(object : UploadFastCategoryAdapter.ItemClickListener {
                    override fun onFastClick(path: String, position: Int) {
                        getFiles(path)
                    }

                })
                mFastRecyclerView.adapter = adapter
                mFastRecyclerView.layoutManager =
                    WrapContentLinearLayoutManager(
                        it,
                        LinearLayout.HORIZONTAL,
                        false
                    )
                mFastRecyclerView.itemAnimator = DefaultItemAnimator()
            }
            // The first listing starts at the root, which also fills the shortcut categories.
            getFiles(lSDCard)

        }


    }

    override fun getLayoutId(): Int {
      return R.layout.fragment_upload_file
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode and resultCode are not checked; any returned Intent replaces fileBean, and a
        // missing "DATA" extra resets the label to the root label.
        if (data!=null){
            fileBean=data.getParcelableExtra("DATA")
            LoggerUtils.d("fileBean 收到 返回值 $fileBean")
            tv_selectDir.text=fileBean?.fileName?:"根目录"
        }
    }
    /**
     * 进行过滤
     */
    private fun filterData(filterStr: String) {

        // An empty query gives the adapter the whole snapshot again.
        if (filterStr.isEmpty()) {
            adapter?.addItemData(mFilterData)
        } else {
            adapter?.let { adapter ->
                val filterDateList = arrayListOf<TransferItemData>()
                for (fileBean in mFilterData) {
                    //名字中是否包含过滤字符串
                    if (fileBean != null && fileBean.fileName != "返回上一级" && fileBean.fileName.indexOf(
                            filterStr
                        ) != -1
                    ) {
                        filterDateList += fileBean
                    }
                }
                adapter.addItemData(filterDateList)
            }
        }
    }

    private fun getFiles(filePath: String) {
        val newData = mutableListOf<TransferItemData>()
        // The first block builds newData from the file system, and the second block reads newData
        // to replace mData and refresh the views.
        coroutineHandDataIo(this,this,{
            isAddBackUp = false
            lCurrentFilePath = filePath
            val listFiles: Array<File>? = File(filePath).listFiles()
            // listFiles returns null for an unreadable path or a non-directory, and such a listing
            // leaves newData empty.
            if (listFiles != null) {
                if (listFiles.isNotEmpty()) {
                    for (file in listFiles) {
                        if (file == null) {
                            continue
                        }
                        if (!file.isDirectory) {
                            // The suffix is the text after the last dot: "photo.jpg" has its last
                            // dot at 5, giving substring(6, 9) = "jpg". A name with no dot gives
                            // lastIndexOf -1, so the whole name is used.
                            val suffix = file.name.substring(
                                file.name.lastIndexOf(".") + 1,
                                file.name.length
                            )
                            val data=TransferItemData(
                                file.path,
                                file.name,
                                true,
                                false,
                                file.length(),
                                file.lastModified(),
                                5
                            )
                            data.fileType=SuffixUtils.fileTypeByFileName(suffix)
                            // When isSelect is on, every file in the newly opened directory is
                            // checked and queued, once, as it is listed. Otherwise the checkmark
                            // is kept only for an item equal to one already in mUploadData.
                            if (isSelect){
                                data.setIsSelect(true)
                                if (!mUploadData.contains(data)) mUploadData.add(data)
                            }else{
                                data.setIsSelect(mUploadData.contains(data))
                            }
                            newData.add(data)

                        } else {
                            // A directory row stores its child count, or 0 when list() returns
                            // null, and its last argument is "2" while categories are hidden, else
                            // "1".
                            newData.add(
                                TransferItemData(
                                    file.path,
                                    file.name,
                                    true,
                                    true,
                                    file.list()?.let {
                                        it.size
                                    } ?: 0,
                                    5,
                                    if (mIsHideCategory)"2" else "1"
                                ).apply { fileType="dir-file" }
                            )


                        }


                        //如果没有递归，代表 获取的顶层目录，添加到快捷分类
                        if (!isLoad&&filePath==lSDCard) {
                            // 一级目录分类
                            for (tffmFileBean in AppConstant.FIRST_CATEGORY_NAMES) {
                                if (file.path == tffmFileBean.filePath) {
                                    mFastCategoryData.add(
                                        TransferItemData(file.path,
                                            tffmFileBean.resId,
                                            tffmFileBean.fileName,
                                            true,
                                            true,
                                            0
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // Set only when the directory had entries, so an empty root leaves shortcut
                    // collection open for the next root listing.
                    isLoad=true
                }
            }
        },{
            // Order matters: the back entry goes in first at index 0, then the listing, and the
            // snapshot is taken before hiding so mFilterData keeps the directories.
            mData.clear()
            addBackUp(filePath, lSDCard)
            mData.addAll(newData)
            //更新 過濾數據源 通過隱藏
            mFilterData.clear()

            mFilterData.addAll(mData)
            if (mIsHideCategory){
                hideCategory()
            }
            if (mFastCategoryData.size==0){
                mFastRecyclerView.visibility=View.GONE

            }else{
                mFastRecyclerView.visibility=View.GONE
            }
            fastAdapter?.notifyDataSetChanged()
            // Tested after hideCategory, so a root holding only directories shows the empty view
            // while hiding is on.
            if (mData.size == 0) {
                multipleStatusView.showEmpty()
            } else {
                multipleStatusView.showContent()
            }
            adapter?.apply {
                notifyDataSetChanged()
            }
        })


    }
    /**
     * 隐藏类别：从列表中移除标记了分类的文件夹
     */
     fun hideCategory(){
        // Builds a new list and swaps it in, which avoids removing from mData while iterating it.
        val hideCategoryDataList = mutableListOf<TransferItemData?>()
        for (tffmFileBean in mData) {
            // Every directory row from getFiles carries "1" or "2", so while hiding is on none of
            // the listed directories stay.
            if (tffmFileBean.isDir&&(tffmFileBean.hideCategory=="1"||tffmFileBean.hideCategory=="2")){
                continue
            }
            hideCategoryDataList.add(tffmFileBean)
        }
        mData.clear()
        mData.addAll(hideCategoryDataList)
    }
    private fun addBackUp(filePath: String, phone_sdcard: String) {
        // Adds no parent entry at the root, so navigation cannot climb above lSDCard through the
        // list.
        if (filePath != phone_sdcard) {
            mData.add(
                0,
                TransferItemData(File(filePath).parent, "返回上一级",false,true)
            )
            isAddBackUp = true
        }
    }

    /**
     * Also stores the flag in isSelect, which getFiles reads to decide whether files in newly
     * opened directories start ticked.
     */
    override fun allSelect(isSelect: Boolean) {
        coroutineHandDataIo(this,this,{
            this.isSelect = isSelect
            if (isSelect){
                // The queue is rebuilt rather than appended to, so a file that was already ticked
                // is not queued twice; directories and the back entry are never queued.
                mUploadData.clear()
                mData.forEach {
                    if (it.getFileName()!="返回上一级"&&!it.isDir){
                        it.setIsSelect(isSelect)
                        mUploadData.add(it)
                    }
                }
            }else{
                // Only file rows lose their tick, matching the rows that select-all ticks.
                mData.forEach {
                    if (!it.isDir){
                        it.setIsSelect(isSelect)
                    }
                }
                mUploadData.clear()
            }
        },{
            adapter?.notifyDataSetChanged()
        })

    }
    /**
     * Deletes the local file at the given path and toasts the result; a missing file produces no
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
    companion object {
        /**
         * Stores the title under "TITLE" and the optional target directory under "DATA", the keys
         * that initView reads back.
         */
        fun getInstance(title: String, fileBean: FileBean?=null): UploadFileFragment {
            val sf = UploadFileFragment()
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            fileBean?.apply {
                bundle.putParcelable("DATA",this)
            }
            sf.arguments = bundle
            return sf
        }
    }
}
