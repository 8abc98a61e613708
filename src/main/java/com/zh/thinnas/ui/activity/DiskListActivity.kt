/*
 * Lists the disks of a device and lets the user open one to see its partitions. The list is not
 * loaded here: it arrives as a sticky DeviceDiskBusBean on EventBus, and subscribeDatas copies it
 * into mDatas and updates the adapter and the status view. Registration happens in initData and is
 * undone in onDestroy. Tapping a disk starts PartitionListActivity and posts the chosen disk as a
 * sticky DeviceDiskInfoBusBean for that screen. The type extra only picks the header title.
 */
package com.zh.thinnas.ui.activity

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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections
import java.util.UUID

class DiskListActivity : BaseActivity() {

    /**
     * Screen type read from the DATA extra: 2 and 1 set the two header titles, and any other value
     * keeps the title from the layout.
     */
    private var mType = 0
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_device: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private var adapter: DiskListAdapter? = null
    /**
     * The adapter is built on this same list instance, so it is cleared and refilled in place
     * rather than replaced.
     */
    private val mDatas = Collections.synchronizedList(mutableListOf<DeviceDisk>())


    //RecyclerView布局
    private val linearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }


    companion object {
        /**
         * Puts the type under the same DATA key that initData reads back.
         */
        fun startActivity(context: AppCompatActivity, type: Int) {
            val intent = Intent(context, DiskListActivity::class.java)
            intent.putExtra("DATA", type)
            context.startActivity(intent)
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_disk_list

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_device = findViewById(R.id.mRecyclerView_device)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)

        iv_back.setOnClickListener {
            finish()
        }

        // A sticky event can be delivered during registration, before the adapter exists; the data
        // still shows because the adapter created below wraps the already filled mDatas.
        EventBus.getDefault().register(this)

        val intent = getIntent()
        if (intent != null) {
            mType = intent.getIntExtra("DATA", 0)
        }
        if (mType == 2) {
            tv_header_title.text = "移动存储"
        } else if (mType == 1) {
            tv_header_title.text = "硬盘"
        }


        // Hands the views to the base-class fields; subscribeDatas uses mLayoutStatusView to
        // switch between the empty and content states.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        adapter = DiskListAdapter(this, mDatas)



        adapter!!.setOnItemClickListener(object : DiskListAdapter.ItemClickListener {
            override fun onSelectClick(data: DeviceDisk, position: Int) {

                // A disk without an id gets a random UUID. The UUID is written into the shared
                // item, so later taps on it reuse the same id.
                if (TextUtils.isEmpty(data.id)) {
                    data.id = UUID.randomUUID().toString()
                }

                startActivity(Intent(this@DiskListActivity, PartitionListActivity::class.java))
                // Posted sticky, so PartitionListActivity still receives the disk when it
                // registers, even though it is started first.
                EventBus.getDefault().postSticky(DeviceDiskInfoBusBean(data))


            }
        })


        mRecyclerView_device.layoutManager = linearLayoutManager
        mRecyclerView_device.adapter = adapter


    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun subscribeDatas(event: DeviceDiskBusBean) {
        // Example: an event carrying three disks replaces the list with those three, and an empty
        // event leaves the list empty and shows the empty view.
        mDatas.clear()
        mDatas.addAll(event.data)
        adapter?.notifyDataSetChanged()

        if (mDatas.size == 0) {
            mLayoutStatusView?.showEmpty()
        } else {
            mLayoutStatusView?.showContent()
        }

    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no further events reach the destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


}
