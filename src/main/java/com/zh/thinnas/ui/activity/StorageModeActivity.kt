/*
 * Lets the user build a disk array on the device passed in the launching intent. It asks the
 * presenter for candidate disks, lists them, and on confirmation asks the presenter to form the
 * array. The mode comes from a drop-down popup that writes lastRaid and, through selectModel,
 * mIndex; disk checkboxes in the adapter update a capacity total. The next button checks the name,
 * the mode and the disk count for that mode, then shows a confirmation dialog that sends the
 * request. The presenter answers through setDisks and setFormDisk, and setFormDisk returns
 * RESULT_OK to the caller that used startActivity.
 */
package com.zh.thinnas.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.example.zhouwei.library.CustomPopWindow
import com.orhanobut.logger.Logger
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.mvp.model.bean.DiskBean
import com.zh.thinnas.mvp.model.bean.DiskEntity
import com.zh.thinnas.ui.adapter.StorageAdapter
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.TipInterface

import kotlinx.android.synthetic.main.activity_storage_model.*

class StorageModeActivity : BaseActivity() {

    // Device read from the intent extra "DATA". Its current_url is the base of both requests, and
    // when it is absent initData stops after wiring only the back button.
    private var mDeviceBean: DeviceBean? = null

    private var mAdapter: StorageAdapter? = null

    // Shared by reference with the adapter, so setDisks appending here changes the list the
    // adapter was built with; the checkbox callback flips each item's select flag.
    private var mDatas = mutableListOf<DiskBean>()

    // Chosen mode code: 0, 1, 5 or 6 once selectModel matches one, otherwise -1, which blocks disk
    // selection and the next button.
    private var mIndex = -1

    // Mode code highlighted when the popup opens. The init block runs after this initializer, so
    // the value starts at -1 and no row is highlighted on the first open.
    private var lastRaid = 0

