/*
 * Builds a list of device folders that hold videos, lets the user pick some and hands the picked
 * folders to SyncCategoryManagerExecutor for backup. loadDir queries MediaStore and fills mDatas,
 * the synchronized list the adapter also displays, while dirPaths and isLoadingDir keep scans from
 * repeating or overlapping. The two switches do not change state when clicked: they send a flag
 * through DeviceSpaceViewModel.doUpdateDeviceSpace. The switches are then redrawn from
 * UrlConstant.deviceSpaceNas when the observer in viewModelObserver gets Success. initData must
 * bind the views and create the adapter before loadDir and the observer touch them.
 */
package com.zh.thinnas.ui.activity

import android.database.Cursor
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DeviceUtils
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.db.bean.DeviceSpaceListBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.file.SyncCategoryManagerExecutor
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.AutoBackAdapter
import com.zh.thinnas.ui.viewmodel.DeviceSpaceViewModel
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.MediaFile
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import java.util.Collections

/**
 * 自动备份视频
 */
class AutoBackupVideoActivity : BaseActivity() {
    /**
     * Selected means automatic video backup is on; the visibility of ll_container follows the same
     * state.
     */
    lateinit var iv_switch: ImageView
    /**
     * Selected whenever isWifiSyncVideo is anything but "1", null included; this selection is
     * passed to SyncCategoryManagerExecutor.addData as its second argument.
     */
    lateinit var iv_wifi_switch: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var tv_auto_des: TextView
    private lateinit var iv_back: ImageView
    private lateinit var tv_cancel: TextView
    private lateinit var tv_all: TextView
    lateinit var ll_container: LinearLayout

