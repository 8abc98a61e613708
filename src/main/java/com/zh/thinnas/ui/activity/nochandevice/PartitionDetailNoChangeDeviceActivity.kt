/*
 * Shows one storage partition passed in by intent and lets the user mount, unmount or format it
 * through DiskViewModel. initData binds the views, reads the partition, draws it with refreshData,
 * then wires the buttons and observers. Each operation's LiveData reports loading, success or
 * error. On success, setDeviceDiskInfo copies the returned partition into the matching entry of
 * the shared UrlConstant.deviceDiskInfo and redraws from that entry.
 */
package com.zh.thinnas.ui.activity.nochandevice

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.ParttionInfo
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.viewmodel.DiskViewModel
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.FileSizeUtil
import com.zh.thinnas.utils.TipInterface

/** @describe：存储空间 - 分区详情 不切换设备的情况下 */
class PartitionDetailNoChangeDeviceActivity : BaseActivity() {
    companion object {
        /**
         * Puts the partition under the "DATA" key, which initData reads back with the same key.
         */
        fun startActivity(context: AppCompatActivity, data: ParttionInfo) {
            val intent = Intent(context, PartitionDetailNoChangeDeviceActivity::class.java)
            intent.putExtra("DATA", data)
            context.startActivity(intent)
        }
    }

    private lateinit var iv_back: ImageView //返回
    private lateinit var iv_mount: ImageView //挂载
    private lateinit var iv_brush: ImageView //格式化
    private lateinit var tv_header_title: TextView //标题

    private lateinit var tv_label_des: TextView //标签描述
    private lateinit var tv_disk_format_des: TextView //磁盘格式描述
    private lateinit var tv_serial_number_des: TextView //序列号描述
    private lateinit var tv_storage_space_des: TextView //容量描述

    private lateinit var tv_used: TextView //已使用字眼
    private lateinit var tv_unused: TextView //未使用字眼

    private lateinit var mSeekBar: SeekBar //进占比条

    private val mDiskViewModel by lazy { ViewModelProvider(this).get(DiskViewModel::class.java) }
    /**
     * Partition on screen. It stays null if the extra is missing or of another type; then
     * refreshData draws nothing and the mount and format actions do nothing.
     */
    var mParttionInfo: ParttionInfo? = null

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        iv_mount = findViewById(R.id.iv_mount)
        iv_brush = findViewById(R.id.iv_brush)
        tv_header_title = findViewById(R.id.tv_header_title)

        tv_label_des = findViewById(R.id.tv_label_des)
        tv_disk_format_des = findViewById(R.id.tv_disk_format_des)
        tv_serial_number_des = findViewById(R.id.tv_serial_number_des)
        tv_storage_space_des = findViewById(R.id.tv_storage_space_des)

        tv_used = findViewById(R.id.tv_used)
        tv_unused = findViewById(R.id.tv_unused)

        mSeekBar = findViewById(R.id.mSeekBar)

        iv_back.setOnClickListener {
            finish()
        }

        intent?.let {
            // The safe cast leaves mParttionInfo null instead of throwing when the extra is not a
            // ParttionInfo.
            mParttionInfo = it.getParcelableExtra<Parcelable>("DATA") as? ParttionInfo
        }

        // This must run after every findViewById above, because refreshData writes to the lateinit
        // views and would throw if they were not yet set.
        refreshData()

        iv_mount.setOnClickListener {
            mParttionInfo?.let {
                // A mounted value of "none" means the partition is not mounted, so a tap mounts
                // it. Any other value unmounts it.
                if (it.mounted == "none") {
                    mDiskViewModel.doDeviceDiskMount(it)
                } else {
                    mDiskViewModel.doDeviceDiskUnmount(it)
                }
            }
        }

        iv_brush.setOnClickListener {
            DialogTipUtil.showTipMessageDialog(
                this,
                "格式化磁盘",
                "您要格式化磁盘？",
                "取消",
                "确定",
                object : TipInterface {
                    // Formatting is requested only from the dialog's confirm button; cancel does
                    // nothing.
                    override fun sureClick(value: String) {
                        mParttionInfo?.let {
                            mDiskViewModel.doDeviceDiskFormat(it)
                        }
                    }

                    override fun cancelClick() {
                    }
                })
        }

