/*
 * Lets the user define a new disk combination and forwards the chosen mode to
 * RaidChoiceNoChangeDeviceActivity. Two bottom-sheet dialogs write into a single shared field,
 * mIndex. The combination dialog sets it to 6 (independent disk) or 7 (array, level not yet
 * picked). The RAID dialog then overwrites it with 0, 1 or 5. The Next button reads mIndex last
 * and only navigates once it holds a final choice.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.findViewById
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.ui.activity.nochandevice.RaidChoiceNoChangeDeviceActivity

class ChoiceDiskComActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var cl_combination: ConstraintLayout
    private lateinit var cl_disk_array: ConstraintLayout
    private lateinit var tv_next: TextView
    private lateinit var tv_combination_des: TextView
    private lateinit var tv_disk_array_des: TextView

    //组合方式选择
    private var mIndex: Int = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_com_disk_com
    }

    override fun initData() {
        // All lateinit view fields are bound here, before any listener can read them; touching one
        // earlier throws.
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        cl_combination = findViewById(R.id.cl_combination)
        cl_disk_array = findViewById(R.id.cl_disk_array)
        tv_next = findViewById(R.id.tv_next)
        tv_combination_des = findViewById(R.id.tv_combination_des)
        tv_disk_array_des = findViewById(R.id.tv_disk_array_des)
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "新建磁盘组合"
        //组合方式选择
        cl_combination.setOnClickListener { showChoiceType() }
        //阵列类型选择
        cl_disk_array.setOnClickListener { showDiskArray() }
        // Decision on Next: -1 means no combination chosen yet, and 7 means array chosen without a
        // level; both only show a toast. Any other value is passed on, e.g. picking array then
        // Raid5 leaves mIndex at 5, which is forwarded.
        tv_next.setOnClickListener {
            if (mIndex != -1) {
                //7 表示已选磁盘阵列但未选阵列类型
                if (mIndex != 7) {
                    RaidChoiceNoChangeDeviceActivity.startActivity(this, mIndex)
                }else{
                    showToast("请选择组合类型")
                }
            }else{
                showToast("请选择组合方式")
            }
        }

    }

    private fun showChoiceType() {
        val dialog: DialogPlus = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.tip_disk_choice_com))
            .setCancelable(true)
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        // Safe calls mean a missing id in the dialog layout leaves that option without a listener
        // instead of crashing.
        val tv_independent_disk = dialog.findViewById<TextView>(R.id.tv_independent_disk)
        val tv_disk_array = dialog.findViewById<TextView>(R.id.tv_disk_array)
        // Independent disk stores 6 and hides the array row, so any RAID level chosen earlier is
        // replaced.
        tv_independent_disk?.setOnClickListener {
            tv_combination_des.text = "独立磁盘"
            mIndex = 6
            cl_disk_array.visibility = View.GONE
            dialog.dismiss()
        }
        // Re-choosing array resets mIndex to 7 even after a level was picked, so Next is blocked
        // again until a level is chosen.
        tv_disk_array?.setOnClickListener {
            tv_combination_des.text = "磁盘阵列"
            mIndex = 7
            cl_disk_array.visibility = View.VISIBLE
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The RAID level number itself becomes mIndex; a level other than 0, 1 or 5 would still be
     * stored but leave the level text unchanged.
     */
    private fun setDisKArrayDes(raid: Int) {
        mIndex = raid
        tv_combination_des.text = "磁盘阵列"
        when (raid) {
            0 -> tv_disk_array_des.text = "Raid0"
            1 -> tv_disk_array_des.text = "Raid1"
            5 -> tv_disk_array_des.text = "Raid5"
        }
    }

    private fun showDiskArray() {
        val dialog: DialogPlus = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.tip_disk_array))
            .setCancelable(true)
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        val tv_raid0 = dialog.findViewById<TextView>(R.id.tv_raid0)
        val tv_raid1 = dialog.findViewById<TextView>(R.id.tv_raid1)
        val tv_raid5 = dialog.findViewById<TextView>(R.id.tv_raid5)
        // Each option stores its level through setDisKArrayDes and then closes the sheet.
        tv_raid0?.setOnClickListener {
            setDisKArrayDes(0)
            dialog.dismiss()
        }
        tv_raid1?.setOnClickListener {
            setDisKArrayDes(1)
            dialog.dismiss()
        }
        tv_raid5?.setOnClickListener {
            setDisKArrayDes(5)
            dialog.dismiss()
        }
        dialog.show()
    }
}
