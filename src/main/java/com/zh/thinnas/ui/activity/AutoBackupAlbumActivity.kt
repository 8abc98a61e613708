/*
 * Lists the folders that hold images indexed by MediaStore, lets the user tick folders and queues
 * the ticked ones for backup. initData binds the views, wires the buttons and the two switches,
 * then starts loadDir and the view-model observer. loadDir scans the media store in an IO
 * coroutine and fills mDatas, the list the adapter shows; its completion block picks the empty or
 * the content view. The switches never flip themselves: they send an update through
 * DeviceSpaceViewModel, and the observer redraws from UrlConstant.deviceSpaceNas once a Success
 * state arrives.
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
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DeviceUtils
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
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
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.MediaFile
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import java.util.Collections

class AutoBackupAlbumActivity : BaseActivity() {
    private lateinit var iv_back: ImageView

    private lateinit var tv_header_title: TextView

    private lateinit var tv_auto_des: TextView

    private lateinit var multipleStatusView: MultipleStatusView

    private lateinit var mRecyclerView_backup: RecyclerView

    private lateinit var tv_cancel: TextView

    private lateinit var tv_all: TextView

    internal lateinit var ll_container: LinearLayout

    internal lateinit var iv_switch: ImageView

    internal lateinit var iv_wifi_switch: ImageView

    private lateinit var tv_phone_des: TextView

    private lateinit var tv_start: TextView

    private var adapter: AutoBackAdapter? = null

    /**
     * Shared by reference with AutoBackAdapter and filled from the IO block of loadDir; the start
     * button filters it inside synchronized(mDatas), because iterating a synchronized list needs
     * the caller to hold its lock.
     */
    internal var mDatas: MutableList<CategorySyncBean> = Collections.synchronizedList(mutableListOf())

    /**
     * Parent folder paths the scan has already handled; entries stay between calls to loadDir, so
     * a later scan skips any folder seen by an earlier one.
     */
    private var dirPaths: HashSet<String> = hashSetOf()

    /**
     * Set at the start of loadDir and cleared in its completion block, so the observer does not
     * start a second scan while one is running.
     */
    private var isLoadingDir = false

    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    private val mDeviceSpaceViewModel by lazy {
        ViewModelProvider(this).get(DeviceSpaceViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.activity_auto_backup_album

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

        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "照片备份"
        tv_auto_des.text = "照片备份"
        mLayoutStatusView = multipleStatusView

        tv_cancel.setOnClickListener {
            adapter?.allCancel()
        }
        tv_all.setOnClickListener {
            adapter?.allSelect()
        }
        // "1" means photo backup is on: the folder list is shown and the switch drawn as selected;
        // any other value, or no device space, hides the list.
        if (UrlConstant.deviceSpaceNas.value?.isAutoSyncAlbum == "1") {
            //取消照片备份
            ll_container.visibility = View.VISIBLE
            iv_switch.isSelected = true
        } else {
            //打开照片备份
            ll_container.visibility = View.GONE
            iv_switch.isSelected = false
        }
        //是否仅WiFi备份
        iv_wifi_switch.isSelected = UrlConstant.deviceSpaceNas.value?.isWifiSyncAlbum != "1"
        tv_phone_des.text = "照片来至【" + DeviceUtils.getModel() + "】"
        tv_start.setOnClickListener {
            var filterList: List<CategorySyncBean>? = null
            // The first block builds the ticked folders under the list lock and the second acts on
            // them; filterList stays null only if the first block never assigns it.
            coroutineHandData(this, {
                filterList = synchronized(mDatas) {
                    mDatas.filter {
                        it.select
                    }
                }
            }, {
                val selected = filterList
                if (selected != null) {
                    // The backup switch is checked before the selection, so with backup off the
                    // user sees that message even when no folder is ticked.
                    if (!iv_switch.isSelected) {
                        //请先开启照片备份
                        showToast("请先开启照片备份")
                        return@coroutineHandData
                    }
                    if (selected.isEmpty()) {
                        showToast("请选择要备份的文件夹")
                        return@coroutineHandData
                    }
                    showToast("开始备份")
                    LoggerUtils.d("上传列表:$selected")
                    // The ticked folders go to the executor with the Wi-Fi switch state as the
                    // second argument and false as the third, then the screen that shows backup
                    // progress opens.
                    SyncCategoryManagerExecutor.addData(selected, iv_wifi_switch.isSelected, false)
                    StartActivityUtils.startAutoBackupContentShowActivity(this)
                }
            })
        }
        iv_switch.setOnClickListener {
            val userBean = UrlConstant.user.value
            if (userBean != null) {
                //当前开关状态
                val isEnable = it.isSelected
                mDeviceSpaceViewModel.doUpdateDeviceSpace(mutableMapOf("isAutoSyncAlbum" to if (!isEnable) "1" else "0"))
            }
        }
        iv_wifi_switch.setOnClickListener {
            val userBean = UrlConstant.user.value
            if (userBean != null) {
                val isEnable = it.isSelected
                mDeviceSpaceViewModel.doUpdateDeviceSpace(mutableMapOf("isWifiSyncAlbum" to if (!isEnable) "0" else "1"))
            }
        }

        adapter = AutoBackAdapter(this, mDatas)
        adapter?.setOnItemClickListener(object : AutoBackAdapter.ItemClickListener {
            override fun onSelected(data: CategorySyncBean, position: Int, select: Boolean, view: View) {
                // The position is checked against the list bounds before use; the flag is written
                // to the shared bean and to the tapped view, without notifying the adapter.
                if (position > -1 && position < mDatas.size) {
                    mDatas[position].select = select
                    view.isSelected = select
                }
            }

            override fun onItemClick(data: CategorySyncBean, position: Int) {}
        })
        mRecyclerView_backup.adapter = adapter
        mRecyclerView_backup.layoutManager = linearLayoutManager
        mRecyclerView_backup.itemAnimator = DefaultItemAnimator()
        // The loading view stays until the completion block of loadDir replaces it with the empty
        // view or the content view.
        mLayoutStatusView?.showLoading()
        loadDir()
        viewModelObserver()
    }


    private fun viewModelObserver() {
        mDeviceSpaceViewModel.mUpdateDeviceSpace.observe(this, Observer { state ->
            runCatching {
                if (state is VmState.Loading) {
                    showLoading(loadingStyle = LoadingStyle.DialogStyle)
                } else if (state is VmState.Success) {
                    val model = state.data
                    //修改成功，同步设备空间状态
                    URLUtils.changeDeviceSync(model.item[0])
                    if (UrlConstant.deviceSpaceNas.value?.isAutoSyncAlbum == "1") {
                        //取消照片备份
                        ll_container.visibility = View.VISIBLE
                        iv_switch.isSelected = true
                        // When backup turns on with no folders loaded, a scan starts unless one is
                        // already running; otherwise folders found in the cached sync categories
                        // are ticked again, and no tick is cleared.
                        if (mDatas.size == 0) {
                            if (!isLoadingDir) loadDir()
                        } else {
                            //选择相册
                            val categoryList = FileManagerHelper.cachedatasSyncCategory
                            if (categoryList != null) {
                                for (bean in mDatas) {
                                    if (categoryList.contains(bean)) {
                                        bean.select = true
                                    }
                                }
                            }
                        }
                        iv_switch.isSelected = true
                    } else {
                        //打开照片备份
                        ll_container.visibility = View.GONE
                        iv_switch.isSelected = false
                    }
                    iv_wifi_switch.isSelected = UrlConstant.deviceSpaceNas.value?.isWifiSyncAlbum != "1"
                    // Posting the current user value again makes the observers of UrlConstant.user
                    // run, even though the value has not changed.
                    UrlConstant.user.postValue(UrlConstant.user.value)
                    dismissLoading()
                } else if (state is VmState.Error) {
                    showToast(state.error.errorMsg)
                    dismissLoading()
                }
            }
        })
    }

    /**
     * Builds one CategorySyncBean per image folder from the MediaStore rows. The IO block does the
     * query and the matching, and the completion block updates the status view.
     */
    internal fun loadDir() {
        //获取照片备份：数据缓存、数据库对比
        isLoadingDir = true
        coroutineHandDataIo(this, {
            var mImageCursor: Cursor? = null
            try {
                val mImageProjection = arrayOf(MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                )
                // The selection keeps rows whose MIME type starts with "image". Rows are sorted by
                // DATE_ADDED, newest first, so the first row seen for a folder is its newest
                // image, and that image becomes the cover.
                val mImageSelection = mImageProjection[0] + " like ?"
                val mImageSelectionArgs = arrayOf("image%")
                val sortOrder = mImageProjection[2] + " DESC"
                mImageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        mImageProjection,
                        mImageSelection,
                        mImageSelectionArgs,
                        sortOrder)
                // Rows are read only when both a user and a device space exist; otherwise nothing
                // is added, and the completion block shows the empty view if mDatas is still
                // empty.
                val userBean = UrlConstant.user.value
                if (userBean != null) {
                    val deviceSpaceBean = UrlConstant.deviceSpaceNas.value
                    if (deviceSpaceBean != null) {
                        if (mImageCursor != null) {
                            LoggerUtils.d("图片备份--cursor数量: ${mImageCursor.count}")
                            while (mImageCursor.moveToNext()) {
                                //地址获取
                                val path = mImageCursor.getString(mImageCursor.getColumnIndex(MediaStore.Images.Media.DATA))
                                //相册名字
                                val bucketName = mImageCursor.getString(mImageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                                //文件夹地址
                                val fileParent = File(path).parentFile ?: continue
                                val fileParentPath = fileParent.absolutePath
                                //扫描过的文件夹不再扫描
                                if (dirPaths.contains(fileParentPath)) {
                                    continue
                                }

                                dirPaths.add(fileParentPath)

                                //判断是否存在路径一样的文件夹
                                var categoryListBean: CategorySyncBean? = null
                                var isEmpty = true
                                // Entries are matched by path, so two folders with the same
                                // bucket name stay separate entries.
                                for (categoryBean in mDatas) {
                                    if (categoryBean.filePath == fileParentPath) {
                                        isEmpty = false
                                        categoryListBean = categoryBean
                                        categoryListBean.filePath = fileParentPath
                                        break
                                    }
                                }
                                //不存在
                                if (isEmpty) {
                                    // A new entry takes its cover from the current row, its name
                                    // from the bucket, its ids from the device space and the user,
                                    // and starts ticked if the cached sync categories contain an
                                    // equal bean.
                                    categoryListBean = CategorySyncBean()
                                    categoryListBean.coverImagePath = path
                                    categoryListBean.fileName = bucketName
                                    categoryListBean.filePath = fileParentPath
                                    categoryListBean.fileType = "dir-picture"
                                    categoryListBean.is_cloud_space = deviceSpaceBean.is_cloud_space
                                    categoryListBean.spaceId = deviceSpaceBean.space_id
                                    categoryListBean.deviceId = deviceSpaceBean.device_id
                                    categoryListBean.uid = userBean.uid

                                    val categoryList = FileManagerHelper.cachedatasSyncCategory
                                    if (categoryList != null && categoryList.contains(categoryListBean)) {
                                        categoryListBean.select = true
                                    }
                                }
                                if (categoryListBean != null && !mDatas.contains(categoryListBean)) {
                                    // walk() visits the folder and everything below it, as the
                                    // backup does; only image files count. 3 images give 3.
                                    categoryListBean.count = fileParent.walk().count { it.isFile && MediaFile.isImageFileType(it.path) }.toLong()
                                    mDatas.add(categoryListBean)
                                }
                            }
                        }
                    }
                }
                // The cursor is closed on this path and again in the catch block, so a query that
                // fails partway still releases it.
                if (mImageCursor != null) {
                    mImageCursor.close()
                }
            } catch (e: Exception) {
                // The exception is reported to Bugly and printed; any entries added before the
                // failure stay in mDatas and are shown.
                CrashReport.postCatchedException(e)
                e.printStackTrace()
                if (mImageCursor != null) {
                    mImageCursor.close()
                }
            }
        }, {
            // Runs after the IO block, including after a caught exception, so the flag is cleared
            // and the status view always leaves the loading state.
            isLoadingDir = false
            if (mDatas.size == 0) {
                mLayoutStatusView?.showEmpty()
            } else {
                mLayoutStatusView?.showContent()
                adapter?.notifyDataSetChanged()
            }
            LoggerUtils.d("mDatas: $mDatas")
        })
    }
}
