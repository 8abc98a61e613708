/*
 * Lets the user pick a RAID level and a set of candidate disks for the device passed in the
 * intent, then asks that device to build the array. initData binds the views, reads the
 * DeviceBean, wires up the level popup, the disk list and the next button, and requests the
 * candidate disks. viewModelObserver then fills the list from mDisks and reacts to mFormDisk. The
 * chosen level is held in mIndex, which only selectModel writes, and it gates both ticking disks
 * and submitting. After a successful build the screen posts a space-bind status, sets RESULT_OK
 * and finishes.
 */
package com.zh.thinnas.ui.activity.nochandevice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.example.zhouwei.library.CustomPopWindow
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.mvp.model.bean.DiskBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.vmObserver
import com.zh.thinnas.ui.adapter.StorageAdapter
import com.zh.thinnas.ui.viewmodel.RaidViewModel
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class StorageModeNoChangeDeviceActivity : BaseActivity() {
    companion object {
        /**
         * Opens the screen for a result with request code 1. The DeviceBean travels under the
         * "DATA" extra, which initData reads back, and after a successful build the result intent
         * carries "DATA" = true.
         */
        fun startActivity(context: AppCompatActivity, deviceBean: DeviceBean) {
            val intent = Intent(context, StorageModeNoChangeDeviceActivity::class.java)
            intent.putExtra("DATA",deviceBean)
            context.startActivityForResult(intent,1)
        }
    }
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_storage: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var ll_gradle: LinearLayout
    private lateinit var iv_choice:ImageView
    private lateinit var ll_next: LinearLayout
    private lateinit var et_password_number:EditText
    private lateinit var tv_capacity:TextView
    private lateinit var tv_gradle:TextView
    private lateinit var iv_level:ImageView
    private lateinit var tv_level_des:TextView
    private lateinit var tv_des:TextView
    private lateinit var ll_sercity:LinearLayout
    /**
     * Current level: -1 means none chosen, 0, 1 and 5 stand for raid0, raid1 and raid5, and 6
     * stands for jbod.
     */
    private var mIndex = -1
    var mAdapter: StorageAdapter?=null
    /**
     * Handed to StorageAdapter and filled by the mDisks observer, which calls notifyDataSetChanged
     * after adding. The select flag on each DiskBean is toggled in the click listener and summed
     * into the capacity text.
     */
    var mDatas: MutableList<DiskBean> = Collections.synchronizedList(mutableListOf())
    var mDeviceBean:DeviceBean?=null

    /**
     * 创建RaidViewModel
     */
    private val mRaidViewModel: RaidViewModel by lazy {
        ViewModelProvider(this).get(RaidViewModel::class.java)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_storage_model_nochangedevice
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_storage = findViewById(R.id.mRecyclerView_storage)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        ll_gradle = findViewById(R.id.ll_gradle)
        iv_choice = findViewById(R.id.iv_choice)
        ll_next = findViewById(R.id.ll_next)
        et_password_number = findViewById(R.id.et_password_number)
        tv_capacity = findViewById(R.id.tv_capacity)
        tv_gradle = findViewById(R.id.tv_gradle)
        iv_level = findViewById(R.id.iv_level)
        tv_level_des = findViewById(R.id.tv_level_des)
        tv_des = findViewById(R.id.tv_des)
        ll_sercity = findViewById(R.id.ll_sercity)
        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text = "存储空间管理"
        mDeviceBean = intent?.getParcelableExtra("DATA")
        // Without a DeviceBean nothing else is wired up: the toast is shown and initData returns
        // before any listener, adapter or request is set up.
        mDeviceBean?:let {
            showToast("出现错误")
            return
        }
        mLayoutStatusView = multipleStatusView
        ll_gradle.setOnClickListener {
            iv_choice.setImageResource(R.mipmap.icon_storage_down)
            showSelectRaid(this,it)
        }
        // Called with -1 at start, which falls to the else branch and hides the security panel
        // until a level is chosen.
        selectModel(mIndex)
        mAdapter = StorageAdapter(this,mDatas).apply {
            setOnItemClickListener(object :StorageAdapter.ItemClickListener{
                override fun onSelectClick(data: DiskBean, position: Int, view: ImageView) {
                    // Ticking a disk is refused until a level is set, so mIndex is not -1 when a
                    // disk is selected through this listener.
                    if(mIndex == -1){
                        showToast("请先选择安全等级")
                        return
                    }
                    // The image's selected state flips first and is then copied into data.select,
                    // which the capacity sum below reads.
                    view.isSelected = !view.isSelected
                    data.select = view.isSelected
                    if (view.isSelected) {
                        view.setImageResource(R.mipmap.icon_wire_selected)
                    } else {
                        view.setImageResource(R.mipmap.icon_model_unselected)
                    }
                    // Recomputes the total from every selected disk on each click rather than
                    // adding or subtracting a single size. For example, selected sizes 1000 and
                    // 2000 give f = 3000.0, which FileSizeUtil formats, while f = 0.0 restores the
                    // bare label.
                    var f = 0.0f
                    mDatas.filter {
                        it.select
                    }.forEach {
                        f += it.size.toFloat()
                    }
                    if (f == 0.0f) {
                        tv_capacity.text = "存储容量"
                    } else {
                        tv_capacity.text = "存储容量：${FileSizeUtil.calculationSizeFormMb(f)}"
                    }
                }

                override fun onMoreClick(data: DiskBean, position: Int, view: View) {
                    showMore(this@StorageModeNoChangeDeviceActivity,data,view)
                }
            })
        }
        val linearLayoutManager = WrapContentLinearLayoutManager(this)
        mRecyclerView_storage.run {
            adapter = mAdapter
            layoutManager = linearLayoutManager
        }
        ll_next.setOnClickListener {
            // Checks run in order: space name, then level, then disk selection. The first failure
            // shows a toast and stops the click.
            if(TextUtils.isEmpty(et_password_number.text)){
                showToast("请输入空间名称")
                return@setOnClickListener
            }
            if(mIndex == -1){
                showToast("请选择模式")
                return@setOnClickListener
            }
            // getSelect yields the chosen disks as one comma-separated string, which is split
            // below to count them; for example "a,b,c" gives three entries.
            val select = mAdapter?.getSelect()
            LoggerUtils.d("当前选择的磁盘 $select")
            if(TextUtils.isEmpty(select)){
                showToast("请选择磁盘")
                return@setOnClickListener
            }
            select?.let {
                val split = it.split(",")
                var model = ""
                // Minimum disks per level: raid1 needs at least two and an even count (4 passes, 3
                // fails the parity test, 1 fails the minimum), raid5 needs at least three and jbod
                // at least two.
                if(mIndex == 0){
                    model = "raid0"
                    if(split?.size == 0){
                        showToast("请选择一块磁盘")
                        return@setOnClickListener
                    }
                }else if(mIndex == 1){
                    model = "raid1"
                    if((split?.size)!!<2){
                        showToast("请至少选择两块磁盘")
                        return@setOnClickListener
                    }else if(split?.size!!%2 !=0){
                        showToast("请选择偶数块磁盘")
                        return@setOnClickListener
                    }
                }else if(mIndex == 5){
                    model = "raid5"
                    if((split?.size)!!<3){
                        showToast("请至少选择三块磁盘")
                        return@setOnClickListener
                    }
                }else if(mIndex == 6){
                    model = "jbod"
                    if((split?.size)!!<2){
                        showToast("请至少选择两块磁盘")
                        return@setOnClickListener
                    }
                }
                // The build request is sent only after the user confirms the dialog. It goes to
                // current_url plus the raid path and carries the disk string, the level name and
                // the entered space name. For jbod the warning leaves out the smallest-disk note.
                mDeviceBean?.let {
                    DialogTipUtil.showTipMessageDialog(this,"格式化硬盘",if(model !="jbod") "组建RAID会格式化硬盘,容量以最小磁盘为准\n请确定组建RAID吗？" else "组建RAID会格式化硬盘\n请确定组建RAID吗？","取消","确定",object:
                        TipInterface{
                        override fun sureClick(value: String) {
                            mRaidViewModel.doFormDiskNoChangeDevice(select!!,model,et_password_number.text.toString(),it.current_url + "/majordom/api/v1/raid",it)
                        }
                        override fun cancelClick() {

                        }
                    })
                }
            }
        }
        // The empty state stays on screen until the candidate request returns and the mDisks
        // observer switches to content.
        mLayoutStatusView?.showEmpty()
        mDeviceBean?.let {
            // Fetches candidate disks from the device's current_url; the answer comes back through
            // mRaidViewModel.mDisks.
            mRaidViewModel.doDisks(it.current_url + "/majordom/api/v1/raid/candidates",it)
        }
        viewModelObserver()
    }
    /**
     * 监听ViewModel中方法回调
     */
    private fun viewModelObserver(){
        // On a successful build: show a toast, publish a SPACE_BIND status through
        // UrlConstant.deviceSpaceChange, set RESULT_OK with "DATA" = true for the caller of
        // startActivity, then finish. Both observers show a dialog-style loader while they wait.
        mRaidViewModel.mFormDisk.vmObserver(this, loadingStyle = LoadingStyle.DialogStyle, onSuccess = {

            showToast("raid组建完成")
            UrlConstant.deviceSpaceChange.value = BindSpaceOrUnBindSpaceStatus(AppConstant.SPACE_BIND)
            mDeviceBean?.let {
                val intent = Intent(this,DeviceManagerNoChangeDeviceActivity::class.java)
                intent.putExtra("DATA",true)
                setResult(Activity.RESULT_OK,intent)
            }
            finish()
        })
        // Appends the returned candidates to mDatas without clearing it first, then chooses the
        // empty or content view from the resulting size.
        mRaidViewModel.mDisks.vmObserver(this, loadingStyle = LoadingStyle.DialogStyle, onSuccess = {
            it.candidates?.let {
                mDatas.addAll(it)
            }
            if(mDatas.size ==0){
                mLayoutStatusView?.showEmpty()
            }else{
                mLayoutStatusView?.showContent()
            }
            mAdapter?.notifyDataSetChanged()
        })
    }
    /**
     * Builds a new full-width popup each time it opens. lastRaid restores which row is
     * highlighted. Tapping a row records the choice, updates the panel through selectModel, flips
     * the arrow icon back and closes the popup.
     */
    private fun showSelectRaid(context: Context, view:View) {
        val customPopWindow = CustomPopWindow.PopupWindowBuilder(context)
            .setView(R.layout.popwindow_select_raid)
            .size(-1, -2)
            .enableBackgroundDark(false)
            .enableOutsideTouchableDissmiss(true)
            .setBgDarkAlpha(0.5f)
            .setTouchable(true)
            .create()
        val cl_raid0: ConstraintLayout = customPopWindow.popupWindow.contentView.findViewById(R.id.cl_raid0)
        val cl_raid1: ConstraintLayout = customPopWindow.popupWindow.contentView.findViewById(R.id.cl_raid1)
        val cl_raid5: ConstraintLayout = customPopWindow.popupWindow.contentView.findViewById(R.id.cl_raid5)
        val cl_jbod: ConstraintLayout = customPopWindow.popupWindow.contentView.findViewById(R.id.cl_jbod)
        // A lastRaid of -1 matches no branch, so no row is highlighted the first time the popup
        // opens.
        if (lastRaid == 0) {
            cl_raid0.isSelected = true
            cl_raid1.isSelected = false
            cl_raid5.isSelected = false
            cl_jbod.isSelected = false
        } else if (lastRaid == 1) {
            cl_raid0.isSelected = false
            cl_raid1.isSelected = true
            cl_raid5.isSelected = false
            cl_jbod.isSelected = false
        } else if(lastRaid == 5){
            cl_raid0.isSelected = false
            cl_raid1.isSelected = false
            cl_raid5.isSelected = true
            cl_jbod.isSelected = false
        }else if(lastRaid == 6){
            cl_raid0.isSelected = false
            cl_raid1.isSelected = false
            cl_raid5.isSelected = false
            cl_jbod.isSelected = true
        }
        cl_raid0.setOnClickListener {
            lastRaid = 0
            cl_raid0.isSelected = true
            cl_raid1.isSelected = false
            cl_raid5.isSelected = false
            cl_jbod.isSelected = false
            selectModel(0)
            iv_choice.setImageResource(R.mipmap.icon_storage_up)
            customPopWindow.dissmiss()
        }
        cl_raid1.setOnClickListener {
            lastRaid = 1
            cl_raid0.isSelected = false
            cl_raid1.isSelected = true
            cl_raid5.isSelected = false
            cl_jbod.isSelected = false
            selectModel(1)
            iv_choice.setImageResource(R.mipmap.icon_storage_up)
            customPopWindow.dissmiss()
        }
        cl_raid5.setOnClickListener {
            lastRaid = 5
            cl_raid0.isSelected = false
            cl_raid1.isSelected = false
            cl_raid5.isSelected = true
            cl_jbod.isSelected = false
            selectModel(5)
            iv_choice.setImageResource(R.mipmap.icon_storage_up)
            customPopWindow.dissmiss()
        }
        cl_jbod.setOnClickListener {
            // The jbod row uses 6, the same value that selectModel and the submit checks use for
            // jbod.
            lastRaid = 6
            cl_raid0.isSelected = false
            cl_raid1.isSelected = false
            cl_raid5.isSelected = false
            cl_jbod.isSelected = true
            selectModel(6)
            iv_choice.setImageResource(R.mipmap.icon_storage_up)
            customPopWindow.dissmiss()
        }
        customPopWindow.showAsDropDown(view,0,0,Gravity.BOTTOM)
    }

    /**
     * Last level picked in the popup, kept apart from mIndex and used only to restore the row
     * highlight.
     */
    private var lastRaid: Int = -1
    /**
     * Shows the disk's description in a wrap-sized popup below the tapped view.
     */
    private fun showMore(context: Context, data: DiskBean, view: View) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val customPopWindow = CustomPopWindow.PopupWindowBuilder(context)
            .setView(R.layout.popwindow_storage_more)
            .size(-2, -2)
            .enableBackgroundDark(false)
            .enableOutsideTouchableDissmiss(true)
            .setBgDarkAlpha(0.5f)
            .setTouchable(true)
            .create()
        val tv_type: TextView = customPopWindow.popupWindow.contentView.findViewById(R.id.tv_type)
        tv_type.text = data.description
        LoggerUtils.d("Y: ${location[1]} screen: ${ScreenUtil.sScreenHeight/2}")
        // Shifts the popup left by 2/5 of the screen width and up by 30dp; for example, a screen
        // 1080 pixels wide gives x = -(540 - 108) = -432. The screen location read above is only
        // logged.
        customPopWindow.showAsDropDown(view,-(ScreenUtil.sScreenWidth/2 - ScreenUtil.sScreenWidth/10),-ScreenUtil.dp2px(30f))
    }

    /**
     * Fills the security panel for levels 0, 1, 5 and 6 and stores the level in mIndex. Any other
     * value hides the panel and leaves mIndex as it was.
     */
    private fun selectModel(index: Int) {
        if (index == 0) {
            tv_gradle.text = "RAID 0"
            iv_level.setImageResource(R.mipmap.icon_secrity_grade1)
            tv_level_des.text = "可靠性能：低"
            tv_des.text = "单硬盘故障，则数据全部丢失"
            ll_sercity.visibility = View.VISIBLE
            mIndex = 0
        } else if (index == 1) {
            tv_gradle.text = "RAID 1"
            iv_level.setImageResource(R.mipmap.icon_secrity_grade3)
            tv_level_des.text = "可靠性能：中"
            tv_des.text = "单硬盘故障，数据不丢失2个硬盘故障，则数据全部丢失"
            ll_sercity.visibility = View.VISIBLE
            mIndex = 1
        } else if(index == 5){
            tv_gradle.text = "RAID 5"
            iv_level.setImageResource(R.mipmap.icon_secrity_grade3)
            tv_level_des.text = "可靠性能：中"
            tv_des.text = "单硬盘故障，数据不丢失2个硬盘故障，则数据全部丢失"
            ll_sercity.visibility = View.VISIBLE
            mIndex = 5
        }else if(index == 6){
            tv_gradle.text = "JBOD"
            iv_level.setImageResource(R.mipmap.icon_secrity_grade1)
            tv_level_des.text = "可靠性能：低"
            tv_des.text = "单硬盘故障，则数据全部丢失"
            ll_sercity.visibility = View.VISIBLE
            mIndex = 6
        }else{
            ll_sercity.visibility = View.GONE
        }
    }

}
