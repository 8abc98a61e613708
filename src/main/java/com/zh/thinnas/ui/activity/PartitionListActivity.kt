/*
 * Shows the partitions of one storage disk in a refreshable list and opens a detail screen when a
 * partition is tapped. Partitions arrive by two paths: a sticky EventBus event carrying a disk,
 * and a DiskViewModel request whose observed result refills the same list. A shared flag lets only
 * one partition request be issued, whichever of the event handler or firstData gets there first.
 * Each result replaces the whole list, updates the matching disk in UrlConstant.deviceDiskInfo,
 * and switches the status view between empty and content.
 */
package com.zh.thinnas.ui.activity

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.model.DeviceDisk
import com.zh.thinnas.model.DeviceDiskInfoBusBean
import com.zh.thinnas.model.ParttionInfo
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.vmObserver
import com.zh.thinnas.ui.adapter.DiskPartitionAdapter
import com.zh.thinnas.ui.viewmodel.DiskViewModel
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PartitionListActivity : BaseActivity() {

    private var deviceDisk: DeviceDisk? = null
    /**
     * Set before the first partition request so the event handler and firstData never both
     * request; it is never reset.
     */
    private var flag: Boolean = false

    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than reassigned.
     */
    internal var mData = Collections.synchronizedList(mutableListOf<ParttionInfo>())

    private var adapter: DiskPartitionAdapter? = null

    private lateinit var iv_back: ImageView

    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_device: RecyclerView

    internal lateinit var multipleStatusView: MultipleStatusView

    private lateinit var mRefreshLayout: SmartRefreshLayout

    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, OrientationHelper.VERTICAL, false)
    }

    private val mDiskViewModel: DiskViewModel by lazy {
        ViewModelProvider(this).get(DiskViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_disk_list
    }

    override fun initData() {

        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_device = findViewById(R.id.mRecyclerView_device)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)

        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "分区"

        // Because the subscriber is sticky, the last posted DeviceDiskInfoBusBean is delivered on
        // registration.
        EventBus.getDefault().register(this)

        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        adapter = DiskPartitionAdapter(this, mData)
        adapter?.setOnItemClickListener(object : DiskPartitionAdapter.ItemClickListener {
            override fun onSelectClick(data: ParttionInfo, position: Int) {

                // TextUtils.isEmpty is true for null and "", so the detail screen always receives
                // a partition with a non-empty id.
                if (TextUtils.isEmpty(data.id)) {
                    data.id = UUID.randomUUID().toString()
                }

                PartitionDetailActivity.startActivity(this@PartitionListActivity, data)
            }
        })

        mRecyclerView_device.layoutManager = linearLayoutManager
        mRecyclerView_device.adapter = adapter

        viewModelObserver()
    }

    private fun viewModelObserver() {
        // Fires on each successful partition result; the loading dialog, its dismissal and tips
        // are handled by vmObserver.
        mDiskViewModel.mDeviceDiskPartition.vmObserver(
            this,
            loadingStyle = LoadingStyle.DialogStyle,
            dialogDismiss = true,
            tips = true
        ) { data ->
            mData.clear()

            // keep the cached disk list in sync with the refreshed disk
            UrlConstant.deviceDiskInfo.value?.apply {
                // indexOf uses DeviceDisk equality; a result with no equal disk in the cache
                // (index -1) leaves the cache unchanged.
                val indexOf = this.disks.indexOf(data)
                if (indexOf >= 0) {
                    this.disks[indexOf] = data
                }
            }

            // A null partition list leaves mData empty, which leads to the empty view below.
            data.parttions?.apply { mData.addAll(this) }
            adapter?.notifyDataSetChanged()

            if (mData.size == 0) {
                multipleStatusView.showEmpty()
            } else {
                multipleStatusView.showContent()
            }

        }
    }

    /**
     * Delivered on the main thread, so the list and views can be touched directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subscribeDatas(event: DeviceDiskInfoBusBean) {

        mData.clear()
        event.data.parttions?.apply {
            mData.addAll(this)
        }
        adapter?.notifyDataSetChanged()
        // Example: an event with 0 partitions on first delivery sets flag and requests them; a
        // later empty event requests nothing. An event with 3 partitions just shows content.
        if (mData.size == 0){
            if (!flag){
                flag = true

                mDiskViewModel.doDeviceDiskPartition(event.data)
            }
        }else{

            multipleStatusView.showContent()

        }


    }


    /**
     * Requests only when the event handler has not already done so; with deviceDisk null, flag is
     * still set but nothing is requested.
     */
    override fun firstData() {
        super.firstData()

        if (!flag){
            flag = true

            deviceDisk?.apply {

                mDiskViewModel.doDeviceDiskPartition(this)
            }
        }
    }

    override fun onDestroy() {

        // Unregistered before super.onDestroy so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

}
