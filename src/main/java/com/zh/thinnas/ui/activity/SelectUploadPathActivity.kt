/*
 * Lets the user browse remote folders page by page and pick one, either to hand it back to the
 * calling screen as an upload or download target or to move files into it. startActivity passes a
 * title, a file type and two mode flags as extras, and initData reads them, wires the list,
 * buttons, search box and pull-to-refresh, then starts the view model observers. Tapping a folder
 * sets mCurrentFile and calls firstData, which clears mDatas, updates the mPaths breadcrumb and
 * requests the folder's first page. The result observer appends the items and, when mCurrentPage
 * is 1 or 2, an up-level entry. Files to move arrive as a sticky event.
 */
package com.zh.thinnas.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.extension.vmObserver
import com.zh.thinnas.model.FileRemoveDatasBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.adapter.SelectUploadPathAdapter
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.ui.viewmodel.FileViewModel
import com.zh.thinnas.utils.AdapterRefresh
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections

class SelectUploadPathActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView_upload: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var tv_all_dir: TextView
    private lateinit var tv_sure_upload: TextView
    private lateinit var tv_create_category: TextView
    private lateinit var et_search_view: EditText
    /**
     * Built with mDatas itself, so changes to mDatas show up in the list once a notify call is
     * made.
     */
    var adapter: SelectUploadPathAdapter? = null
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy { WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false) }

    /**
     * Holds at most one folder: onSelected clears the previous row's flag before storing the new
     * one, and each page load resets this to null.
     */
    var mSelectBean: FileBean? = null  //选择的文件夹

    private var mTitle: String? = null  //标题

    private var mRemoveFlag: Boolean = false  //移动文件

    private var mDownloadFlag: Boolean = false  //选择下载目录

    /**
     * Empty means no type was passed, in which case initData stops before any list or listener is
     * set up.
     */
    var mSelectFileType: String = ""
    val mFileOperateViewModel: FileOperateViewModel by lazy { ViewModelProvider(this).get(FileOperateViewModel::class.java) }
    private val mFileViewModel: FileViewModel by lazy { ViewModelProvider(this).get(FileViewModel::class.java) } //获取目录数据
    /**
     * The same list object is handed to the adapter. Every load, folder creation and filter works
     * on it in place, so it must never be replaced with a new list.
     */
    var mDatas: MutableList<FileBean> = Collections.synchronizedList(mutableListOf()) //存储返回的数据
    /**
     * Breadcrumb stack of opened folders: the last entry is the folder being shown, and its
     * fileNames joined with "/" form the text of tv_all_dir.
     */
    private val mPaths: MutableList<FileBean> = Collections.synchronizedList(mutableListOf())  //存储移动的文件夹目录
    private var mRemoveData: List<FileBean>? = null   //需要移动的数据

    /**
     * Sticky delivery means a FileRemoveDatasBean posted before this activity registers is still
     * handed over when register is called in initData, so the caller can post the files to move
     * before starting this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun subscribeDatas(event: FileRemoveDatasBean) {
        this.mRemoveData = event.mDatas
    }

    companion object {
        /**
         * The extras written here are the keys initData reads. Both flags default to false, which
         * gives plain upload-path selection.
         */
        fun startActivity(context: Activity,
                          title: String,
                          selectFileType: String,
                          removeFlag: Boolean=false,
                          downloadFlag: Boolean=false,
                          requestCode: Int =0) {   //selectFileType :   dir-file | dir-picture | dir-audio | dir-video
            val intent = Intent(context, SelectUploadPathActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("SELECT_FILE_TYPE", selectFileType)
            intent.putExtra("DOWNLOAD_FLAG", downloadFlag)
            intent.putExtra("REMOVE_CATEGORY_FLAG", removeFlag)
            context.startActivityForResult(intent,requestCode)
        }
    }

    override fun initData() {
        //绑定ui控件
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_upload = findViewById(R.id.mRecyclerView_upload)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        tv_all_dir = findViewById(R.id.tv_all_dir)
        tv_sure_upload = findViewById(R.id.tv_sure_upload)
        tv_create_category = findViewById(R.id.tv_create_category)
        et_search_view = findViewById(R.id.et_search_view)

        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text = "选择上传路径"

        // Registering here, before any click can happen, makes the sticky move list available by
        // the time the confirm button is pressed. onDestroy unregisters it.
        EventBus.getDefault().register(this)

        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        intent?.let {
            if (it.hasExtra("TITLE")) {
                mTitle = it.getStringExtra("TITLE")
            }
            if(it.hasExtra("REMOVE_CATEGORY_FLAG")){
                mRemoveFlag=it.getBooleanExtra("REMOVE_CATEGORY_FLAG",false)
            }
            if(it.hasExtra("DOWNLOAD_FLAG")){
                mDownloadFlag=it.getBooleanExtra("DOWNLOAD_FLAG",false)
            }
            if (it.hasExtra("SELECT_FILE_TYPE")) {
                it.getStringExtra("SELECT_FILE_TYPE")?.let { fileType ->
                    mSelectFileType = fileType
                }

            }
        }
        mTitle?.let {
            tv_header_title.text = it
        }

        // Without a file type, nothing below runs: no adapter, no buttons and no observers, so the
        // screen stays empty apart from the toast.
        if (mSelectFileType == "") {
            showToast("数据异常")
            return
        }
        //初始化adapter
        adapter = SelectUploadPathAdapter(
            this,
            mDatas
        )
        mRecyclerView_upload.adapter = adapter
        mRecyclerView_upload.itemAnimator = DefaultItemAnimator()
        mRecyclerView_upload.layoutManager = linearLayoutManager
        (mRecyclerView_upload.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        adapter?.setOnItemClickListener(object : SelectUploadPathAdapter.ItemClickListener {
            // The "back" entry made by addBackUp has isUpLevel set, so tapping it pops the last
            // breadcrumb instead of pushing the tapped folder.
            override fun onItemClick(data: FileBean, position: Int) {
                //刷新
                mCurrentFile = data
                if (data.isUpLevel) {
                    firstData(true)
                } else {
                    firstData()
                }
            }

            override fun onSelected(data: FileBean, position: Int, select: Boolean) {
                //处理单选逻辑
                adapter?.mData?.let { list ->
                    val indexOf = list.indexOf(mSelectBean)
                    // Row equality is checked so that tapping the already selected row does not
                    // clear its own flag.
                    if (indexOf != -1 && list[indexOf] != data) {
                        list[indexOf].select = false
                        adapter?.notifyItemChanged(indexOf)
                    }
                }
                //选中的文件夹
                mSelectBean = data
            }
        })



        // Download mode takes precedence over move mode when both flags are set.
        if(mDownloadFlag){
            tv_sure_upload.text="确定"
            tv_sure_upload.setOnClickListener {
                if(mSelectBean==null){
                    showToast("请选择文件夹")
                    return@setOnClickListener
                }
                val intent = Intent()
                intent.putExtra("DATA", mSelectBean)
                // Example: breadcrumb "Root/Docs" with a selected folder "Pics" that has a
                // non-empty fileId gives "Root/Docs/Pics". When the fileId is empty, only the
                // breadcrumb is returned.
                var path=tv_all_dir.text.toString()
                mSelectBean?.let {
                    if(!TextUtils.isEmpty(it.fileId)){
                        path=path+"/"+it.fileName
                    }
                }
                intent.putExtra("TITLE", path)
                setResult(0, intent)
                finish()
            }
        }
        else if (mRemoveFlag) {
            //移动文件
            tv_sure_upload.text = "确定"
            if (!TextUtils.isEmpty(mCurrentFile?.fileId)) {
                showToast("请选择移动目录")
            }
            // Video-detail mode moves only the first file. It is refused when the target folder is
            // already that file's parent.
            if (mSelectFileType == "dir-video-detail") {
                tv_sure_upload.setOnClickListener {
                    mRemoveData?.let { list ->
                        if (list.size > 0) {
                            //放到指定的文件夹下面
                            mSelectBean?.let { fileBean ->
                                if (fileBean.fileId == list[0].parentId) {
                                    showToast("文件已存在于目录中")
                                    return@setOnClickListener
                                }
                                mFileOperateViewModel.doMoveFile(list[0], fileBean)
                            }

                        }
                    }
                }
            } else {
                tv_sure_upload.setOnClickListener {
                    mRemoveData?.let { list ->
                        //放到指定的文件夹下面
                        mSelectBean?.let { fileBean ->
                            if (list.any { bean -> bean.fileId == fileBean.fileId }) {
                                showToast("移动的文件夹与选择的文件夹相同")
                                return@setOnClickListener
                            }
                            mFileOperateViewModel.doMoveFileBatch(list, fileBean)
                        }
                    }
                }
            }

        } else {
            tv_sure_upload.setOnClickListener {
                if (mSelectBean == null) {
                    showToast("请选择文件夹")
                    return@setOnClickListener
                }
                val intent = Intent()
                intent.putExtra("DATA", mSelectBean)
                intent.putExtra("TITLE", tv_all_dir.text.toString())
                setResult(0, intent)
                finish()
            }
        }
        //新建文件夹
        tv_create_category.setOnClickListener {
            DialogTipUtil.showTipInputDialog(this@SelectUploadPathActivity, "新建文件夹", "输入文件夹名(最多20个字)", 20, "取消", "确定", object : TipInterface {
                override fun sureClick(value: String) {
                    mCurrentFile?.let {
                        // Video-detail mode creates folders with the plain "dir-video" type.
                        // Nothing is created while mCurrentFile is null.
                        if (mSelectFileType == "dir-video-detail") {
                            mFileOperateViewModel.doCreateCategory(it.fileId, value, "dir-video")
                        } else {
                            mFileOperateViewModel.doCreateCategory(it.fileId, value, mSelectFileType)
                        }
                    }
                }

                override fun cancelClick() {

                }

            })
        }
        //下拉刷新
        mRefreshLayout.setOnRefreshListener {
            // The refresh indicator is closed at once and the first page is reloaded from scratch.
            finishRefresh()
            //重新获取第一页数据
            firstData()
        }

        //加载更多数据
        mRefreshLayout.setOnLoadMoreListener {
            // The next page of the folder is appended; setPage keeps mCurrentPage on it.
            if (mCurrentPage <= mTotalPage) {
                // Requests the page number currently in mCurrentPage for the open folder, with all
                // four file types and newest first. The observer appends the result to mDatas.
                mCurrentFile?.let { bean -> mFileViewModel.doFilesDataByFileType(bean.fileId, mCurrentPage, "dir-file,dir-picture,dir-video,dir-audio", "created_at desc") }
            } else {
                mRefreshLayout.finishLoadMore()
            }
        }

        //搜索
        et_search_view.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Each keystroke re-marks every loaded row with the current text, not just the
                // newly added ones.
                filterData(s.toString())
            }

        })
        viewModelObserver()
    }

    private fun viewModelObserver() {

        mFileOperateViewModel.mMoveFile.vmObserver(this, LoadingStyle.DialogStyle, true, true) {
            // The first block passes the moved files and new parent to AdapterRefresh. The second
            // block reports success, returns the first moved file to the caller in video-detail
            // mode, and closes the screen.
            coroutineHandData(this,
                { AdapterRefresh.setRemoveFile(it.fileBeans, it.parentFileBean) },   //处理数据
                {
                    showToast("移动成功")
                    if (mSelectFileType == "dir-video-detail" && it.fileBeans.isNotEmpty()) {
                        val intent = Intent()
                        intent.putExtra("removeFile", it.fileBeans[0])
                        setResult(0, intent)
                    }
                    finish()
                })
        }

        mFileOperateViewModel.mMoveBatchFile.vmObserver(this, LoadingStyle.DialogStyle, true, true) {
            // Same handling as a single move, so the result sent back to the caller is the same in
            // both cases.
            coroutineHandData(this,
                { AdapterRefresh.setRemoveFile(it.fileBeans, it.parentFileBean) },   //处理数据
                {
                    showToast("移动成功")
                    if (mSelectFileType == "dir-video-detail" && it.fileBeans.isNotEmpty()) {
                        val intent = Intent()
                        intent.putExtra("removeFile", it.fileBeans[0])
                        setResult(0, intent)
                    }
                    finish()
                })
        }
        //创建目录
        mFileOperateViewModel.mCreateCategory.vmObserver(this, LoadingStyle.DialogStyle, true, true) {
            //重新刷新数据
            if (mDatas.size > 0 && mDatas[0].isUpLevel) {
                // Keeps the "back" entry at the top: with an up-level row at index 0, the new
                // folder goes to index 1, otherwise it goes to index 0.
                mDatas.add(1, it)
            } else {
                mDatas.add(0, it)
            }
            adapter?.notifyDataSetChanged()
            showToast("创建文件夹成功")
        }

        //目录下 文件/音乐/图片/视频
        mFileViewModel.mFilesDataByFileType.vmObserver(this, LoadingStyle.SmartRefreshStyle, true, true) {
            // setPage updates the paging fields from the response meta before the page check below
            // reads mCurrentPage.
            setPage(it.meta)
            // The up-level entry is inserted at index 0 before the items are appended, so it comes
            // first in the list.
            if (mCurrentPage == 2 || mCurrentPage == 1) {
                mCurrentFile?.let { bean ->
                    addBackUp(bean.fileId)
                }
            }
            it.item?.let { list ->
                mDatas.addAll(list)
            }
            if (mDatas.size > 0) {
                // An empty result leaves the status view as it was.
                mLayoutStatusView?.showContent()
            }
            adapter?.notifyDataSetChanged()
            // The old selection is dropped and must be made again.
            mSelectBean = null
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Only marks each loaded row with the filter text and redraws. Rows loaded later keep their
     * default showFilter until the text changes again.
     */
    private fun filterData(filterStr: String) {
        for (key in mDatas){
            key.showFilter=filterStr
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 添加上一级
     * @param fileId String
     */
    fun addBackUp(fileId: String){
        // runCatching swallows the index error that mPaths[mPaths.size - 1] throws when mPaths is
        // empty, so no entry is added in that case.
        runCatching {
            // No "back" entry is added for a folder whose fileId is empty.
            if (!TextUtils.isEmpty(fileId)) {
                val bean = mPaths[mPaths.size - 1]
                val newBean = FileBean()
                // Both ids are taken from the current folder's parentId, so tapping this entry
                // loads the parent folder.
                newBean.fileId =bean.parentId
                newBean.parentId = bean.parentId
                newBean.isUpLevel = true
                newBean.fileName = "返回上一级"
                mDatas.add(0, newBean)
            }
        }
    }

    /**
     * 添加和刷新文件夹目录
     * @param data FileBean
     * @param isRemovePath Boolean
     */
    private fun addOrRemovePath(data: FileBean, isRemovePath: Boolean) {
        runCatching {
            // Going up pops one breadcrumb. An empty stack is left as is.
            if (isRemovePath) {
                if (mPaths.size > 0) {
                    mPaths.removeAt(mPaths.size - 1)
                }

            } else {
                if (mPaths.size > 0) {
                    // A push is skipped when the folder is already on top, so refreshing or
                    // reloading the same folder does not repeat it in the path.
                    if (mPaths[mPaths.size - 1].fileId != data.fileId) {
                        //只有点击下级文件 才添加对应路径
                        mPaths.add(data)
                    }
                } else {
                    mPaths.add(data)
                }
            }
            // Example: mPaths holding folders named "Root" and "Docs" produces "Root/Docs". An
            // empty stack gives an empty header.
            val sb = StringBuilder()
            var index = 0
            val listSize = mPaths.size
            if (listSize > 0) {
                for (item in mPaths) {
                    if (index == 0) {
                        sb.append(item.fileName)
                    } else {
                        sb.append("/" + item.fileName)
                    }
                    index += 1
                }
            }
            tv_all_dir.text = sb.toString()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_select_upload_path
    }

    /**
     * A plain reload never pops the breadcrumb.
     */
    override fun firstData() {
        firstData(false)
    }
    /**
     * 刷新触发获取数据接口
     * param isRemovePath 用于判断目录是否上级返回
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun firstData(isRemovePath: Boolean = false) {
        // Paging and the list are reset before the request, and the adapter is notified at once,
        // so old rows disappear while the new page loads.
        mCurrentPage = 1
        mTotal = 0
        mDatas.clear()
        adapter?.notifyDataSetChanged()
        // With no current folder, the list is left empty and no request is made.
        mCurrentFile?.let { bean ->
            addOrRemovePath(bean, isRemovePath)
            mFileViewModel.doFilesDataByFileType(bean.fileId, mCurrentPage, "dir-file,dir-picture,dir-video,dir-audio", "created_at desc")
        }
    }
}
