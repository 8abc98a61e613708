/*
 * Lets the user browse local storage from the phone's shared storage root, pick one torrent file
 * and submit it through BtSeedViewModel.doAddBtSeed, optionally under a destination folder chosen
 * in a separate picker activity. getFiles lists a directory in the background block of
 * coroutineHandData, then on the main block replaces mData, putting a "go up" item first when
 * below the root, and refreshes the adapter. The adapter's click and select callbacks drive
 * navigation and fill mUploadData. The picked destination comes back through onActivityResult as
 * fileBean, whose fileId becomes parent_id, and success on mAddBtSeed finishes the hosting
 * activity.
 */
package com.zh.thinnas.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.db.bean.BtEntity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.ChoiceBTLocalAdapter
import com.zh.thinnas.ui.viewmodel.BtSeedViewModel
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.MediaFile
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import java.util.Collections

class ChoiceBTLocalFragment : BaseFragment() {

    private val mBtSeedViewModel by lazy {
        ViewModelProvider(this)[BtSeedViewModel::class.java]
    }
    /**
     * Destination folder returned by the path picker; while it is null, doAddBtSeed receives a
     * null parent_id.
     */
    private var fileBean: FileBean? = null
    /**
     * Type string from the "DATA" argument written by getInstance, passed as the first argument of
     * doAddBtSeed.
     */
    private var mFlag: String? = null

    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRecyclerView_bt: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    /**
     * Set only when addBackUp inserted the parent-directory item, and reset before each new
     * listing.
     */
    private var isAddBackUp = false
    private lateinit var tv_selectDir: TextView
    private lateinit var next_btn: Button
    /**
     * These lists are synchronized. getFiles builds a listing in the background block of
     * coroutineHandData and applies it to mData on the main thread.
     */
    var mData = Collections.synchronizedList(mutableListOf<TransferItemData>())
    var mUploadData = Collections.synchronizedList(mutableListOf<TransferItemData>())
    /**
     * Directory whose contents were last applied to mData.
     */
    private var lCurrentFilePath: String = ""
    /**
     * Browsing root. addBackUp compares the listed path with this string, so the root listing gets
     * no "go up" item.
     */
    private var lSDCard: String = "/storage/emulated/0"
    private lateinit var iv_select_path: ImageView
    @SuppressLint("SetTextI18n")
    override fun initView(view : View) {

        mRecyclerView_bt = view.findViewById(R.id.mRecyclerView_bt)
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        tv_selectDir = view.findViewById(R.id.tv_selectDir)
        next_btn = view.findViewById(R.id.next_btn)
        iv_select_path = view.findViewById(R.id.iv_select_path)
        arguments?.let {
            mFlag = it.getString("DATA")
        }
        // An empty fileId means the destination is the root, shown as the root label instead of a
        // folder name.
        fileBean?.let {
            val fileId = it.fileId
            tv_selectDir.text = if (TextUtils.isEmpty(fileId)) "根目录" else it.fileName
        }

        // Returning here leaves the click listeners, adapter and ViewModel observer unset, so the
        // screen only shows its loading state.
        mFlag?: run {
            showToast("数据异常")
            return
        }
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mLayoutStatusView?.showLoading()

        // Falls back to the app's default path when the usual storage root is absent, so listings
        // and the root comparison in addBackUp use a directory that exists.
        if (!File(lSDCard).exists()) {
            lSDCard = AppConstant.FILE_DEFAULT_SD_PATH
        }
        next_btn.setOnClickListener {
            //点击下一步后，才去添加下载到本地、云盘
            if(mUploadData.size > 0) {
                LoggerUtils.d("上传列表:${mUploadData}")

                // The background block only clears isSelect on every item. The main block
                // refreshes the list and sends mUploadData[0], which is the only entry because
                // onSelected refuses a second one. It clears mUploadData afterwards, so the index
                // read happens before the clear.
                coroutineHandData(this@ChoiceBTLocalFragment,
                    {
                        mData.forEach {
                            it ?: return@forEach
                            it.isSelect = false
                        }
                    }, {
                        adapter?.notifyDataSetChanged()
                        //发送上传
                        mFlag?.let {
                            mBtSeedViewModel.doAddBtSeed(it,filePath = mUploadData[0].filePath, parent_id=fileBean?.fileId)
                        }
                        mUploadData.clear()
                    }
                )
            }else{
                showToast("请选择bt文件")
            }
        }
        iv_select_path.setOnClickListener {
            activity?.let {
                StartActivityUtils.startSelectUploadPathActivity(
                    it,
                    "file",
                    requestCode = AppConstant.ACTIVITY_REQUEST_CODE_PHONE_BT
                )
            }
        }
        activity?.let {
            adapter = ChoiceBTLocalAdapter(it, mData)
            adapter?.setOnItemClickListener(object : ChoiceBTLocalAdapter.ItemClickListener {
                override fun onItemClick(data: TransferItemData, position: Int) {
                    // The "go up" item carries the parent path, so clicking it navigates upward
                    // like any directory. Plain files only show a hint, because choosing a file
                    // goes through onSelected.
                    val file = File(data.filePath)
                    //判断数据是否正常
                    if (file.canRead()) {
                        if (file.isDirectory) {
                            //是文件夹就进入该目录
                            getFiles(data.filePath)
                        } else {
                            showToast("请选择bt种子")
                        }
                    } else {
                        //这种情况一般很少见，可能是系统权限问题，无法访问选中的文件
                        showToast("对不起，文件不可读!")
                    }
                }

                override fun onSelected(data: TransferItemData, position: Int, select: Boolean) {
                    // The range check ignores positions that no longer fit mData, for example
                    // after a new listing replaced it.
                    if (position > -1 && position < mData.size) {
                        if (select) {
                            // A second selection is refused with a toast, and the item's isSelect
                            // is left unchanged.
                            if(mUploadData.size > 0){
                                showToast("只能选择一个bt种子文件")
                            }else{
                                mData[position].isSelect = select
                                mUploadData.add(mData[position])
                            }
                        } else {
                            // Deselecting removes the item only if it was the stored selection.
                            if (mUploadData.contains(data)) {
                                mUploadData.remove(data)
                            }
                        }
                    }
                }
            })
            mRecyclerView_bt.adapter = adapter
            mRecyclerView_bt.layoutManager = WrapContentLinearLayoutManager(it, RecyclerView.VERTICAL, false)
            mRecyclerView_bt.itemAnimator = DefaultItemAnimator()
        }

        viewModelObserver()
    }

