/*
 * Shows one device's storage summary and a paged list of its spaces, with actions to rename the
 * device and to rename, unbind or delete a space. initData binds the views, reads the DeviceBean
 * passed under "DATA", wires the listeners and the adapter, then registers the LiveData observers.
 * firstData and load-more ask DeviceSpaceViewModel for a page, and the mSpaceManager observer
 * copies device URLs and tokens onto each returned space before appending it to mDatas. mDatas is
 * the single list shared by the adapter and by the observers that rename, remove or clear spaces,
 * so each change is followed by notifyDataSetChanged. Device renames go through RaidViewModel, and
 * space changes are also published through UrlConstant.deviceSpaceChange.
 */
package com.zh.thinnas.ui.activity.nochandevice

import android.app.Activity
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
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.activity.AddSpaceActivity
import com.zh.thinnas.ui.activity.QRcodeShowActivity
import com.zh.thinnas.ui.adapter.DeviceDetailAdapter
import com.zh.thinnas.ui.viewmodel.DeviceSpaceViewModel
import com.zh.thinnas.ui.viewmodel.RaidViewModel
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

/**
 * 这是设备没有改变的详情，并且该设备下有多个空间
 */
class DeviceDetailNoChangeDeviceActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_device: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var tv_split_manager: TextView //管理空间
    /**
     * Starts hidden in practice only through the mSpaceManager observer: it is shown when a
     * response carries devinfo and hidden when it does not.
     */
    internal lateinit var ll_next_btn:LinearLayout  //管理空间
    /**
     * Used-space bar: max is the total and progress is total minus available, both truncated by
     * toInt.
     */
    internal lateinit var progress:ProgressBar
    private lateinit var iv_search:ImageView
    /**
     * Comes from the "DATA" extra; when it is null, initData returns before any listener, adapter
     * or observer is set up.
     */
    internal var mDeviceBean: DeviceBean? = null
    internal lateinit var tv_name:TextView
    internal lateinit var rl_device: RelativeLayout
    internal lateinit var tv_all_space:TextView
    internal lateinit var tv_can_use_space:TextView
    internal lateinit var tv_use_space_time:TextView

    companion object {
        /**
         * The extra key must stay "DATA", because initData reads the DeviceBean back with
         * getParcelableExtra("DATA").
         */
        fun startActivity(context: Context, deviceBean: DeviceBean) {
            val intent = Intent(context, DeviceDetailNoChangeDeviceActivity::class.java)
            intent.putExtra("DATA", deviceBean)
            context.startActivity(intent)
        }
    }

    internal var adapter: DeviceDetailAdapter? = null

    /**
     * Accumulates spaces across loaded pages and is cleared only in firstData; the adapter holds
     * this same instance, so changes made here show up after a notify call.
     */
    internal val mDatas = Collections.synchronizedList(mutableListOf<DeviceSpaceBean>())

    private val linearLayoutManager by lazy {
        WrapContentLinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
    }

    /**
     * Handles device-level renames; its result arrives through mRenameDeviceRaid.
     */
    internal val mRaidViewModel by lazy { ViewModelProvider(this).get(RaidViewModel::class.java) }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_detail_nochangedevice
    }

    /**
     * Supplies space paging, space rename and unbind/delete, each reported through its own
     * LiveData observed in viewModelObserver.
     */
    private val mDeviceSpaceViewModel by lazy {
        ViewModelProvider(this).get(
            DeviceSpaceViewModel::class.java
        )
    }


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
        mDeviceBean = intent?.getParcelableExtra("DATA")
        // An early return here leaves the list empty and unobserved, so the screen shows only the
        // header title and the toast.
        if (mDeviceBean == null) {
            showToast("出现错误")
            return
        }
        tv_split_manager.setOnClickListener {
            mDeviceBean?.let {
                AddSpaceActivity.startActivity(this, it)
            }
        }
        ll_next_btn.setOnClickListener{
            mDeviceBean?.let {
                AddSpaceActivity.startActivity(this, it)
            }
        }

        mDeviceBean?.let {
            // An empty or null raid_space_name falls back to the generic label "设备".
            tv_name.text = if (TextUtils.isEmpty(it.raid_space_name)) {
                "设备"
            } else {
                it.raid_space_name
            }
            // Example: floatTotal 931.5 and floatAvailable 200.2 give max 931 and progress 731,
            // because 731.3 is truncated.
            progress.max = it.floatTotal.toInt()
            progress.progress = (it.floatTotal- it.floatAvailable).toInt()
        }

        iv_search.setOnClickListener {
            StartActivityUtils.startSearchActivity(this)
        }

        // Hands the status view and refresh layout to the base class, whose fields the observers
        // use for empty/content states.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        // The adapter is built on mDatas itself, not a copy, so rows reflect in-place edits such
        // as a rename or a cleared uid.
        adapter = DeviceDetailAdapter(this, mDatas).apply {
            setOnItemClickListener(object : DeviceDetailAdapter.ItemClickListener {
                // The manage button opens the bottom sheet of space actions for that row.
                override fun onManagerClick(data: DeviceSpaceBean, position: Int) {
                    showBottom(data)
                }

                override fun onQrcodeClick(data: DeviceSpaceBean, position: Int) {
                    QRcodeShowActivity.startActivity(
                        this@DeviceDetailNoChangeDeviceActivity,
                        data
                    )
                }

                override fun onItemRenameClick(data: DeviceSpaceBean, position: Int) {
                    renameDeviceSpace(data)
                }
            })
        }
        // The refresh indicator is closed at once; firstData then clears the list and requests the
        // current page again.
        mRefreshLayout.setOnRefreshListener {
            finishRefresh()
            firstData()
        }
        mRefreshLayout.setOnLoadMoreListener {
            // mCurrentPage and mTotalPage are base-class counters that each response updates
            // through setPage. For example, with mTotalPage 3, pages are requested while the
            // current page is 1, 2 or 3, and after that load-more just stops.
            if (mCurrentPage <= mTotalPage) {
                mDeviceBean?.let {
                    mDeviceSpaceViewModel.doSpaceManagerData(
                        mCurrentPage,
                        it
                    )
                }
            } else {
                mRefreshLayout.finishLoadMore()
            }
        }
        mRecyclerView_device.adapter = adapter
        mRecyclerView_device.layoutManager = linearLayoutManager
        mRecyclerView_device.itemAnimator = DefaultItemAnimator()
        // Tapping the device name opens an input dialog; a confirmed value is sent with the
        // DeviceBean, and the header text changes only when mRenameDeviceRaid reports success.
        tv_name.setOnClickListener {
            DialogTipUtil.showTipInputDialog(
                this,
                "修改设备名称",
                "请输入设备名称",
                20,
                "取消",
                "确定",
                object :
                    TipInterface {
                    override fun sureClick(value: String) {
                        //修改名称
                        mDeviceBean?.let {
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
     * Every observer maps Loading to a loading indicator and Error to a toast plus dismissLoading.
     * Each body runs inside runCatching, so an exception thrown while handling a state is caught;
     * only the mSpaceManager observer reacts to it with a toast.
     */
    private fun viewModelObserver() {
        mDeviceSpaceViewModel.mRenameDeviceSpace.observe(this, {
            it.runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = it.data
                        // The success payload carries the renamed space object, so the new name is
                        // written into it in place and the shared list row updates without being
                        // replaced.
                        data.deviceSpace.name = data.name
                        adapter?.notifyDataSetChanged()
                        // Publishes the renamed space with status 2 so that other screens
                        // observing deviceSpaceChange can update.
                        UrlConstant.deviceSpaceChange.value = BindSpaceOrUnBindSpaceStatus(2, data.deviceSpace)
                        if (true) {
                            dismissLoading()
                        }
                    }
                    is VmState.Error -> {
                        if (true) {
                            showToast(it.error.errorMsg)
                        }
                        it.error.let {
                        }
                        dismissLoading()
                    }
                }
            }
        })

        mDeviceSpaceViewModel.mSpaceManager.observe(this, {
            it.runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                    }
                    is VmState.Success -> {
                        val data = it.data
                        // Page counters are updated before the list so that the next load-more
                        // uses the new values.
                        setPage(data.meta)
                        // All UI updates for a page happen only while mDeviceBean is present;
                        // otherwise only the loading indicator is dismissed.
                        mDeviceBean?.let {
                            // A response without devinfo hides the device card and the
                            // manage-space button.
                            if (data.devinfo!=null){
                                tv_name.text = if (TextUtils.isEmpty(data.devinfo.raid_space_name)) {
                                    "设备"
                                } else {
                                    data.devinfo.raid_space_name
                                }
                                // The bar and the labels below all come from the response's
                                // devinfo, not from mDeviceBean.
                                progress.max = data.devinfo.floatTotal.toInt()
                                progress.progress = (data.devinfo.floatTotal - data.devinfo.floatAvailable).toInt()
                                tv_all_space.text = data.devinfo.total
                                tv_can_use_space.text = data.devinfo.available
                                tv_use_space_time.text = data.devinfo.space_num.toString()
                                rl_device.visibility = View.VISIBLE
                                ll_next_btn.visibility = View.VISIBLE
                                // The response's device info has no session tokens of its own, so
                                // it takes them from the DeviceBean this screen was opened with.
                                data.devinfo.space_token = it.space_token
                                data.devinfo.space_token_login_status = it.space_token_login_status
                                data.devinfo.space_token_expire = it.space_token_expire
                            }else{
                                rl_device.visibility = View.GONE
                                ll_next_btn.visibility = View.GONE
                            }
                            // This is decided from this page's userspace together with the
                            // spaces already collected in mDatas.
                            if (data==null || (data.userspace.isEmpty() && mDatas.isEmpty())){
                                mLayoutStatusView?.showEmpty()
                            }else{
                                mLayoutStatusView?.showContent()
                            }
                            data.userspace?.let { userspace ->
                                for (userspaceX in userspace) {
                                    // Each space inherits URLs and the device id from the opened
                                    // device; renaming later builds its request URL from
                                    // current_url.
                                    userspaceX.current_url = mDeviceBean!!.current_url
                                    userspaceX.nas_url = mDeviceBean!!.nas_url
                                    userspaceX.nas_public_url = mDeviceBean!!.nas_public_url
                                    userspaceX.device_id = mDeviceBean!!.device_id
                                    //这里要检测是否重复
                                    if (!mDatas.contains(userspaceX)) {
                                        mDatas.add(userspaceX)
                                    }
                                    userspaceX.space_token = it.space_token
                                    userspaceX.space_token_login_status = it.space_token_login_status
                                    userspaceX.space_token_expire = it.space_token_expire
                                    // notifyDataSetChanged is called once per space in the page.
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                        }
                        if (true) {
                            dismissLoading()
                        }
                    }
                    is VmState.Error -> {
                        if (true) {
                            showToast(it.error.errorMsg)
                        }
                        it.error.let {
                        }
                        dismissLoading()
                    }
                }
            }.onFailure { e ->
                showToast(e.message ?: "出现错误")
                dismissLoading()
            }
        })
        // Handles both delete and unbind of a space, chosen from the result's deleteData flag.
        mDeviceSpaceViewModel.mUnBindSpace.observe(this, {
            it.runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = it.data
                        if (data.deleteData) {
                            showToast("删除成功")
                            // A delete removes the row by equality; an unbind keeps the row but
                            // clears its uid.
                            mDatas.remove(data.data)
                        } else {
                            showToast("解绑成功")
                            data.data.uid = ""
                        }
                        // Both outcomes are published with AppConstant.SPACE_UNBIND and the
                        // affected space.
                        UrlConstant.deviceSpaceChange.value = BindSpaceOrUnBindSpaceStatus(AppConstant.SPACE_UNBIND, data.data)
                        adapter?.notifyDataSetChanged()
                        if (true) {
                            dismissLoading()
                        }
                    }
                    is VmState.Error -> {
                        if (true) {
                            showToast(it.error.errorMsg)
                        }
                        it.error.let {
                        }
                        dismissLoading()
                    }
                }
            }
        })
        mRaidViewModel.mRenameDeviceRaid.observe(this, {
            it.runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val data = it.data
                        //修改成功
                        tv_name.text = data.name
                        // The renamed DeviceBean from the result is updated in place, so a later
                        // rename or reload starts from the new name.
                        data.deviceBean.raid_space_name = data.name
                        if (true) {
                            dismissLoading()
                        }
                    }
                    is VmState.Error -> {
                        if (true) {
                            showToast(it.error.errorMsg)
                        }
                        it.error.let {
                        }
                        dismissLoading()
                    }
                }
            }
        })
    }

    /**
     * Reached from the row's rename action; the request goes to the space's own current_url plus
     * the rename path.
     */
    private fun renameDeviceSpace(data: DeviceSpaceBean) {
        DialogTipUtil.showTipInputDialog(this, "修改空间名称", "请输入空间名称",20, "取消", "确定", object : TipInterface {
            override fun sureClick(value: String) {
                mDeviceSpaceViewModel.doRenameDeviceSpace(
                    data.current_url +"/majordom/api/v1/device/rename_space",
                    value,
                    data
                )
            }

            override fun cancelClick() {

            }
        })
    }

    /**
     * Builds the bottom sheet of space actions; each row dismisses the sheet after acting.
     */
    private fun showBottom(data: DeviceSpaceBean) {
        // Only the rename row sets this. The dismiss listener reads it, so back, outside taps and
        // the other rows close the sheet without opening the name input.
        var rename = false
        val dialogPlus: DialogPlus = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.space_bottom))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)  // or any custom width ie: 300
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            // DialogPlus shows one dialog at a time: the name input opens once this sheet is gone
            .setOnDismissListener { if (rename) renameSpace(data) }
            .create()
        /**
         * 改名
         */
        val tvTips: ConstraintLayout? = dialogPlus.findViewById(R.id.cl_rename) as ConstraintLayout?
        tvTips?.setOnClickListener {
			rename = true
			dialogPlus.dismiss()
        }

		/**
		 * 扩容
		 */
		val searchPic: ConstraintLayout? = dialogPlus.findViewById(R.id.cl_capacity) as ConstraintLayout?
		searchPic?.setOnClickListener {
			// The capacity row only shows a toast and closes the sheet.
			showToast("开发中...")
			dialogPlus.dismiss()
		}

		/**
		 *删除空间
		 */
		val disk_remove: ConstraintLayout? = dialogPlus.findViewById(R.id.cl_delete) as ConstraintLayout?
		disk_remove?.setOnClickListener {
			// Delete and unbind send the same space and differ only in the second argument; the
			// mUnBindSpace observer then removes or keeps the row.
			mDeviceSpaceViewModel.doUnBindSpaceNoChangeDevice(data, true, false,true)
			dialogPlus.dismiss()
		}

		/**
		 *解绑空间
		 */
		val ll_four: ConstraintLayout? = dialogPlus.findViewById(R.id.cl_unbind) as ConstraintLayout?
		ll_four?.setOnClickListener {
			mDeviceSpaceViewModel.doUnBindSpaceNoChangeDevice(data, false, false,true)
			dialogPlus.dismiss()
		}

        dialogPlus.show()
    }

	/**
	 * Opened by the sheet's dismiss listener once the rename row was chosen; the request is the
	 * same as in renameDeviceSpace, but the dialog call passes an extra true argument.
	 */
	private fun renameSpace(data: DeviceSpaceBean) {
		DialogTipUtil.showTipInputDialog(this,"修改空间名称","请输入空间名称",20,"取消","确定",object:TipInterface{
			override fun sureClick(value: String) {
				mDeviceSpaceViewModel.doRenameDeviceSpace(
					data.current_url +"/majordom/api/v1/device/rename_space",
					value,
					data
				)
			}

			override fun cancelClick() {

			}

		},true)
	}

    /**
     * Runs after super.firstData() and empties mDatas before the request, so a reload never mixes
     * old rows with new ones; nothing is requested when mDeviceBean is null.
     */
    override fun firstData() {
        super.firstData()
        mDatas.clear()
        mDeviceBean?.let {
            mDeviceSpaceViewModel.doSpaceManagerData(
                mCurrentPage,
                it
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reload happens only for request code 0 with RESULT_OK and a returned "DATA" boolean
        // set to true; any other result leaves the list unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            data?.run {
                if (getBooleanExtra("DATA", false)) {
                    firstData()
                }
            }
        }
    }

}
