/*
 * Shows a list of disks or removable storage that another screen posts as a sticky
 * DeviceDiskBusBean, and opens the partition list for a tapped entry. The type extra only picks
 * the title. The rows come entirely from the event. The tapped disk reaches the partition screen
 * as a sticky DeviceDiskInfoBusBean, so that screen still gets it even though it is posted after
 * startActivity.
 */
package com.zh.thinnas.ui.activity.nochandevice

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.model.DeviceDisk
import com.zh.thinnas.model.DeviceDiskBusBean
import com.zh.thinnas.model.DeviceDiskInfoBusBean
import com.zh.thinnas.ui.adapter.DiskListAdapter
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 硬盘 / 移动存储列表
 */
class DiskListNoChangeDeviceActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_device: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout

    /**
     * The event handler replaces this list in place, and the adapter holds the same list, so the
     * adapter only needs a notify call.
     */
    private val mDatas: MutableList<DeviceDisk> = Collections.synchronizedList(mutableListOf())

    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }
    private var adapter: DiskListAdapter? = null

    companion object {
        /**
         * @param context
         * @param type 数据类型 1硬盘 2移动存储
         */
        fun startActivity(context: AppCompatActivity, type: Int) {
            val intent = Intent(context, DiskListNoChangeDeviceActivity::class.java)
            // "DATA" is the key that initData reads back. 1 means disks and 2 means removable
            // storage.
            intent.putExtra("DATA", type)
            context.startActivity(intent)
        }
    }


    /**
     * Any other value, including the default 0, leaves the header title as the layout sets it.
     */
    private var mType = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_disk_list_nochangedevice
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_device = findViewById(R.id.mRecyclerView_device)
        multipleStatusView = findViewById(R.id.multipleStatusView) //空状态的view
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        iv_back.setOnClickListener { finish() }

        // Registering delivers a pending sticky DeviceDiskBusBean at once, possibly before the
        // adapter is created below. That is why subscribeDatas uses adapter?, and the adapter
        // built later still sees the filled mDatas.
        EventBus.getDefault().register(this)

        val myIntent = intent
        if (myIntent != null) {
            mType = myIntent.getIntExtra("DATA", 0)
        }

        when (mType) {
            1 -> {
                tv_header_title.text = "硬盘"

            }
            2 -> {
                tv_header_title.text = "移动存储"
            }
        }

        // These hand the status and refresh views to the BaseActivity fields that the event
        // handler uses.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        adapter = DiskListAdapter(this@DiskListNoChangeDeviceActivity, mDatas)
        adapter?.setOnItemClickListener(object : DiskListAdapter.ItemClickListener {
            override fun onSelectClick(data: DeviceDisk, position: Int) {
                // An item with an empty id gets a random UUID before it is passed on, so the next
                // screen always receives a non-empty id.
                if (TextUtils.isEmpty(data.id)) {
                    data.id = UUID.randomUUID().toString()
                }
                startActivity(
                    Intent(
                        this@DiskListNoChangeDeviceActivity,
                        PartitionListNoChangeDeviceActivity::class.java
                    )
                )
                // The event is sticky, so it is kept until the new activity registers in its
                // initData and then delivered.
                EventBus.getDefault().postSticky(DeviceDiskInfoBusBean(data))
            }
        })

        mRecyclerView_device.layoutManager = linearLayoutManager
        mRecyclerView_device.adapter = adapter
    }

    //接收界面传来的数据
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subscribeDatas(event: DeviceDiskBusBean) {
        // Each event replaces the whole list. For example, an event with 3 disks shows exactly
        // those 3, whatever was shown before.
        mDatas.clear()
        mDatas.addAll(event.data)
        adapter?.notifyDataSetChanged()

        if (mDatas.size == 0) {
            // An empty list switches to the empty state instead of showing a blank list.
            mLayoutStatusView?.showEmpty()
        } else {
            mLayoutStatusView?.showContent()
        }
    }

    override fun onDestroy() {
        // Unregistering stops a later sticky post from calling into this destroyed screen.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