    private fun viewModelObserver() {
        // Bound to this fragment's lifecycle. On success the hosting activity is finished with an
        // Intent carrying BT=true.
        mBtSeedViewModel.mAddBtSeed.observe(this, Observer { state: VmState<BtEntity?> ->
            runCatching {
                when (state) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        showToast("添加成功")
                        activity?.run {
                            val temp = Intent()
                            temp.putExtra("BT",true)
                            setResult(Activity.RESULT_CANCELED, temp)
                            finish()
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        context?.showToast(state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
    }

    /**
     * Lists one directory level without recursing. Entries appear in the order File.listFiles
     * returns them.
     */
    private fun getFiles(filePath: String) {
        // 使用协程来处理后台操作
        val temp = ArrayList<TransferItemData>()
        coroutineHandData(this,
            {
                val files = File(filePath).listFiles()
                if (!files.isNullOrEmpty()) {
                    for (file in files) {
                        file ?: continue
                        if (file.isDirectory) {
                            // For directories the count is the number of children, or 0 when
                            // list() returns null or nothing, for example on an unreadable folder.
                            val list: Array<String?>? = file.list()
                            temp.add(
                                TransferItemData(
                                    file.path,
                                    file.name,
                                    true,
                                    true,
                                    if(list.isNullOrEmpty()) 0 else list.size,
                                    5,
                                    "1"
                                )
                            )
                        } else {
                            val path = file.path
                            // Files record their byte length and last-modified time, and isTorrent
                            // is decided by MediaFile.isBtFileType from the path.
                            temp.add(
                                TransferItemData(
                                    file.path,
                                    file.name,
                                    true,
                                    false,
                                    file.length(),
                                    file.lastModified(),
                                    5
                                ).also { it.isTorrent = MediaFile.isBtFileType(path) }
                            )
                        }
                    }
                }
            }, {
                // Order matters here: clear, then addBackUp inserts at index 0 of the empty list,
                // then addAll appends the entries, so the back item stays first. Listing
                // /storage/emulated/0/Download with 3 entries gives 4 items, and an empty
                // subfolder still shows content because the back item counts.
                isAddBackUp = false
                lCurrentFilePath = filePath
                mData.clear()
                // Navigating drops any pending selection, since it pointed at the previous
                // listing.
                mUploadData.clear()
                addBackUp(filePath, lSDCard)
                mData.addAll(temp)
                if (mData.size == 0) {
                    multipleStatusView.showEmpty()
                }else{
                    multipleStatusView.showContent()
                }
                adapter?.notifyDataSetChanged()
            }
        )
    }

    /**
     * Keeps every file and every directory whose hideCategory is neither "1" nor "2", then
     * rebuilds mData in its original order.
     */
    private fun hideCategory() {
        val temp: MutableList<TransferItemData> = ArrayList()
        for (data in mData) {
            if (data.isDir && (data.hideCategory == "1" || data.hideCategory == "2")) {
            } else {
                temp.add(data)
            }
        }
        mData.clear()
        mData.addAll(temp)
    }

    private fun addBackUp(filePath: String, phone_sdcard: String) {
        // This is an exact string comparison, so "/storage/emulated/0/Download" gets a back item
        // pointing to "/storage/emulated/0", while a path equal to lSDCard gets none.
        if (filePath != phone_sdcard) {
            //进入到子目录，将返回上一级目录的item添加在首位
            mData.add(
                0,
                TransferItemData(File(filePath).parent, "返回上一级", false, true)
            )
            isAddBackUp = true
        }
    }

    /**
     * The initial listing always starts at the root.
     */
    override fun firstData() {
        getFiles(lSDCard)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_choice_bt_local
    }

    companion object {
        /**
         * Stores type under "DATA", which initView reads into mFlag. Without it the screen stops
         * after the error toast.
         */
        fun getInstance(type: String): ChoiceBTLocalFragment {
            val fragment = ChoiceBTLocalFragment()
            val bundle = Bundle()
            bundle.putString("DATA", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created in initView only when an activity is attached, so every use is null-safe.
     */
    private var adapter: ChoiceBTLocalAdapter? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // ACTIVITY_REQUEST_CODE_PHONE_BT matches the requestCode passed when launching the path picker.
            AppConstant.ACTIVITY_REQUEST_CODE_PHONE_BT -> {
                data?.let {
                    // The picker returns the path label as "TITLE" and an optional FileBean as
                    // "DATA". The label becomes "path/fileName" when a FileBean is present,
                    // otherwise just the path.
                    val path = it.getStringExtra("TITLE")
                    fileBean = it.getParcelableExtra("DATA")
                    LoggerUtils.d("ChoiceBTLocalFragment--path: $path  mUploadSelectFile:${fileBean}")
                    fileBean?.let {
                        tv_selectDir.text = "$path/${it.fileName}"
                    }?:let {
                        tv_selectDir.text = path
                    }
                }
            }
            else -> {}
        }
    }
}
