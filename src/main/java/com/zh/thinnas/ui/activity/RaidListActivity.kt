/*
 * Lists a device's disk combinations received as a sticky EventBus event and lets the user open or
 * rename one. initData binds the views, registers with EventBus, builds the adapter over mDatas
 * and starts observing RaidViewModel, while subscribeDatas replaces mDatas each time a
 * RaidInfoBusBean arrives. Tapping an item writes its raid id into the device bean held by
 * UrlConstant.deviceDiskInfo and opens DeviceDetailActivity. Renaming first checks a password
 * through PingViewModel, then asks for the new name and passes it to RaidViewModel. The delete and
 * format observers patch the list in place and refresh the adapter.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.DeviceRaidBean
import com.zh.thinnas.db.bean.RaidInfoBusBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.RaidListAdapter
import com.zh.thinnas.ui.viewmodel.PingViewModel
import com.zh.thinnas.ui.viewmodel.RaidViewModel
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections

class RaidListActivity : BaseActivity() {

    private lateinit var iv_back: ImageView  //返回按钮
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_device: RecyclerView
    internal var adapter: RaidListAdapter? = null
    /**
     * Passed to the adapter and rewritten by subscribeDatas and the delete observer. Each change
     * is followed by notifyDataSetChanged so the adapter redraws.
     */
    internal val mDatas: MutableList<DeviceRaidBean> = Collections.synchronizedList(mutableListOf<DeviceRaidBean>())
    internal lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy { WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false) }
    private lateinit var iv_upload: ImageView  //添加磁盘组合

    /**
     * Scoped to this activity through ViewModelProvider and created on first use, which is the
     * observe calls in viewModelObserver.
     */
    internal val mRaidViewModel: RaidViewModel by lazy { ViewModelProvider(this).get(RaidViewModel::class.java) }
    private val mPingViewModel: PingViewModel by lazy { ViewModelProvider(this).get(PingViewModel::class.java) }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_device = findViewById(R.id.mRecyclerView_device)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        iv_upload = findViewById(R.id.iv_upload)
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "磁盘组合"

        // A stored sticky event is delivered inside register, so multipleStatusView must already
        // be found here. The adapter is still null at that moment, so subscribeDatas skips its
        // notify call and the adapter built below starts with the already filled list.
        EventBus.getDefault().register(this)
        // Hands the status and refresh views to the BaseActivity fields.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        adapter = RaidListAdapter(this, mDatas).apply {
            setOnItemClickListener(object : RaidListAdapter.ItemClickListener {
                override fun onItemClick(data: DeviceRaidBean, position: Int) {
                    // When deviceDiskInfo holds no value, the tap does nothing.
                    UrlConstant.deviceDiskInfo.value?.apply {
                        // With a null raid_space the safe call yields null, and toString turns it
                        // into the text "null".
                        this.deviceBean.raid_id = data.raid_space?.id.toString()
                        DeviceDetailActivity.startActivity(this@RaidListActivity, this.deviceBean)
                    }

                }

                override fun onRenameClick(data: DeviceRaidBean, position: Int) {
                    // The operation type set here picks the branch that runs after the password
                    // check in showInputPassword.
                    data.oprationType = "rename"
                    showInputPassword(data)
                }

                override fun onFormatClick(data: DeviceRaidBean, position: Int) {
                    data.oprationType = "delete"
                    showToast("正在开发中")
                }

                override fun onDeleteClick(data: DeviceRaidBean, position: Int) {
                    data.oprationType = "delete"
                    showToast("正在开发中")
                }
            })
        }
        mRecyclerView_device.layoutManager = linearLayoutManager
        mRecyclerView_device.adapter = adapter

        iv_upload.setOnClickListener {
            startActivity(Intent(this, ChoiceDiskComActivity::class.java))
        }

        viewModelObserver()
    }

    private fun showInputPassword(deviceRaidBean: DeviceRaidBean) {
        DialogTipUtil.showTipInputDialog(this, "验证密码", "请输入密码验证", 20, "取消", "确定",object : TipInterface {
            override fun sureClick(value: String) {
                // The second dialog opens only when the check reports true. On false, msg is shown
                // as a toast when it is not null.
                mPingViewModel.doCheckOperateDeviceNas(this@RaidListActivity, value, { status: Boolean, msg: String? ->
                    if (status) {
                        when (deviceRaidBean.oprationType) {
                            "rename" -> {//修改raid名称
                                DialogTipUtil.showTipInputDialog(this@RaidListActivity, "修改磁盘组合名称", "请输入磁盘组合名称", 20, "取消", "确定",
                                    object : TipInterface {
                                        override fun sureClick(value: String) {
                                            // deviceDiskInfo is read again when the new name is
                                            // confirmed, not when the item was tapped, and its
                                            // raid_id is overwritten with this row's id.
                                            UrlConstant.deviceDiskInfo.value?.apply {
                                                this.deviceBean.raid_id = deviceRaidBean.raid_space?.id.toString()
                                                mRaidViewModel.doRenameDeviceRaid(value, this.deviceBean)
                                            }
                                        }

                                        override fun cancelClick() {
                                        }
                                    }, true)
                            }
                            "delete" -> {
                            }
                        }

                    } else {
                        msg?.apply { showToast(this) }
                    }
                })
            }

            override fun cancelClick() {
            }
        }, false,true)


    }

    private fun viewModelObserver() {
        mRaidViewModel.mRaidDelete.observe(this, object : Observer<VmState<DeviceRaidBean>> {
            override fun onChanged(state: VmState<DeviceRaidBean>) {
                try {
                    state?.apply {
                        // The when value decides whether the loading dialog closes. Loading
                        // returns false so the dialog stays up, while Success and Error return
                        // true so dismissLoading runs.
                        if (when (state) {
                                is VmState.Loading -> {
                                    showLoading(loadingStyle = LoadingStyle.DialogStyle);false
                                }
                                is VmState.Success -> {
                                    val data = state.data
                                    // remove drops the first element equal to the returned bean.
                                    // If none matches, the list stays the same but is still
                                    // redrawn.
                                    mDatas.remove(data)
                                    // Switches to the empty view once the last combination is
                                    // gone.
                                    if (mDatas.isEmpty()) {
                                        multipleStatusView.showEmpty()
                                    }
                                    adapter?.notifyDataSetChanged()
                                    true
                                }
                                is VmState.Error -> {
                                    if (true) showToast(state.error.errorMsg)
                                    true
                                }
                            }
                        ) dismissLoading()
                    }
                } catch (e: Throwable) {
                }
            }
        })

        mRaidViewModel.mRaidFormat.observe(this, object : Observer<VmState<DeviceRaidBean>> {
            override fun onChanged(state: VmState<DeviceRaidBean>) {
                try {
                    state?.apply {
                        if (when (state) {
                                is VmState.Loading -> {
                                    showLoading(loadingStyle = LoadingStyle.DialogStyle);false
                                }
                                is VmState.Success -> {
                                    val data = state.data
                                    showToast("raid格式化成功")
                                    // Resets used to zero on the returned bean's stat, and does
                                    // nothing when stat is null.
                                    data.stat?.apply {
                                        this.used = 0
                                    }
                                    adapter?.notifyDataSetChanged()
                                    true
                                }
                                is VmState.Error -> {
                                    if (true) showToast(state.error.errorMsg)
                                    true
                                }
                            }
                        ) dismissLoading()
                    }
                } catch (e: Throwable) {
                }
            }
        })
    }

    /**
     * Being sticky, the last posted RaidInfoBusBean is replayed on register, so the list fills
     * even when the event was sent before this screen opened. Each event replaces the whole list
     * rather than merging it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun subscribeDatas(event: RaidInfoBusBean) {
        mDatas.clear();
        mDatas.addAll(event.getData());
        adapter?.notifyDataSetChanged();
        // showContent is needed to undo an empty view shown by an earlier event or by the delete
        // observer.
        if (mDatas.size == 0) {
            multipleStatusView.showEmpty();
        } else {
            multipleStatusView.showContent();
        }
    }

    override fun onDestroy() {
        // Unregisters before the base class tears down, so EventBus stops holding this activity
        // and calling subscribeDatas on it.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        // Layout inflated by BaseActivity, which supplies every view id looked up in initData.
        return R.layout.activity_disk_combination
    }



}
