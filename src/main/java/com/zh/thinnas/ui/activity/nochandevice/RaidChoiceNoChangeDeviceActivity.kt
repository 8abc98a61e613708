/*
 * Lets the user pick disks and a RAID mode, then asks the view model to build the array. The mode
 * index comes in through the "INDEX" intent extra set by the companion startActivity. The disk
 * list is fetched in firstData and delivered through the mDisks observer into mDatas, which the
 * adapter displays. The confirm button checks the disk count against the mode's rule, shows a
 * confirmation dialog, and sends doFormDiskNoChangeDevice. The mFormDisk observer hides the
 * progress bar and reports the result.
 */
package com.zh.thinnas.ui.activity.nochandevice

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus
import com.zh.thinnas.mvp.model.bean.DiskBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.DiskRaidSetupAdapter
import com.zh.thinnas.ui.viewmodel.RaidViewModel
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class RaidChoiceNoChangeDeviceActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_device: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var tv_selectAll: TextView
    private lateinit var tv_config: TextView
    lateinit var progress: ProgressBar

    /**
     * Holds the candidate disks shown by the adapter. It is filled by the mDisks observer, and
     * each change is followed by notifyDataSetChanged.
     */
    var mDatas = Collections.synchronizedList(ArrayList<DiskBean>())
    var adapter: DiskRaidSetupAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_disk_manager_nochangedevice
    }

    /**
     * Stays -1 only when initData finds no intent. A missing extra reads as 0, which selects
     * raid0.
     */
    private var mIndex =-1
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_device = findViewById(R.id.mRecyclerView_device)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        tv_selectAll = findViewById(R.id.tv_selectAll)
        tv_config = findViewById(R.id.tv_config)
        progress = findViewById(R.id.progress)
        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text="选择磁盘"
        val intent=intent
        if(intent!=null) {
            mIndex = intent.getIntExtra("INDEX",0)
        }
        // Hands the status view and refresh layout to the BaseActivity fields. The mDisks observer
        // later calls showEmpty and showContent on mLayoutStatusView.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        adapter = DiskRaidSetupAdapter(this, mDatas).apply {
            setOnItemClickListener(object : DiskRaidSetupAdapter.ItemClickListener {
                // Flips the tapped icon's selected state, copies it into data.select, and swaps
                // the icon to match. Only this row's view is updated; the adapter is not notified.
                override fun onSelectClick(data: DiskBean, position: Int, view: ImageView) {
                    view.isSelected = !view.isSelected
                    data.select = view.isSelected
                    if (view.isSelected) {
                        view.setImageResource(R.mipmap.icon_selected4)
                    } else {
                        view.setImageResource(R.mipmap.icon_unselected4)
                    }
                }
            })
        }
        mRecyclerView_device.setLayoutManager(linearLayoutManager)
        mRecyclerView_device.setAdapter(adapter)
        // Only marks every disk as selected; tapping it again does not clear the selection. Does
        // nothing when the list is empty.
        tv_selectAll.setOnClickListener {
            if(mDatas.size>0) {
                for (item in mDatas) {
                    item.select = true
                }
                adapter?.notifyDataSetChanged()
            }
        }

        tv_config.setOnClickListener {
            if(mIndex==-1){
                showToast("请选择模式")
            } else {
                // The adapter returns the selected disks as one comma-separated string. Splitting
                // it on commas gives the count, for example "a,b,c" gives 3.
                val s = adapter?.getSelect()
                LoggerUtils.d("当前选择的磁盘 " + s)
                if (TextUtils.isEmpty(s)) {
                    showToast("请选择磁盘")
                } else {
                    var count = 0
                    if (s != null) {
                        val split = s.split(",")
                        count = split.size
                    }
                    var mode = ""
                    // Each mode has its own count rule: 0 is raid0, 1 is raid1 (at least two, and
                    // even), 5 is raid5 (at least three), and 6 is jbod (at least two). With index
                    // 1 and three disks, 3 % 2 != 0, so the user is warned and nothing is sent.
                    // Any other index leaves mode empty and skips the count checks.
                    if (mIndex == 0) {
                        mode = "raid0"
                        if (count == 0) {
                            showToast("请选择一块磁盘")
                            return@setOnClickListener
                        }
                    } else if (mIndex == 1) {
                        mode = "raid1"
                        if (count < 2) {
                            showToast("请至少选择两块磁盘")
                            return@setOnClickListener
                        } else if (count % 2 != 0) {
                            showToast("请选择偶数块磁盘")
                            return@setOnClickListener
                        }
                    } else if (mIndex == 5) {
                        mode = "raid5"
                        if (count < 3) {
                            showToast("请至少选择三块磁盘")
                            return@setOnClickListener
                        }
                    } else if (mIndex == 6) {
                        mode = "jbod"
                        if (count < 2) {
                            showToast("请至少选择两块磁盘")
                            return@setOnClickListener
                        }
                    }
                    // The jbod message leaves out the note that capacity follows the smallest
                    // disk; both versions warn that the disks will be formatted.
                    DialogTipUtil.showTipMessageDialog(
                        this@RaidChoiceNoChangeDeviceActivity,
                        "格式化硬盘",
                        if(mode == "jbod") "组建RAID会格式化硬盘\n请确定组建RAID吗？" else "组建RAID会格式化硬盘,容量以最小磁盘为准\n请确定组建RAID吗？",
                        "取消",
                        "确定",
                        object : TipInterface {
                            override fun sureClick(value: String) {
                                // Any empty selection already returned above, so s holds at least
                                // one disk name here.
                                mRaidViewModel.doFormDiskNoChangeDevice(s!!,mode)
                                // The progress bar is shown once the request is sent. The Success
                                // and Error branches of the mFormDisk observer hide it again.
                                progress.visibility = View.VISIBLE
                            }

                            override fun cancelClick() {

                            }

                        })
                }
            }
        }

        viewModelObserver()
    }
    /**
     * Scoped to this activity through ViewModelProvider(this). It is created on first access in
     * initData, so both observers and both requests share one instance.
     */
    internal val  mRaidViewModel by lazy {ViewModelProvider(this).get(RaidViewModel::class.java)}

    /**
     * Lazy, so it is built when initData first uses it at setLayoutManager, not during
     * construction.
     */
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    private fun viewModelObserver() {
        mRaidViewModel.mFormDisk.observe(this, { response ->
            // failures inside the handlers are swallowed
            runCatching {
                if (response is VmState.Loading) {
                    // The dialog-style loading covers the format request, and dismissLoading in
                    // both result branches closes it.
                    showLoading(loadingStyle = LoadingStyle.DialogStyle)
                } else if (response is VmState.Success) {
                    progress.visibility = View.GONE
                    showToast("raid组建完成")
                    // Posting a bind status to the shared deviceSpaceChange value tells its
                    // observers that the device's space has changed.
                    UrlConstant.deviceSpaceChange.value = BindSpaceOrUnBindSpaceStatus(AppConstant.SPACE_BIND)
                    dismissLoading()
                } else if (response is VmState.Error) {
                    progress.visibility = View.GONE
                    showToast(response.error.errorMsg)
                    dismissLoading()
                }
            }
        })
        mRaidViewModel.mDisks.observe(this, { response ->
            runCatching {
                if (response is VmState.Loading) {
                    showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                } else if (response is VmState.Success) {
                    val candidates = response.data.candidates
                    if(candidates!=null){
                        // Candidates are added to whatever mDatas already holds. A null list adds
                        // nothing and leads to the empty view when mDatas is still empty.
                        mDatas.addAll(candidates)
                    }
                    if (mDatas.size==0) {
                        mLayoutStatusView?.showEmpty()
                    } else {
                        mLayoutStatusView?.showContent()
                    }
                    adapter?.notifyDataSetChanged()
                    dismissLoading()
                } else if (response is VmState.Error) {
                    // On error the status view is left as it is, and only the toast and
                    // dismissLoading run.
                    showToast(response.error.errorMsg)
                    dismissLoading()
                }
            }
        })
    }

    override fun firstData() {

        super.firstData()
        // Requests the candidate disks. The result comes back through the mDisks observer
        // registered in initData.
        mRaidViewModel.doDisksNoChangeDevice()
    }

    companion object {
        /**
         * Passes the mode index as the "INDEX" extra that initData reads into mIndex.
         */
        fun startActivity(context: AppCompatActivity,index: Int) {
            context.startActivity(Intent(context,RaidChoiceNoChangeDeviceActivity::class.java).putExtra(
                "INDEX",index))
        }
    }
}
