/*
 * Shows one storage device: its disk-group name, a usage bar, capacity figures and a paged list of
 * its spaces. From there the user can rename the group, rename, delete or unbind a space, open a
 * space's QR code, or go on to add a space. initData binds the views and reads the DeviceBean from
 * the intent. It then wires the adapter and the refresh and load-more listeners, and registers
 * observers last. firstData clears mDatas and asks DeviceSpaceViewModel for a page; the
 * mSpaceManager observer updates paging, refreshes the header from devinfo and appends spaces.
 * Edit observers patch the shared beans in place, then call notifyDataSetChanged.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.vmObserver
import com.zh.thinnas.ui.adapter.DeviceDetailAdapter
import com.zh.thinnas.ui.viewmodel.DeviceSpaceViewModel
import com.zh.thinnas.ui.viewmodel.RaidViewModel
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class DeviceDetailActivity : BaseActivity() {

    companion object {
        /**
         * The bean travels under key "DATA", the same key initData reads back with
         * getParcelableExtra.
         */
        fun startActivity(context: Context, deviceBean: DeviceBean) {
            val starter = Intent(context, DeviceDetailActivity::class.java)
            starter.putExtra("DATA", deviceBean)
            context.startActivity(starter)
        }
    }

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_device: RecyclerView
    private val linearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var tv_split_manager: TextView
    lateinit var ll_next_btn: LinearLayout
    lateinit var tv_name: TextView
    lateinit var progress: ProgressBar
    private lateinit var iv_search: ImageView
    var adapter: DeviceDetailAdapter? = null
    var mDeviceBean: DeviceBean? = null

    /******共享空间属性 */
    lateinit var tv_can_use_space: TextView
    lateinit var tv_all_space: TextView
    lateinit var tv_use_space_time: TextView
    lateinit var rl_device: RelativeLayout
    /**
     * This list instance is handed to DeviceDetailAdapter. The observers and firstData mutate it
     * directly and then notify the adapter.
     */
    var mDatas = Collections.synchronizedList(mutableListOf<DeviceSpaceBean>())

    //viewModel
    private val mDeviceSpaceViewModel: DeviceSpaceViewModel by lazy {
        ViewModelProvider(this).get(DeviceSpaceViewModel::class.java)
    }
    val mRaidViewModel: RaidViewModel by lazy {
        ViewModelProvider(this).get(RaidViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.activity_device_detail


    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_device = findViewById(R.id.mRecyclerView_device)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        tv_split_manager = findViewById(R.id.tv_split_manager)
        ll_next_btn = findViewById(R.id.ll_next_btn)
        tv_name = findViewById(R.id.tv_name)
        progress = findViewById(R.id.progress)
        iv_search = findViewById(R.id.iv_search)
        iv_search = findViewById(R.id.iv_search)
        tv_all_space = findViewById(R.id.tv_all_space)
        tv_can_use_space = findViewById(R.id.tv_can_use_space)
        tv_use_space_time = findViewById(R.id.tv_use_space_time)
        rl_device = findViewById(R.id.rl_device)

        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text = "我的设备"

        // If the extra is missing, the method toasts and returns before any listener, adapter or
        // observer is set, so the screen stays inert.
        mDeviceBean = intent?.getParcelableExtra<DeviceBean>("DATA")

        if (mDeviceBean == null) {
            showToast("出现错误")
            return
        }
        // Both this text and ll_next_btn open AddSpaceActivity for the same device.
        tv_split_manager.setOnClickListener {
            mDeviceBean?.let { it1 ->
                AddSpaceActivity.startActivity(
                    this,
                    it1
                )
            }
        }
        ll_next_btn.setOnClickListener {
            mDeviceBean?.let { it1 ->
                AddSpaceActivity.startActivity(
                    this,
                    it1
                )
            }
        }


        //显示raid组合名称
        mDeviceBean?.apply {
            // A null or empty name falls back to the text "设备".
            tv_name.text = if (TextUtils.isEmpty(raid_space_name)) "设备" else raid_space_name
            //progress
            progress.max = floatTotal.toInt()
            progress.progress = (floatTotal - floatAvailable).toInt()
        }


        iv_search.setOnClickListener {
            StartActivityUtils.startSearchActivity(this)
        }

        // These assignments hand the status view and refresh layout to BaseActivity fields.
        // LoadingStyle.SmartRefreshStyle observers and mLayoutStatusView calls below work through
        // them.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        adapter = DeviceDetailAdapter(this, mDatas).apply {
            setOnItemClickListener(object : DeviceDetailAdapter.ItemClickListener {
                override fun onManagerClick(data: DeviceSpaceBean, position: Int) {
                    showBottom(data)
                }

                override fun onQrcodeClick(data: DeviceSpaceBean, position: Int) {
                    QRcodeShowActivity.startActivity(this@DeviceDetailActivity, data)
                }

                override fun onItemRenameClick(data: DeviceSpaceBean, position: Int) {
                    renameDeviceSpace(data)
                }
            })
        }
        /*******note：分页配置 begin  */
        mRefreshLayout.setOnRefreshListener {
            // The refresh spinner is closed at once. firstData then clears the list and requests
            // data again.
            finishRefresh()
            firstData()
        }
        mRefreshLayout.setOnLoadMoreListener {
            // Once mCurrentPage passes mTotalPage, no request is made and only the load-more
            // spinner is closed.
            if (mCurrentPage > mTotalPage) {
                mRefreshLayout.finishLoadMore()
            } else {
                // The result lands in the mSpaceManager observer, which appends to mDatas instead
                // of replacing it.
                mDeviceBean?.let { it1 -> mDeviceSpaceViewModel.doSpaceManagerData(mCurrentPage, it1) }
            }
        }
        /*****note：分页结束   end***********/
        mRecyclerView_device.adapter = adapter
        mRecyclerView_device.layoutManager = linearLayoutManager
        mRecyclerView_device.itemAnimator = DefaultItemAnimator()

        tv_name.setOnClickListener {
            DialogTipUtil.showTipInputDialog(
                this,
                "修改磁盘组合名称",
                "请输入磁盘组合名称",
                20,
                "取消",
                "确定",
                object : TipInterface {
                    override fun sureClick(value: String) {
                        mDeviceBean?.let {
                            // The reply is handled by the mRenameDeviceRaid observer in
                            // viewModelObserver.
                            mRaidViewModel.doRenameDeviceRaid(value, it)
                        }
                    }

                    override fun cancelClick() {
                    }
                },
                true
            )
        }

        viewModelObserver()
    }

    /**
     * Every observer is bound to this activity as lifecycle owner. The call sits at the end of
     * initData, after the adapter exists, because the handlers touch adapter and views.
     */
    private fun viewModelObserver() = with(mDeviceSpaceViewModel) {
        // The success handler writes the new name into the same DeviceSpaceBean held in mDatas and
        // redraws. It then publishes status 2 on UrlConstant.deviceSpaceChange for other
        // observers.
        mRenameDeviceSpace.vmObserver(this@DeviceDetailActivity, LoadingStyle.DialogStyle, onSuccess = { data ->
            data.deviceSpace.name = data.name
            adapter?.notifyDataSetChanged()
            UrlConstant.deviceSpaceChange.value =
                BindSpaceOrUnBindSpaceStatus(
                    status = 2,
                    deviceSpaceBean = data.deviceSpace
                )
        })

        // setPage receives the reply's meta before any views change. Inside apply, unqualified
        // names such as space_token refer to mDeviceBean.
        mSpaceManager.vmObserver(this@DeviceDetailActivity, LoadingStyle.SmartRefreshStyle, onSuccess = { data ->
            setPage(data.meta)
            mDeviceBean?.apply {
                //显示raid组合名称
                data.devinfo?.let { deviceBeans ->
                    tv_name.text = if (TextUtils.isEmpty(deviceBeans.raid_space_name)) "设备" else deviceBeans.raid_space_name
                    //progress
                    progress.max = deviceBeans.floatTotal.toInt()
                    // floatTotal and floatAvailable here come from devinfo, not from
                    // mDeviceBean, the apply receiver.
                    progress.progress = (deviceBeans.floatTotal - deviceBeans.floatAvailable).toInt()

                    // 共享空间参数
                    tv_all_space.text = deviceBeans.total
                    tv_can_use_space.text = deviceBeans.available
                    tv_use_space_time.text = deviceBeans.space_num.toString()
                    rl_device.visibility = View.VISIBLE
                    ll_next_btn.visibility = View.VISIBLE

                    //赋值数据
                    deviceBeans.space_token = space_token
                    deviceBeans.space_token_login_status = space_token_login_status
                    deviceBeans.space_token_expire = space_token_expire
                } ?: run {
                    rl_device.visibility = View.GONE
                    ll_next_btn.visibility = View.GONE
                }

                // The content or empty state depends only on the current reply. A later empty page
                // can therefore show the empty view even when mDatas still holds rows from earlier
                // pages.
                if (data.userspace.isNotEmpty()) {
                    mLayoutStatusView?.showContent()
                } else {
                    mLayoutStatusView?.showEmpty()
                }

                data.userspace?.forEach {
                    // Each space inherits the device's URLs and id. renameDeviceSpace later builds
                    // its request URL from current_url.
                    it.current_url = mDeviceBean!!.current_url
                    it.nas_url = mDeviceBean!!.nas_url
                    it.nas_public_url = mDeviceBean!!.nas_public_url
                    it.device_id = mDeviceBean!!.device_id
                    // Membership uses DeviceSpaceBean equality, so a space already in the list is
                    // not added twice. Its token fields are still overwritten on the incoming
                    // object.
                    if (!mDatas.contains(it)) {
                        mDatas.add(it)
                    }
                    //赋值数据
                    it.space_token = space_token
                    it.space_token_login_status = space_token_login_status
                    it.space_token_expire = space_token_expire
                    // Notification runs once per space, inside the loop.
                    adapter?.notifyDataSetChanged()
                }
            }
        })

        mUnBindSpace.vmObserver(this@DeviceDetailActivity, LoadingStyle.DialogStyle, onSuccess = { data ->
            if (data.deleteData) {
                showToast("删除成功")
                mDatas.remove(data.data)
            } else {
                showToast("解绑成功")
                data.data.uid = ""
            }
            UrlConstant.deviceSpaceChange.value = BindSpaceOrUnBindSpaceStatus(status = AppConstant.SPACE_UNBIND, deviceSpaceBean = data.data)
            adapter?.notifyDataSetChanged()
        })

        // The header text and the raid_space_name of the bean sent with the request are updated.
        // The next reload would therefore show the same name.
        mRaidViewModel.mRenameDeviceRaid.vmObserver(this@DeviceDetailActivity, LoadingStyle.DialogStyle, onSuccess = { data ->
            tv_name.text = data.name
            data.deviceBean.raid_space_name = data.name
        })
    }


    /**
     * This is reached from the adapter's rename action. The request URL is current_url followed by
     * the fixed rename_space path.
     */
    private fun renameDeviceSpace(data: DeviceSpaceBean) {
        DialogTipUtil.showTipInputDialog(
            this,
            "修改空间名称",
            "请输入空间名称",
            20,
            "取消",
            "确定",
            object : TipInterface {
                override fun sureClick(value: String) {
                    mDeviceSpaceViewModel.doRenameDeviceSpace(
                        url = "${data.current_url}/majordom/api/v1/device/rename_space",
                        name = value,
                        deviceSpace = data
                    )
                }

                override fun cancelClick() {
                }
            }
        )
    }

    /**
     * A bottom sheet offers rename, capacity, delete and unbind. Each action dismisses the sheet
     * after starting its work.
     */
    private fun showBottom(data: DeviceSpaceBean) {
        val mDialog: DialogPlus = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.space_bottom)).setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        // A nullable cast is used, so a view missing from space_bottom simply gets no listener.
        val cl_rename = mDialog.findViewById(R.id.cl_rename) as ConstraintLayout?
        cl_rename?.setOnClickListener {
            renameSpace(data)
            mDialog.dismiss()
        }
        val cl_capacity = mDialog.findViewById(R.id.cl_capacity) as ConstraintLayout?
        cl_capacity?.setOnClickListener {
            // The capacity action only shows a toast and closes the sheet.
            showToast("开发中...")
            mDialog.dismiss()
        }
        val cl_delete = mDialog.findViewById(R.id.cl_delete) as ConstraintLayout?
        cl_delete?.setOnClickListener {
            // Delete and unbind call doUnBindSpace with different second arguments. The
            // mUnBindSpace observer tells the two outcomes apart by data.deleteData.
            mDeviceSpaceViewModel.doUnBindSpace(data, true, false, true)
            mDialog.dismiss()
        }
        val cl_unbind = mDialog.findViewById(R.id.cl_unbind) as ConstraintLayout?
        cl_unbind?.setOnClickListener {
            mDeviceSpaceViewModel.doUnBindSpace(data, false, false, true)
            mDialog.dismiss()
        }
        mDialog.show()
    }

    /**
     * This sends the same request as renameDeviceSpace but passes true as the dialog's final
     * argument, as the raid rename dialog does.
     */
    private fun renameSpace(data: DeviceSpaceBean) {
        DialogTipUtil.showTipInputDialog(
            this,
            "修改空间名称",
            "请输入空间名称",
            20,
            "取消",
            "确定",
            object : TipInterface {
                override fun sureClick(value: String) {
                    mDeviceSpaceViewModel.doRenameDeviceSpace(
                        url = "${data.current_url}/majordom/api/v1/device/rename_space",
                        name = value,
                        deviceSpace = data
                    )
                }

                override fun cancelClick() {

                }
            },
            true
        )
    }

    /**
     * Clearing first stops a reload from appending onto stale rows. The request uses whatever
     * mCurrentPage holds after super.firstData().
     */
    override fun firstData() {
        super.firstData()
        mDatas.clear()
        mDeviceBean?.let { mDeviceSpaceViewModel.doSpaceManagerData(mCurrentPage, it) }
    }

    /**
     * Only request code 0 with RESULT_OK and a true boolean extra "DATA" triggers a full reload;
     * every other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getBooleanExtra("DATA", false)) {
                        firstData()
                    }
                }
            }
            else -> {}
        }
    }


}
