/*
 * Full-screen pager that previews a list of remote files, handed over by a sticky EventBus event,
 * with a toolbar and action bar for download, delete, share, favourite, labels and details.
 * initData binds the views and registers for events before it hands mDatas to the pager adapter.
 * Tapping a page toggles whether the bars are hidden, and hideAndShow redraws the header from the
 * file at mPosition. Delete and remove events change the shared list in place, and the activity
 * closes once that list is empty. A ticker reports viewing time as "image" statistics while the
 * screen is open, and onDestroy sends the closing report.
 */
package com.zh.thinnas.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.flexbox.FlexboxLayout
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.model.FileDeleteBusBean
import com.zh.thinnas.model.FileImageDatasBean
import com.zh.thinnas.model.FileRemoveBusBean
import com.zh.thinnas.model.FileRenameBusBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.PicturePreviewNetworkAdapter
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.ui.viewmodel.LogViewModel
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.DeleteUtils
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.MyViewPager
import com.zh.thinnas.utils.NameUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.RenameUtils
import com.zh.thinnas.utils.ShareUtil
import com.zh.thinnas.utils.StatusBarUtil
import com.zh.thinnas.utils.TransferItemDataUtils
import com.zh.thinnas.mvvm.vmObserver
import java.lang.ref.WeakReference
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PreviewNetworkActivity : BaseActivity() {
    private lateinit var ll_toolbar_container: LinearLayout
    private lateinit var view_hide_show: View
    private lateinit var iv_back: ImageView
    private lateinit var iv_details: ImageView
    lateinit var tv_header_title: TextView
    lateinit var tv_header_des: TextView
    lateinit var preview_pager: MyViewPager
    private lateinit var ll_down: LinearLayout
    private lateinit var ll_delete: LinearLayout
    private lateinit var ll_more: LinearLayout
    private lateinit var ll_collection: LinearLayout
    lateinit var iv_collection: ImageView
    private lateinit var ll_share: LinearLayout
    private lateinit var fl_container: FlexboxLayout
    lateinit var mBottomLableAdapterAdd: BottomLableAdapter
    lateinit var mBottomLableAdapterDelete: BottomLableAdapter
    /**
     * Passed with every report after the first and with the closing report in onDestroy; it stays
     * null until something else assigns it.
     */
    var mLogStatisticsParentId: Int? = null//用于标识当前数据标识
    internal val adapter by lazy {
        PicturePreviewNetworkAdapter(this)
    }
    /**
     * Starts as the position from the sticky event and then follows onPageSelected; hideAndShow
     * reads the header file from it, while the actions use preview_pager.currentItem.
     */
    private var mPosition = 0//当前选中的位置
    private val mPathViewModel: PathViewModel by lazy {
        ViewModelProvider(this).get(PathViewModel::class.java)
    }
    /**
     * Shared by reference with the adapter and the operation callbacks, so the in-place removals
     * in the subscribers are seen by all of them.
     */
    var mDatas: MutableList<FileBean>? = null

    //统计时间
    private val tickerChannel = ticker(delayMillis = 5 * 60 * 1000L, initialDelayMillis = 0)
    /**
     * Checked by timeStatistics before it starts the ticker loop.
     */
    private var mIsStartStatistics = false//定时器是否启动了
    /**
     * The first tick reports type 0 and flips this flag, so every later tick reports type 1 with
     * the parent id.
     */
    private var mIsStartStatisticsTimes = true //是否是第一次开始上传当前图片的统计数据，第一次传0，后面再次的话传1
    internal val mFileOperateViewModel: FileOperateViewModel by lazy {
        ViewModelProvider(this).get(FileOperateViewModel::class.java)
    }
    private val mLogViewModel: LogViewModel by lazy {
        ViewModelProvider(this).get(LogViewModel::class.java)
    }

    /**
     * Uses a dark status bar with light icons, and pads the toolbar container so it sits below the
     * status bar while the window draws behind it.
     */
    override fun statusBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarColor(R.color.color_1B2023)
            .statusBarDarkFont(false, 0f)
            .init()
        StatusBarUtil.setPadding(this, ll_toolbar_container)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_preview_network
    }

    override fun initData() {
        //init
        iv_back = findViewById(R.id.iv_back)
        ll_toolbar_container = findViewById(R.id.ll_toolbar_container)
        preview_pager = findViewById(R.id.preview_pager)
        view_hide_show = findViewById(R.id.view_hide_show)
        iv_details = findViewById(R.id.iv_details)
        tv_header_title = findViewById(R.id.tv_header_title)
        tv_header_des = findViewById(R.id.tv_header_des)
        ll_more = findViewById(R.id.ll_more)
        ll_down = findViewById(R.id.ll_down)
        ll_delete = findViewById(R.id.ll_delete)
        ll_collection = findViewById(R.id.ll_collection)
        ll_share = findViewById(R.id.ll_share)
        fl_container = findViewById(R.id.fl_container)
        iv_collection = findViewById(R.id.iv_collection)
        // Registering delivers any pending sticky FileImageDatasBean to subscribeDatas at once, so
        // mDatas and mPosition are set before adapter.bindData below reads them; moving this line
        // later would bind a null list.
        EventBus.getDefault().register(this)
        //事件
        iv_back.setOnClickListener { finish() }
        //菜单
        ll_more.setOnClickListener { it ->
            mDatas?.let { fileBeans ->
                val strings = MarkUtils.splitMark(fileBeans[preview_pager.currentItem])
                val checkIsDir = CheckFileType.checkIsDir(fileBeans[preview_pager.currentItem])
                OperationUtil.showCategoryOperation(this, checkIsDir, fileBeans[preview_pager.currentItem].isCollected, strings,
                    //添加标签
                    PreviewNetworkAddLabelCallback(this, fileBeans),
                    //删除标签
                    PreviewNetworkDeleteLabelCallback(this, fileBeans),
                    PreviewNetworkOperationCallback(this, fileBeans))
            }
        }
        ll_share.setOnClickListener {
            mDatas?.let { fileBeans ->
                ShareUtil.operateShare(this, WeakReference(mFileOperateViewModel), fileBeans[preview_pager.currentItem])
            }
        }
        ll_down.setOnClickListener { download() }
        ll_delete.setOnClickListener { delete() }
        ll_collection.setOnClickListener { collection() }
        iv_details.setOnClickListener { details() }

        //image pager
        adapter.bindData(mDatas)
        adapter.setPresenter(mPathViewModel)// 加载的图片url
        preview_pager.adapter = adapter
        // view_hide_show.isSelected serves as the hidden flag: each tap on a page flips it and
        // applies the new state.
        adapter.setOnItemClickListener {
            view_hide_show.isSelected = !view_hide_show.isSelected
            hideAndShow(view_hide_show.isSelected)
        }
        preview_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                mPosition = position
                // Applies the current hidden state again so that, when the bars are showing, the
                // header and favourite icon switch to the newly selected file.
                hideAndShow(view_hide_show.isSelected)
            }
        })
        // The pager is moved only when the saved position lies inside the list; otherwise it stays
        // on page 0 and mPosition keeps its old value.
        mDatas?.let { fileBeans ->
            if (mPosition < fileBeans.size) {
                preview_pager.currentItem = mPosition
                //更新位置
                LoggerUtils.d("当前选择的position " + mPosition.toString())
                hideAndShow(view_hide_show.isSelected)
            }
        }

        //开始统计上传数据
        timeStatistics()
        // 监听事件
        viewModelObserver()

        //埋点（打点）
        mLogViewModel.doLoggerPreview()//userStatistics
    }

    //订阅结果
    private fun viewModelObserver() {
        //清标签
        mFileOperateViewModel.mClearUserMark.observe(this, vmObserver(mFileOperateViewModel.mClearUserMark, this, LoadingStyle.DialogStyle))
        //标签-->添加标签
        mFileOperateViewModel.mUserMark.observe(this, vmObserver(mFileOperateViewModel.mUserMark, this, LoadingStyle.DialogStyle))

        //收藏
        mFileOperateViewModel.mCollected.observe(this, vmObserver(mFileOperateViewModel.mCollected, this, LoadingStyle.DialogStyle))
        //取消收藏
        mFileOperateViewModel.mRemoveCollected.observe(this, vmObserver(mFileOperateViewModel.mRemoveCollected, this, LoadingStyle.DialogStyle))


        //时间统计
        mLogViewModel.mUserTypeTimeStaticsParentId.observe(this, vmObserver(mLogViewModel.mUserTypeTimeStaticsParentId, this, LoadingStyle.NoStyle))
        //删除
        mFileOperateViewModel.mDeleteFileList.observe(this, vmObserver(mFileOperateViewModel.mDeleteFileList, this, LoadingStyle.DialogStyle))

        //重命名
        //文件重命名
        mFileOperateViewModel.mRenameFile.observe(this, vmObserver(mFileOperateViewModel.mRenameFile, this, LoadingStyle.DialogStyle))
        //添加分享
        mFileOperateViewModel.mAddShareUrl.observe(this, vmObserver(mFileOperateViewModel.mAddShareUrl, this, LoadingStyle.DialogStyle))
        //分享
        mFileOperateViewModel.mShare.observe(this, vmObserver(mFileOperateViewModel.mShare, this, LoadingStyle.DialogStyle))
    }

    /**
     * Hiding removes the status bar, the toolbar and the label container. Showing brings back the
     * status and navigation bars and the toolbar, then fills the header from mDatas[mPosition].
     * Any exception thrown here is printed and swallowed, so the bars' visibility can already have
     * changed when it is thrown.
     */
    private fun hideAndShow(hide: Boolean) {
        try {
            if (hide) {
                ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init()
                ll_toolbar_container.visibility = View.GONE
                fl_container.visibility = View.GONE
            } else {
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init()
                ll_toolbar_container.visibility = View.VISIBLE
                val fileBean = mDatas?.get(mPosition)
                if (null != fileBean) {
                    // The label container is shown only for files whose fileType is "picture"; for
                    // any other type it stays hidden even when the bars are showing.
                    if (fileBean.fileType == "picture") {
                        fl_container.visibility = View.VISIBLE
                    } else {
                        fl_container.visibility = View.GONE
                    }
                    tv_header_title.text = DateUtils.getYMDTime(fileBean.createTime)
                    tv_header_des.text = NameUtils.getPreviewFileName(fileBean.fileName)
                    // Only the value 1 shows the filled favourite icon; any other value shows the
                    // empty one.
                    if (fileBean.isCollected == 1) {
                        iv_collection.setImageResource(R.mipmap.icon_collectied)
                    } else {
                        iv_collection.setImageResource(R.mipmap.icon_collect)
                    }
                } else {
                    tv_header_title.text = ""
                    tv_header_des.text = ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //重命名
    internal fun rename(data: FileBean, position: Int) {
        RenameUtils.rename(this, data, position, mFileOperateViewModel)
    }

    //删除
    internal fun delete() {
        mDatas?.let {
            val data = it[preview_pager.currentItem]
            DeleteUtils.delete(this, data, -1, mFileOperateViewModel)
        }
    }

    //收藏
    internal fun collection() {
        mDatas?.let {
            val data = it[preview_pager.currentItem]
            // A value of 0 adds the file to favourites and 1 removes it; any other value does
            // nothing. The icon is not changed here.
            when (data.isCollected) {
                0 -> {
                    mFileOperateViewModel.doCollected(data)
                }
                1 -> {
                    mFileOperateViewModel.doRemoveCollected(data)
                }
                else -> {

                }
            }
        }
    }

    //详情
    private fun details() {
        mDatas?.let {
            val fileBean = it[preview_pager.currentItem]
            DialogTipUtil.showTipPreDetailDialog(this, fileBean)
        }
    }

    //下载
    internal fun download() {
        mDatas?.let {
            TransferItemDataUtils.addDownload(mLogViewModel, this, it[preview_pager.currentItem])
        }
    }

    //开始进行上传数据
    private fun timeStatistics() {
        // With initialDelayMillis = 0 the first tick arrives at once, so type 0 is reported as
        // soon as the screen opens, then type 1 every 5 minutes (300,000 ms). The loop ends when
        // onDestroy cancels tickerChannel.
        if (!mIsStartStatistics) {
            launch {
                for (tick in tickerChannel) {
                    if (mIsStartStatisticsTimes) {
                        mIsStartStatisticsTimes = false
                        mLogViewModel.doUserTypeTimeStatics("image", 0)
                    } else {
                        mLogViewModel.doUserTypeTimeStatics("image", 1, mLogStatisticsParentId)
                    }
                }
            }
        }
    }

    /**
     * Sticky, so a list posted before this activity registers is still delivered to it. This only
     * stores the data; the binding happens in initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun subscribeDatas(event: FileImageDatasBean) {
        mDatas = event.mDatas as MutableList<FileBean>?
        mPosition = event.position
    }

    //订阅删除
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeDelete(event: FileDeleteBusBean) {
        // Written by the first block and read by the second. removeAll returns true when at least
        // one element of event.data was found and removed.
        var isRemoveSuccess = false
        coroutineHandData(this, this, {
            mDatas?.let {
                isRemoveSuccess = it.removeAll(event.data)
            }

        }, {
            mDatas?.let { list ->
                if (isRemoveSuccess) {
                    // After a removal the pager may show a different file at the same index, so
                    // mPosition is set again from the pager and the header is redrawn.
                    adapter.notifyDataSetChanged()
                    mPosition = preview_pager.currentItem
                    hideAndShow(view_hide_show.isSelected)
                }
                // This is checked even when nothing was removed, so an already empty list also
                // closes the screen.
                if (list.size == 0) {
                    finish()
                }

            }

        })
    }

    //订阅移除（类型，分享）
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeRemove(event: FileRemoveBusBean) {
        var isRemoveSuccess = false
        coroutineHandData(this, this, {
            mDatas?.let {
                isRemoveSuccess = it.removeAll(event.data)
            }

        }, {
            mDatas?.let { list ->
                if (list.size == 0) {
                    finish()
                } else {
                    if (isRemoveSuccess) {
                        val currentItem = preview_pager.currentItem
                        // The bounds check covers the case where the removed items were at the
                        // end, which leaves currentItem past the end of the shorter list;
                        // mPosition is not updated here.
                        if (currentItem >= 0 && currentItem < list.size) {
                            tv_header_title.text = DateUtils.getYMDTime(list[currentItem].createTime)
                            tv_header_des.text = NameUtils.getPreviewFileName(list[currentItem].fileName)
                        }
                        adapter.notifyDataSetChanged()
                    }

                }
            }

        })
    }


    /**
     * Unregisters first so no event reaches a closing screen, stops the ticker, then sends the
     * closing type 2 report with the same parent id.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        //停止统计停留时间
        tickerChannel.cancel()
        mLogViewModel.doUserTypeTimeStatics("image", 2, mLogStatisticsParentId)
        super.onDestroy()
    }
}