    private lateinit var tv_phone_des: TextView
    private lateinit var tv_start: TextView
    private lateinit var mRecyclerView_backup: RecyclerView
    private val linearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, OrientationHelper.VERTICAL, false)
    }
    /**
     * The adapter holds this same list, so changes made here show after a notify call. Iterating a
     * synchronizedList is not locked by itself, which is why the tv_start filter wraps it in
     * synchronized(mDatas).
     */
    var mDatas: MutableList<CategorySyncBean> =
        Collections.synchronizedList(mutableListOf<CategorySyncBean>())
    private var adapter: AutoBackAdapter? = null

    //已扫描过的视频文件夹路径，防止重复扫描同一文件夹
    private var dirPaths: HashSet<String> = HashSet()

    //文件夹扫描是否正在进行
    private var isLoadingDir = false

    override fun getLayoutId(): Int {
        return R.layout.activity_auto_backup_album
    }
    private val mDeviceSpaceViewModel: DeviceSpaceViewModel by lazy {
        ViewModelProvider(this).get(DeviceSpaceViewModel::class.java)
    }

    private lateinit var multipleStatusView: MultipleStatusView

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
        tv_header_title.text = "视频备份"
        tv_auto_des.text = "视频备份"
        // Pointing the base class's mLayoutStatusView at this view is what lets the showLoading,
        // showEmpty and showContent calls below switch what is visible.
        mLayoutStatusView = multipleStatusView

        //取消全部
        tv_cancel.setOnClickListener {
            adapter?.allCancel()
        }
        //全选
        tv_all.setOnClickListener {
            adapter?.allSelect()
        }
        // The starting state comes from the cached device space, where "1" means on; a null device
        // space leaves the folder list hidden and the switch off.
        if (UrlConstant.deviceSpaceNas.value?.isAutoSyncVideo == "1") {
            ll_container.visibility = View.VISIBLE
            iv_switch.isSelected = true
        } else {
            ll_container.visibility = View.GONE
            iv_switch.isSelected = false
        }
        iv_wifi_switch.isSelected = UrlConstant.deviceSpaceNas.value?.isWifiSyncVideo != "1"
        tv_phone_des.text = "视频来至【${DeviceUtils.getModel()}】"
        //开始备份
        tv_start.setOnClickListener {
            // listenerDelay takes a snapshot of the selected beans under the list's lock, and
            // listenerResult acts on it; if the snapshot was never set, nothing happens.
            var filterList: List<CategorySyncBean>? = null
            coroutineHandData(this, listenerDelay = {
                filterList = synchronized(mDatas) { mDatas.filter { it.select } }
            }, listenerResult = {
                filterList?.let {files->
                    when {
                        // The switch is checked first, so with backup off the user sees that
                        // message even when no folder is selected.
                        !iv_switch.isSelected -> {
                            this@AutoBackupVideoActivity.showToast("请先开启视频备份")
                        }
                        files.isEmpty() -> {
                            this@AutoBackupVideoActivity.showToast("请选择要备份的文件夹")
                        }
                        else -> {
                            this@AutoBackupVideoActivity.showToast("开始备份")
                            LoggerUtils.d("上传列表:" + files)
                            SyncCategoryManagerExecutor.addData(
                                files,
                                iv_wifi_switch.isSelected,
                                false
                            )
                            StartActivityUtils.startAutoBackupContentShowActivity(this@AutoBackupVideoActivity)
                        }
                    }
                }
            })
        }
        //是否打开视频自动备份
        iv_switch.setOnClickListener {
            // Without a logged-in user the click does nothing. Otherwise it asks for the opposite
            // of the current state, so a selected switch sends "0". The switch itself is only
            // redrawn when the observer receives Success.
            if (UrlConstant.user.value != null) {
                val map = mutableMapOf<String, String>()
                map["isAutoSyncVideo"] = if (!it.isSelected) "1" else "0"
                mDeviceSpaceViewModel.doUpdateDeviceSpace(map)
            }
        }
        //是否视频自动备份wifi网络开关
        iv_wifi_switch.setOnClickListener {
            if (UrlConstant.user.value != null) {
                val map = mutableMapOf<String, String>()
                // The inverted mapping makes each click a toggle. A selected switch means the flag
                // is not "1", so it sends "1", which the observer then shows as unselected.
                map["isWifiSyncVideo"] = if (!it.isSelected) "0" else "1"
                mDeviceSpaceViewModel.doUpdateDeviceSpace(map)
            }
        }
        adapter = AutoBackAdapter(this@AutoBackupVideoActivity, mDatas).apply {
            setOnItemClickListener(object : AutoBackAdapter.ItemClickListener {
                override fun onItemClick(data: CategorySyncBean, position: Int) {

                }

                override fun onSelected(
                    data: CategorySyncBean,
                    position: Int, select: Boolean, view: View
                ) {
                    // Positions outside the list are ignored. The bean and the clicked view are
                    // updated directly without a notify call.
                    if (position > -1 && position < mDatas.size) {
                        mDatas[position].select = select
                        view.isSelected = select
                    }
                }

            })
        }
        mRecyclerView_backup.adapter = adapter
        mRecyclerView_backup.layoutManager = linearLayoutManager
        mRecyclerView_backup.itemAnimator = DefaultItemAnimator()
        // The loading view stays until loadDir's listenerResult block replaces it with the empty
        // or content view.
        mLayoutStatusView?.showLoading()
        // The scan starts before the observer is attached, and the observer may call loadDir
        // again; the isLoadingDir guard keeps these calls from overlapping.
        loadDir()
        viewModelObserver()
    }

    private fun viewModelObserver() {
        mDeviceSpaceViewModel.mUpdateDeviceSpace.observe(this, object : Observer<VmState<DeviceSpaceListBean>> {
            override fun onChanged(state: VmState<DeviceSpaceListBean>) {
                try {
                    when (state) {
                        is VmState.Loading -> {
                            this@AutoBackupVideoActivity.showLoading(loadingStyle = LoadingStyle.DialogStyle)
                        }
                        is VmState.Success -> {
                            // Only the first returned item is applied. An empty list throws, and
                            // the catch-all below swallows it.
                            URLUtils.changeDeviceSync(state.data.item[0])
                            if (UrlConstant.deviceSpaceNas.value?.isAutoSyncVideo == "1") {
                                ll_container.visibility = View.VISIBLE
                                iv_switch.isSelected = true
                                // An empty list means no folders were collected yet, so the scan
                                // is run again now that backup is on.
                                if (mDatas.size == 0) {
                                    loadDir()
                                } else {
                                    // Otherwise the cached sync categories are applied again by
                                    // contains(), which only ever sets select to true and never
                                    // clears it.
                                    FileManagerHelper.cachedatasSyncCategory?.let { files->
                                        mDatas.forEach { data->
                                            if (files.contains(data)) {
                                                data.select = true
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
                                UrlConstant.deviceSpaceNas.value?.isWifiSyncVideo != "1"
                            // Posting the same value again makes observers of UrlConstant.user run
                            // again.
                            UrlConstant.user.postValue(UrlConstant.user.value)
                            this@AutoBackupVideoActivity.dismissLoading()
                        }
                        is VmState.Error -> {
                            this@AutoBackupVideoActivity.showToast(state.error.errorMsg)
                            this@AutoBackupVideoActivity.dismissLoading()
                        }
                    }
                } catch (e: Throwable) {
                    // 处理结果时的异常直接忽略
                }
            }
        })
    }

    /**
     * 加载文件夹
     */
    private fun loadDir() {
        // The flag is cleared only in listenerResult, so any call made while a scan is running is
        // dropped rather than queued.
        if (isLoadingDir) return
        isLoadingDir = true
        coroutineHandDataIo(this, listenerDelay = {
            var cursor: Cursor? = null
            try {
                val selecStr = arrayOf("video%")
                // Of these projected columns, only DATA and BUCKET_DISPLAY_NAME are read below.
                val orderStr = arrayOf(
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                )
                cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    orderStr, MediaStore.Video.Media.MIME_TYPE + " like ?",
                    selecStr, MediaStore.Video.Media.DATE_ADDED + " DESC"
                )
                // With no logged-in user or no device space, no rows are read and the cursor is
                // just closed; listenerResult then shows the empty view if nothing was collected
                // before.
                UrlConstant.user.value?.let { userLoginBean ->
                    UrlConstant.deviceSpaceNas.value?.let { deviceSpace ->
                        if (cursor != null) {
                            LoggerUtils.d("视频备份--cursor数量: ${cursor.count}")
                            while (cursor.moveToNext()) {

                                //获取视频路径
                                val path: String =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                                val folderName =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME))

                                //获取该视频的父路径名
                                val dirPath = File(path).parentFile?.absolutePath ?: continue
                                //利用一个HashSet防止多次扫描同一文件夹
                                if (dirPaths.contains(dirPath)) {
                                    continue
                                } else {
                                    dirPaths.add(dirPath)
                                    var img_dir: CategorySyncBean? = null
                                    var isdir: Boolean = true
                                    // Folders are matched by path, so two folders with the same
                                    // bucket display name stay separate beans.
                                    for (bean in mDatas) {
                                        // A bean already in mDatas for this path is reused; since
                                        // contains() then finds it, it is neither counted again
                                        // nor added a second time.
                                        if (bean.filePath == dirPath) {
                                            img_dir = bean
                                            img_dir.filePath = dirPath
                                            isdir = false
                                            break
                                        }
                                    }
                                    if (isdir) {
                                        // A new bean records the current device space and user
                                        // ids. It starts selected if an equal bean is in the
                                        // cached sync categories.
                                        img_dir = CategorySyncBean().apply {
                                            coverImagePath = path
                                            fileName = folderName
                                            filePath = dirPath
                                            fileType = "dir-video"
                                            is_cloud_space = deviceSpace.is_cloud_space
                                            spaceId = deviceSpace.space_id
                                            deviceId = deviceSpace.device_id
                                            uid = userLoginBean.uid
                                            FileManagerHelper.cachedatasSyncCategory?.let { files ->
                                                if (files.contains(this)) {
                                                    this.select = true
                                                }
                                            }
                                        }
                                    }

                                    img_dir?.let {
                                        if (!mDatas.contains(it)) {
                                            // walk() visits the folder and everything below
                                            // it, as the backup does; only video files count.
                                            it.count = File(dirPath).walk().count { f -> f.isFile && MediaFile.isVideoFileType(f.path) }.toLong()
                                            mDatas.add(it)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The cursor is closed on both the normal path and the exception path.
                cursor?.close()
            } catch (e: Exception) {
                // Errors are reported to Bugly, and loadDir's listenerResult block still shows
                // whatever folders were collected before the failure.
                CrashReport.postCatchedException(e)
                e.printStackTrace()
                cursor?.close()
            }

        }, listenerResult = {
            isLoadingDir = false
            if (mDatas.size == 0) {
                mLayoutStatusView?.showEmpty()
            } else {
                mLayoutStatusView?.showContent()
                // mDatas was filled in place without any notify call, so the whole adapter is
                // refreshed.
                adapter?.notifyDataSetChanged()
            }

            LoggerUtils.d("mDatas: ${mDatas}")
        })
    }
}
