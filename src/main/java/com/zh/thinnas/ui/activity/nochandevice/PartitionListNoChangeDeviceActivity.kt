/*
 * Lists the partitions of one disk. It takes the disk from a sticky DeviceDiskInfoBusBean and
 * shows its partitions right away if it has any. Otherwise it asks DiskViewModel to load them. The
 * result reaches DeviceDiskPartitionObserver, which refills mData and updates this activity's
 * adapter and status view. The flag field allows at most one load request across the event handler
 * and firstData. Tapping a partition opens its detail screen.
 */
package com.zh.thinnas.ui.activity.nochandevice

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.model.DeviceDisk
import com.zh.thinnas.model.DeviceDiskInfoBusBean
import com.zh.thinnas.model.ParttionInfo
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.adapter.DiskPartitionAdapter
import com.zh.thinnas.ui.viewmodel.DiskViewModel
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 分区列表
 *
 */
class PartitionListNoChangeDeviceActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_device: RecyclerView
    internal lateinit var multipleStatusView: MultipleStatusView
    private lateinit var  mRefreshLayout: SmartRefreshLayout
    /**
     * Read only by firstData, which requests partitions only when this is non-null.
     */
    private var deviceDisk: DeviceDisk ? = null

    /**
     * Internal so DeviceDiskPartitionObserver can refill it on a successful request (and notify the adapter).
     */
    internal val mData: MutableList<ParttionInfo> = Collections.synchronizedList(mutableListOf())
    /**
     * Internal so that DeviceDiskPartitionObserver can notify it. It stays null until initData
     * creates it.
     */
    internal var adapter: DiskPartitionAdapter? = null

    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    private val mDiskViewModel: DiskViewModel by lazy {
        ViewModelProvider(this).get(DiskViewModel::class.java)
    }

    /**
     * Set by whichever of subscribeDatas or firstData starts a request first, so that the other
     * one does not send it again.
     */
    private var flag = false
    override fun getLayoutId(): Int {
        return R.layout.activity_disk_list_nochangedevice
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_device = findViewById(R.id.mRecyclerView_device)
        multipleStatusView = findViewById(R.id.multipleStatusView)//空状态的view
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "分区"

        // A pending sticky disk event is delivered here, before the adapter exists, which is why
        // subscribeDatas uses adapter?.
        EventBus.getDefault().register(this)
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout


        adapter = DiskPartitionAdapter(this@PartitionListNoChangeDeviceActivity, mData)
        adapter?.setOnItemClickListener(object : DiskPartitionAdapter.ItemClickListener {
            override fun onSelectClick(data: ParttionInfo, position: Int) {
                // An empty id is replaced with a random UUID before the partition is passed to the
                // detail screen.
                if (TextUtils.isEmpty(data.id)) {
                    data.id = UUID.randomUUID().toString()
                }
                PartitionDetailNoChangeDeviceActivity.startActivity(this@PartitionListNoChangeDeviceActivity, data)
            }
        })

        mRecyclerView_device.layoutManager = linearLayoutManager
        mRecyclerView_device.adapter = adapter

        // The partition LiveData is observed only at the end of initData, after the views and the
        // adapter it updates are assigned.
        viewModelObserver()
    }

    private fun viewModelObserver() {
        with(mDiskViewModel) {
            with(mDeviceDiskPartition) {
                // Uses the dialog loading style, closes the dialog on success and shows a toast on
                // error.
                observe(this@PartitionListNoChangeDeviceActivity, DeviceDiskPartitionObserver(this, this@PartitionListNoChangeDeviceActivity, LoadingStyle.DialogStyle, true, true,this@PartitionListNoChangeDeviceActivity))
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subscribeDatas(event: DeviceDiskInfoBusBean) {
        // The shown list is replaced by the partitions carried in the event.
        mData.clear()

        val parttions = event.data.parttions
        if(parttions != null){
            mData.addAll(parttions)
        }
        adapter?.notifyDataSetChanged()
        // Only a disk with no partitions triggers a network load. For example, a disk with 0
        // partitions sends one request, and a second empty event sends nothing because flag is
        // already true.
        if (mData.size == 0) {
            if (!flag) {
                flag = true
                mDiskViewModel.doDeviceDiskPartition(event.data)

            }
        } else {
            // When the event already has partitions, no request is made and the content view is
            // shown.
            multipleStatusView.showContent()
        }
    }

    /**
     * Uses the same flag as subscribeDatas, so an event-driven request is not repeated here.
     */
    override fun firstData() {
        super.firstData()
        if (!flag) {
            flag = true
            if (deviceDisk != null){
                mDiskViewModel.doDeviceDiskPartition(deviceDisk!!)
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here keeps sticky events from reaching this screen after it is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