        viewModelObserver()
    }

    private fun viewModelObserver() {
        // All three observers handle states the same way: Loading opens a dialog-style loader,
        // Success shows a toast and merges the data, and Error shows the error message.
        // runCatching swallows any exception thrown while handling a state.
        mDiskViewModel.mDeviceDiskUnmount.observe(this, Observer<VmState<ParttionInfo>> { state ->
            runCatching {
                when (state) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    is VmState.Success -> {
                        showToast("磁盘卸载成功")
                        setDeviceDiskInfo(state.data)
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
        mDiskViewModel.mDeviceDiskMount.observe(this, Observer<VmState<ParttionInfo>> { state ->
            runCatching {
                when (state) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    is VmState.Success -> {
                        showToast("磁盘挂载成功")
                        setDeviceDiskInfo(state.data)
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
        mDiskViewModel.mDeviceDiskFormat.observe(this, Observer<VmState<ParttionInfo>> { state ->
            runCatching {
                when (state) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    is VmState.Success -> {
                        showToast("格式化磁盘成功")
                        setDeviceDiskInfo(state.data)
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
    }

    private fun refreshData() {
        mParttionInfo?.let {
            tv_header_title.text = it.dev

            tv_label_des.text = it.dev
            tv_disk_format_des.text = it.fstype
            tv_serial_number_des.text = it.serial
            // Shows "used / total", with both sizes formatted by
            // FileSizeUtil.calculationPartition.
            tv_storage_space_des.text = FileSizeUtil.calculationPartition(it.used) + " / " + FileSizeUtil.calculationPartition(it.size)

            tv_used.text = "${FileSizeUtil.calculationPartition(it.used)}"
            // Free space is derived as size minus used.
            tv_unused.text = "${FileSizeUtil.calculationPartition(it.size - it.used)}"

            iv_mount.visibility = View.VISIBLE
            iv_brush.visibility = View.VISIBLE

            // The bar shows the free share, not the used share. For example, with size 1000, used
            // 250 and max 100: 750 * 100 / 1000 = 75. Multiplying in Long before dividing keeps
            // precision. A size of 0 sets progress to 1 to avoid dividing by zero.
            mSeekBar.progress = if (it.size == 0L) 1 else ((it.size - it.used) * mSeekBar.max.toLong() / it.size).toInt()
            // The icon follows the same "none" test as the mount click, so it matches the action a
            // tap will perform.
            if (it.mounted == "none") {
                iv_mount.setImageResource(R.mipmap.icon_disk_monut)
            } else {
                iv_mount.setImageResource(R.mipmap.icon_disk_munonut)
            }
        }
    }

    /** 更新磁盘的数据*/
    fun setDeviceDiskInfo(data: ParttionInfo) {
        run {
            // If the shared disk info or its disks list is null, return@run leaves the block and
            // nothing is updated. The partition is found with indexOf, so matching depends on
            // ParttionInfo equality.
            for (info in UrlConstant.deviceDiskInfo.value?.disks ?: return@run) {
                val index = info.parttions.indexOf(data)
                if (index >= 0) {
                    // Fields are copied into the existing shared object rather than replacing it,
                    // so other holders of that list see the new values. mParttionInfo is then
                    // pointed at that shared object.
                    info.parttions[index].let {
                        it.dev = data.dev
                        it.fstype = data.fstype
                        it.mounted = data.mounted
                        it.size = data.size
                        it.serial = data.serial
                        it.use = data.use
                        it.used = data.used
                        mParttionInfo = it
                        refreshData()
                    }
                    // Only the first match is updated. If no disk holds a match, the screen keeps
                    // its old data.
                    return
                }
            }
        }
    }

    /**
     * Layout inflated for this screen, which must contain every view id looked up in initData.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_disk_center_nochangedevice
    }

}
