/*
 * Shows the subfolders of the phone's shared storage so the user can choose which folders to back
 * up, and sends that choice to a sync executor. initData binds the views, sets both switches from
 * the current device-space settings and loads the storage root through getFiles. getFiles builds
 * the folder list in one coroutine block and swaps it into mData, the list the adapter reads, in a
 * second block. Tapping a switch sends an update through DeviceSpaceViewModel, and the switches
 * are only redrawn when viewModelObserver receives the result. The start button passes the
 * selected entries and the Wi-Fi switch state to SyncCategoryManagerExecutor.
 */
package com.zh.thinnas.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DeviceUtils
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.file.SyncCategoryManagerExecutor
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.AutoBackAdapter
import com.zh.thinnas.ui.viewmodel.DeviceSpaceViewModel
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import java.util.Collections

class AutoBackupCategoryActivity() : BaseActivity() {

    /**
     * Synchronized because getFiles clears and refills this list while the adapter and the
     * click handlers read it on the main thread.
     */
    var mData: MutableList<CategorySyncBean> = Collections.synchronizedList(mutableListOf())


    /**
     * The storage-root fallback must run before getFiles(lSDCard) near the end, and
     * mLayoutStatusView must be assigned before showLoading is called on it.
     */
    override fun initData() {

        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        tv_auto_des = findViewById(R.id.tv_auto_des)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        tv_cancel = findViewById(R.id.tv_cancel)
        tv_all = findViewById(R.id.tv_all)
        ll_container = findViewById(R.id.ll_container)
        iv_switch = findViewById(R.id.iv_switch)
        iv_wifi_switch = findViewById(R.id.iv_wifi_switch)
        tv_phone_des = findViewById(R.id.tv_phone_des)
        tv_start = findViewById(R.id.tv_start)
        mRecyclerView_backup = findViewById(R.id.mRecyclerView_backup)
        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.setText("文件夹备份")
        tv_auto_des.setText("文件夹备份")

        mLayoutStatusView = multipleStatusView
        tv_cancel.setOnClickListener {
            adapter?.let {
                it.allCancel()
            }
        }
        tv_all.setOnClickListener {
            adapter?.let {
                it.allSelect()
            }
        }


        // If the default "/storage/emulated/0" does not exist on this device,
        // AppConstant.FILE_DEFAULT_SD_PATH becomes the root for browsing and for the back-entry
        // check.
        if (!File(lSDCard).exists()) {
            lSDCard = AppConstant.FILE_DEFAULT_SD_PATH
        }

        // "1" means folder backup is on. When it is off, the whole folder panel is hidden.
        if (UrlConstant.deviceSpaceNas.value?.isAutoSyncCategory == "1") {
            ll_container.visibility = View.VISIBLE
            iv_switch.isSelected = true
        } else {
            ll_container.visibility = View.GONE

            iv_switch.isSelected = false
        }
        // The Wi-Fi switch is shown selected whenever the stored flag is anything other than "1",
        // including when it is null.
        iv_wifi_switch.isSelected =
            UrlConstant.deviceSpaceNas.value?.isWifiSyncCategory != "1"

        tv_phone_des.setText("文件夹来至【" + DeviceUtils.getModel() + "】")



        tv_start.setOnClickListener {

            // 上传列表
            var uploadList: List<CategorySyncBean>? = null
            coroutineHandData(this, this, {
                // Takes a snapshot of the ticked entries while holding the list's lock, so a
                // getFiles refill cannot change the list during the filter.
                uploadList = synchronized(mData) { mData.filter { it.select } }
            }, {
                uploadList?.let {
                    // The backup switch is checked before the selection. With backup off, the user
                    // sees only the first toast, even if nothing is ticked.
                    if (!iv_switch.isSelected) {
                        showToast("请先开启文件夹备份")
                    } else if (it.isEmpty()) {
                        showToast("请选择要备份的文件夹")
                    } else {
                        showToast("开始备份")
                        LoggerUtils.d("上传列表:$it")
                        // The Wi-Fi switch's selected state is passed as the second argument.
                        SyncCategoryManagerExecutor.addData(it, iv_wifi_switch.isSelected, false)
                        StartActivityUtils.startAutoBackupContentShowActivity(this@AutoBackupCategoryActivity)
                    }
                }
            }
            )

        }

        iv_switch.setOnClickListener { v ->

            UrlConstant.user.value?.let {
                var pas = mutableMapOf<String, Any>()
                // Requests the opposite of the current state. The view itself is not flipped here;
                // that happens only after a successful update in viewModelObserver.
                if (!v.isSelected) {
                    pas.put("isAutoSyncCategory", "1")
                } else {
                    pas.put("isAutoSyncCategory", "0")
                }
                // Every value put in the map is a String, so this unchecked cast holds at runtime.
                mDeviceSpaceViewModel.doUpdateDeviceSpace(pas as MutableMap<String, String>)
            }
        }
        iv_wifi_switch.setOnClickListener { v ->
            UrlConstant.user.value?.let {
                var pas = mutableMapOf<String, Any>()
                // Because this switch is selected when the flag is not "1", a selected switch
                // sends "1". After a successful update it then shows unselected, so each tap
                // toggles it.
                if (v.isSelected) {
                    pas.put("isWifiSyncCategory", "1")
                } else {
                    pas.put("isWifiSyncCategory", "0")
                }
                mDeviceSpaceViewModel.doUpdateDeviceSpace(pas as MutableMap<String, String>)
            }
        }


        // The adapter holds the same mData list, so the clear and addAll in getFiles show on
        // screen after notifyDataSetChanged.
        adapter = AutoBackAdapter(this@AutoBackupCategoryActivity, mData)
        adapter?.setOnItemClickListener(object : AutoBackAdapter.ItemClickListener {
            override fun onItemClick(data: CategorySyncBean, position: Int) {

                // The back entry's filePath is the parent folder, so tapping it goes through the
                // directory branch and moves up one level.
                val file = File(data.filePath)
                if (file.canRead()) {

                    if (file.isDirectory) {
                        getFiles(data.filePath)
                    } else {
                        file.let {
                            FileUtils.openSingleFile(
                                this@AutoBackupCategoryActivity,
                                it
                            )
                        }
                    }

                } else {
                    showToast("对不起，文件不可读!")
                }
            }

            override fun onSelected(
                data: CategorySyncBean,
                position: Int,
                select: Boolean,
                view: View
            ) {
                // The position comes from the adapter and may be out of range if mData was
                // refilled in the meantime, so it is checked before indexing.
                if (position in 0 until mData.size) {

                    mData[position].select = select
                    view.isSelected = select
                }
            }

        })

        mRecyclerView_backup.adapter = adapter
        mRecyclerView_backup.layoutManager = linearLayoutManager
        mRecyclerView_backup.itemAnimator = DefaultItemAnimator()


        mLayoutStatusView?.showLoading()
        getFiles(lSDCard)

        viewModelObserver()
    }