    init {
        mPresenter.attachView(this)

        lastRaid = -1
    }

    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_storage_model
    }

    override fun initData() {

        iv_back.setOnClickListener {
            finish()
        }

        tv_header_title.text = "存储空间管理"

        mDeviceBean = intent?.getParcelableExtra<DeviceBean>("DATA")

        if (mDeviceBean == null) {
            showToast("出现错误")
            return
        }

        // Must be assigned before the showEmpty call near the end, which goes through this
        // nullable reference.
        mLayoutStatusView = multipleStatusView

        ll_gradle.setOnClickListener {
            iv_choice.setImageResource(R.mipmap.icon_storage_down)
            showSelectRaid(this, it)
        }

        // With mIndex still -1 this takes the else branch and hides the level panel until a mode
        // is chosen.
        selectModel(mIndex)

        mAdapter = StorageAdapter(this, mDatas)

        mAdapter?.setOnItemClickListener(object : StorageAdapter.ItemClickListener {
            override fun onSelectClick(data: DiskBean, position: Int, view: ImageView) {

                if (mIndex == -1) {
                    showToast("请先选择安全等级")
                    return
                }
                view.isSelected = !view.isSelected

                data.select = view.isSelected

                if (view.isSelected) view.setImageResource(R.mipmap.icon_wire_selected)
                else view.setImageResource(R.mipmap.icon_model_unselected)

                //计算选择之后的内存
                val collect = mDatas.filter { return@filter it.select }

                // Recomputes the total over every selected item on each toggle rather than keeping
                // a running sum. For example, selected sizes 500 and 1000 give 1500 passed to the
                // formatter, and a total of zero falls back to the bare label.
                var size = 0f

                collect.forEach {
                    size+=it.size.toFloat()
                }

                if(size==0f){
                    tv_capacity.text = "存储容量"
                }else{
                    tv_capacity.text = "存储容量："+FileSizeUtil.calculationSizeFormMb(size)
                }




            }

            override fun onMoreClick(data: DiskBean, position: Int, view: View) {
                showMore(this@StorageModeActivity, data, view)
            }

        })

        val manager = LinearLayoutManager(this)
        mRecyclerView_storage.adapter = mAdapter
        mRecyclerView_storage.layoutManager = manager
        //更新列表具备动画效果
        mRecyclerView_storage.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_storage.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        ll_next.setOnClickListener {


            if (TextUtils.isEmpty(et_password_number.text)) {
                showToast("请输入空间名称")
                return@setOnClickListener
            }
            if (mIndex == -1) {
                showToast("请选择模式")
                return@setOnClickListener
            }

            // Comma-separated selection string from the adapter. A null or empty value stops here,
            // so the split below yields at least one element, e.g. "a,b,c" gives 3.
            val select = mAdapter?.select

            Logger.d("当前选择的磁盘 $select")

            if (TextUtils.isEmpty(select)) {
                showToast("请选择磁盘")
                return@setOnClickListener
            }

            var disk_size = 0;

            if (select != null) {
                val split = select.split(",")
                disk_size = split.size
            }

            var raidModel = ""

            // Rules per mode: 0 needs exactly two disks, 1 needs an even count of at least two, 5
            // needs three or more, and 6 needs one or more. For example, three disks pass for 5
            // and 6 but fail 0 (not two) and 1 (odd).
            if (mIndex == 0) {
                raidModel = "raid0"
                if (disk_size != 2) {
                    showToast("请选择两块磁盘")
                    return@setOnClickListener
                }
            } else if (mIndex == 1) {
                raidModel = "raid1"
                if (disk_size < 2) {
                    showToast("请至少选择两块磁盘")
                    return@setOnClickListener
                }
                if (disk_size % 2 != 0) {
                    showToast("请选择偶数块磁盘")
                    return@setOnClickListener
                }
            } else if (mIndex == 5) {
                raidModel = "raid5"
                if (disk_size < 3) {
                    showToast("请至少选择三块磁盘")
                    return@setOnClickListener
                }
            } else if (mIndex == 6) {
                raidModel = "jbod"
                if (disk_size == 0) {
                    showToast("请至少选择一块磁盘")
                    return@setOnClickListener
                }
            }

            if(mDeviceBean!=null) {
                DialogTipUtil.showTipMessageDialog(
                    this@StorageModeActivity as AppCompatActivity,
                    "格式化硬盘",
                    "组建RAID会格式化硬盘\n请确定组建RAID吗？",
                    "取消",
                    "确定",
                    object : TipInterface {
                        override fun sureClick(value: String) {
                            // Clearing the reference turns every later status-view call made
                            // through mLayoutStatusView, including those in setDisks, into a
                            // no-op.
                            mLayoutStatusView = null
                            // The presenter reports completion through setFormDisk.
                            mPresenter.doFormDisk(
                                select!!,
                                raidModel,
                                et_password_number.text.toString(),
                                "${mDeviceBean?.current_url}/api/v1/raid",
                                mDeviceBean!!
                            )
                        }

                        override fun cancelClick() {
                        }

                    })
            }
        }

        // Stays empty until setDisks reports candidates.
        mLayoutStatusView?.showEmpty()

        mDeviceBean?.apply {
            // Candidate disks come back through setDisks.
            mPresenter.doDisks("${this.current_url}/api/v1/raid/candidates", this)
        }

    }

    /**
     * 展示安全等级列表
     */
    private fun showSelectRaid(context: Context, view: View) {

        val popWindow =
            CustomPopWindow.PopupWindowBuilder(context).setView(R.layout.popwindow_select_raid)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) //设置width、height.
                .enableBackgroundDark(false) //设置屏幕透明度
                .enableOutsideTouchableDissmiss(true)
                //设置pop透明度，0.0为完全透明，1.0为完全不透明
                .setBgDarkAlpha(0.5f).setTouchable(true).create()
        val itemPop = popWindow.popupWindow


        val raid0 = itemPop.contentView.findViewById<ConstraintLayout>(R.id.cl_raid0)
        val raid1 = itemPop.contentView.findViewById<ConstraintLayout>(R.id.cl_raid1)
        val raid5 = itemPop.contentView.findViewById<ConstraintLayout>(R.id.cl_raid5)
        val jbod = itemPop.contentView.findViewById<ConstraintLayout>(R.id.cl_jbod)

        // Restores the highlight of the last chosen row; any other value, such as the initial -1,
        // leaves all four rows unselected.
        if(lastRaid==0){
            raid0.isSelected = true
            raid1.isSelected = false
            raid5.isSelected = false
            jbod.isSelected = false
        }else if(lastRaid==1){
            raid0.isSelected = false
            raid1.isSelected = true
            raid5.isSelected = false
            jbod.isSelected = false
        }else if(lastRaid==5){
            raid0.isSelected = false
            raid1.isSelected = false
            raid5.isSelected = true
            jbod.isSelected = false
        }else if(lastRaid==6){
            raid0.isSelected = false
            raid1.isSelected = false
            raid5.isSelected = false
            jbod.isSelected = true
        }

        // Each row stores its code in lastRaid so the next popup reopens with it highlighted,
        // applies it through selectModel, sets the up arrow and closes the popup.
        raid0.setOnClickListener {
            lastRaid = 0
            raid0.isSelected = true
            raid1.isSelected = false
            raid5.isSelected = false
            jbod.isSelected = false
            selectModel(lastRaid)
            iv_choice.setImageResource(R.mipmap.icon_storage_up)
            popWindow.dissmiss()
        }
        raid1.setOnClickListener {
            lastRaid = 1
            raid0.isSelected = false
            raid1.isSelected = true
            raid5.isSelected = false
            jbod.isSelected = false
            selectModel(lastRaid)
            iv_choice.setImageResource(R.mipmap.icon_storage_up)
            popWindow.dissmiss()
        }
        raid5.setOnClickListener {
            lastRaid = 5
            raid0.isSelected = false
            raid1.isSelected = false
            raid5.isSelected = true
            jbod.isSelected = false
            selectModel(lastRaid)
            iv_choice.setImageResource(R.mipmap.icon_storage_up)
            popWindow.dissmiss()
        }
        jbod.setOnClickListener {
            lastRaid = 6
            raid0.isSelected = false
            raid1.isSelected = false
            raid5.isSelected = false
            jbod.isSelected = true
            selectModel(lastRaid)
            iv_choice.setImageResource(R.mipmap.icon_storage_up)
            popWindow.dissmiss()
        }
        popWindow.showAsDropDown(view, 0, 0, Gravity.BOTTOM)
    }

    private fun showMore(context: Context, data: DiskBean, view: View) {
        // 1. 获取被点击View的坐标
        val location = IntArray(2)
        // The location is only logged below; placement uses fixed offsets.
        view.getLocationOnScreen(location)

        val popWindow =
            CustomPopWindow.PopupWindowBuilder(context).setView(R.layout.popwindow_storage_more)
                .size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) //设置width、height.
                .enableBackgroundDark(false) //设置屏幕透明度
                .enableOutsideTouchableDissmiss(true)
                //设置pop透明度，0.0为完全透明，1.0为完全不透明
                .setBgDarkAlpha(0.5f).setTouchable(true).create()

        val itemPop = popWindow.popupWindow

        val tv_type = itemPop.contentView.findViewById<TextView>(R.id.tv_type)

        tv_type.text = data.description
        // The x offset is -(W/2 - W/10) of the screen width, so 1080 px gives -(540 - 108) = -432
        // and shifts the popup left of the anchor; the y offset lifts it by 30 dp converted to
        // pixels.
        Logger.d("Y: ${location[1]} screen: ${ScreenUtil.sScreenHeight / 2}")
        //2.显示到指定位置

        popWindow.showAsDropDown(
            view,
            -(ScreenUtil.sScreenWidth / 2 - ScreenUtil.sScreenWidth / 10),
            -ScreenUtil.dp2px(30f)
        )


    }

    // Maps a mode code to its label, level icon and texts, and stores the code in mIndex. Codes
    // other than 0, 1, 5 and 6 hide the panel and leave mIndex unchanged.
    fun selectModel(index: Int) {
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
        } else if (index == 5) {
            tv_gradle.text = "RAID 5"
            iv_level.setImageResource(R.mipmap.icon_secrity_grade3)
            tv_level_des.text = "可靠性能：中"
            tv_des.text = "单硬盘故障，数据不丢失2个硬盘故障，则数据全部丢失"
            ll_sercity.visibility = View.VISIBLE
            mIndex = 5
        } else if (index == 6) {
            tv_gradle.text = "JBOD"
            iv_level.setImageResource(R.mipmap.icon_secrity_grade1)
            tv_level_des.text = "可靠性能：低"
            tv_des.text = "单硬盘故障，则数据全部丢失"
            ll_sercity.visibility = View.VISIBLE
            mIndex = 6
        } else {
            ll_sercity.visibility = View.GONE
        }
    }

    // Appends rather than replaces, so repeated calls accumulate items, and null candidates add
    // nothing. The status view then shows empty or content depending on the resulting size.
    override fun setDisks(data: DiskEntity) {
        data.candidates?.apply {
            mDatas.addAll(this)
        }

        if(mDatas.size==0){
            mLayoutStatusView?.showEmpty()
        }else{
            mLayoutStatusView?.showContent()
        }

    }

    // Marks success for the caller with a boolean "DATA" extra before finishing; without a device
    // the activity finishes with no result set.
    override fun setFormDisk() {
        showToast("正在组建raid")
        if (mDeviceBean != null) {
            val toMain = Intent(this, DeviceManagerActivity::class.java)
            toMain.putExtra("DATA", true)
            setResult(Activity.RESULT_OK, toMain)
        }
        finish()
    }

    companion object {
        /**
         * Started for a result with request code 1, which the caller receives after setFormDisk.
         */
        fun startActivity(context: AppCompatActivity, deviceBean: DeviceBean) {
            val intent = Intent(context, StorageModeActivity::class.java)
            intent.putExtra("DATA", deviceBean)
            context.startActivityForResult(intent, 1)
        }
    }


}
