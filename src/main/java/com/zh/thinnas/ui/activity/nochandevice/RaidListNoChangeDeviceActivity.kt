/*
 * Shows a device's disk combination (RAID) list, filled only from a sticky EventBus
 * RaidInfoBusBean event rather than by loading data itself. initData binds the views, registers
 * with EventBus and attaches the adapter over the shared mDatas list. Each event replaces the list
 * contents and switches the status view between empty and content. The upload button opens
 * ChoiceDiskComActivity, and onDestroy undoes the EventBus registration.
 */
package com.zh.thinnas.ui.activity.nochandevice

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.DeviceRaidBean
import com.zh.thinnas.db.bean.RaidInfoBusBean
import com.zh.thinnas.ui.activity.ChoiceDiskComActivity
import com.zh.thinnas.ui.adapter.nochangedevice.RaidListNoChangeDeviceAdapter
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

import java.util.Collections

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RaidListNoChangeDeviceActivity : BaseActivity() {
    private lateinit var mRecyclerView_device : RecyclerView
    private var adapter: RaidListNoChangeDeviceAdapter? =null
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var iv_upload: ImageView
    /**
     * subscribeDatas changes this list in place instead of reassigning it, so the instance given
     * to the adapter in initData stays the one being updated.
     */
    private var mDatas: MutableList<DeviceRaidBean> = Collections.synchronizedList(
         mutableListOf()
    )
    private val linearLayoutManager by lazy {
        WrapContentLinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
    }
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    override fun getLayoutId(): Int = R.layout.activity_disk_combination

    override fun initData() {
        iv_back  = findViewById(R.id.iv_back)
        tv_header_title  = findViewById(R.id.tv_header_title)
        mRecyclerView_device = findViewById(R.id.mRecyclerView_device)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        iv_upload = findViewById(R.id.iv_upload)

        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text ="磁盘组合"
        // A sticky event already posted is delivered during this call, before the adapter below
        // exists, so notifyDataSetChanged is skipped then; the adapter is built over the
        // already-filled mDatas. multipleStatusView must be bound before this line.
        EventBus.getDefault().register(this)
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
       adapter = RaidListNoChangeDeviceAdapter(this,mDatas).apply {
           setOnItemClickListener(object : RaidListNoChangeDeviceAdapter.ItemClickListener {
               override fun onSelectClick(data: DeviceRaidBean?, position: Int) {
                   // item selection has no action on this screen
               }
           })
        }
        mRecyclerView_device.apply {
            layoutManager = linearLayoutManager
            adapter =  this@RaidListNoChangeDeviceActivity.adapter
        }
        iv_upload.setOnClickListener {
            startActivity(Intent(this,ChoiceDiskComActivity::class.java))
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subscribeDatas(event: RaidInfoBusBean) {
        // Clearing before addAll makes each event replace the list rather than append, so an event
        // with empty data shows the empty state.
        mDatas.clear()
        mDatas.addAll(event.data)
        adapter?.notifyDataSetChanged()
        if (mDatas.size == 0) {
            multipleStatusView.showEmpty()
        } else {
            multipleStatusView.showContent()
        }
    }

    override fun onDestroy() {
        // Unregistering here stops later events from reaching a destroyed activity and its views.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