    private fun viewModelObserver() {

        mDeviceSpaceViewModel.mUpdateDeviceSpace.observe(this) {
            // Any exception thrown while handling a state is caught and logged here, including
            // an empty item list at item[0], and the loading dialog is dismissed.
            runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }

                    is VmState.Success -> {
                        var data = it.data
                        // Only the first returned item is applied. The block below then reads
                        // deviceSpaceNas again to redraw both switches.
                        URLUtils.changeDeviceSync(data.item[0])
                        if (UrlConstant.deviceSpaceNas.value?.isAutoSyncCategory == "1") {
                            ll_container.visibility = View.VISIBLE
                            iv_switch.isSelected = true
                            // An empty list reloads the last browsed path. Otherwise each entry
                            // found in the cached sync set is ticked, and entries not found are
                            // left as they were.
                            if (mData.size == 0) {
                                getFiles(lCurrentFilePath)
                            } else {
                                FileManagerHelper.cachedatasSyncCategory?.let {
                                    mData.forEach {
                                        if (it in FileManagerHelper.cachedatasSyncCategory!!) {
                                            it.select = true
                                        }
                                    }
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            iv_switch.isSelected = true
                        } else {
                            ll_container.visibility = View.GONE

                            iv_switch.isSelected = false
                        }
                        iv_wifi_switch.isSelected =
                            UrlConstant.deviceSpaceNas.value?.isWifiSyncCategory != "1"

                        // Posts the same user object again so that observers of user are notified
                        // after the settings change.
                        UrlConstant.user.postValue(UrlConstant.user.value)
                        dismissLoading()
                    }

                    is VmState.Error -> {
                        showToast(it.error.errorMsg)
                        (it.error)
                        dismissLoading()
                    }

                    else -> {
                    }
                }
            }.onFailure { e ->
                LoggerUtils.d("mUpdateDeviceSpace:$e")
                dismissLoading()
            }
        }


    }

    private val linearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }
    /**
     * The last path passed to getFiles. It stays "" until the first load's background block runs.
     */
    var lCurrentFilePath: String = ""
    private var lSDCard = "/storage/emulated/0"
    private val mDeviceSpaceViewModel by lazy { ViewModelProvider(this).get(DeviceSpaceViewModel::class.java) }
    /**
     * Records whether the current list starts with the back entry. It is reset before each refill
     * and set in addBackUp.
     */
    private var isAddBackUp = false
    /**
     * The first block lists the subfolders of filePath into the local newData. The second block
     * replaces mData with the back entry (when not at the root) followed by newData, then picks
     * the status view.
     */
    fun getFiles(filePath: String) {
        val newData = mutableListOf<CategorySyncBean>()
        coroutineHandDataIo(
            this, this, {
                lCurrentFilePath = filePath
                // listFiles returns null when the path is not a readable directory. In that case
                // newData stays empty.
                val files = File(filePath).listFiles()
                // Entries are built only when the user, deviceSpaceNas and the cached sync set are
                // all non-null. Otherwise the list ends up with at most the back entry.
                UrlConstant.user.value?.let { user ->
                    UrlConstant.deviceSpaceNas.value?.let { deviceSpaceNas ->
                        FileManagerHelper.cachedatasSyncCategory?.let {
                            files?.let {
                                if (it.isNotEmpty()) { // 判断文件夹不为空
                                    for (file in files) {
                                        if (file != null && file.isDirectory) { // 检查子文件
                                            val bean = CategorySyncBean(
                                                file.path, file.name, 0,
                                                "dir-file"
                                            )
                                            // walk() is recursive and includes the directory
                                            // itself; only files count, e.g. a folder holding two
                                            // files gives 2. It reads the whole tree on the IO
                                            // thread.
                                            bean.count = file.walk().count { it.isFile }.toLong()
                                            bean.is_cloud_space =
                                                deviceSpaceNas.is_cloud_space
                                            bean.spaceId = deviceSpaceNas.space_id
                                            bean.deviceId = deviceSpaceNas.device_id
                                            bean.uid = user.uid
                                            // Entries already in the cached sync set start out
                                            // ticked. Membership uses CategorySyncBean's equality.
                                            if (bean in FileManagerHelper.cachedatasSyncCategory!!) {
                                                bean.select = true
                                            }
                                            newData.add(bean)
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            },
            {
                // The order matters: clearing first and then adding the back entry puts it at
                // index 0, ahead of the folders.
                isAddBackUp = false
                mData.clear()
                addBackUp(filePath, lSDCard)
                mData.addAll(newData)
                // Worked cases: at the root with no subfolders the size is 0, so the empty view
                // shows. Inside a folder with no subfolders only the back entry is left (size 1),
                // so the toast shows. At the root with one subfolder the size is also 1, but
                // filePath equals lSDCard, so there is no toast.
                if (mData.size == 0) {
                    mLayoutStatusView?.showEmpty()
                } else if (mData.size == 1) {

                    if (filePath != lSDCard) {
                        showToast("没有文件夹")
                    }
                    mLayoutStatusView?.showContent()
                    adapter?.notifyDataSetChanged()
                } else {

                    mLayoutStatusView?.showContent()
                    adapter?.notifyDataSetChanged()
                }
            }
        )
    }


    /**
     * Counts only the direct children of file that are files, unlike the recursive walk in
     * getFiles. listFiles returning null would throw here.
     */
    private fun count(data: CategorySyncBean, file: File) {
        val files = file.listFiles()
        data.count = files.filter { it.isFile }.size.toLong()
    }

    /**
     * Adds no back entry at the root itself. Elsewhere it inserts one at index 0 that points to
     * File(path).parent.
     */
    private fun addBackUp(path: String, phone_sdcard: String) {

        if (path != phone_sdcard) {
            mData.add(0, CategorySyncBean(File(path).parent, "返回上一级"))
            isAddBackUp = true
        }
    }

    /**
     * The layout is shared with the album backup screen, as the resource name shows.
     */
    override fun getLayoutId(): Int = R.layout.activity_auto_backup_album


    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var tv_auto_des: TextView
    private var adapter: AutoBackAdapter? = null

    //    属性
    private lateinit var mRecyclerView_backup: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var tv_cancel: TextView
    private lateinit var tv_all: TextView
    lateinit var ll_container: LinearLayout
    lateinit var iv_switch: ImageView
    lateinit var iv_wifi_switch: ImageView
    private lateinit var tv_phone_des: TextView
    private lateinit var tv_start: TextView


}
