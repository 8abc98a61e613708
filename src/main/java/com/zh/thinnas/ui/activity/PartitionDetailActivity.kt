/*
 * Shows one disk partition that arrives in an intent extra, and lets the user mount, unmount or
 * format it through DiskViewModel. initData binds the views, reads the ParttionInfo, draws it with
 * refreshData, wires the click handlers and then subscribes to the view model's three result
 * streams. Each stream passes through Loading, Success and Error states. On Success the returned
 * partition is written back into the shared UrlConstant.deviceDiskInfo list and the screen is
 * redrawn. mParttionInfo is the state shared by the click handlers and the rendering, so the views
 * must be bound before refreshData first runs.
 */
package com.zh.thinnas.ui.activity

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

class PartitionDetailActivity:BaseActivity() {
    /**
     * Created lazily on first access and scoped to this activity through ViewModelProvider(this),
     * so all three observers and the click handlers talk to the same instance.
     */
    private val mDiskViewModel:DiskViewModel by lazy {ViewModelProvider(this).get(DiskViewModel::class.java) }
    private lateinit var iv_back: ImageView
    private lateinit var iv_mount:ImageView
    private lateinit var iv_brush:ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var tv_label_des: TextView
    private lateinit var tv_disk_format_des: TextView
    private lateinit var tv_serial_number_des: TextView
    private lateinit var tv_storage_space_des: TextView
    private lateinit var tv_used: TextView
    private lateinit var tv_unused: TextView
    private lateinit var mSeekBar: SeekBar
    /**
     * Stays null when the extra is missing or has another type; refreshData and every click
     * handler then do nothing.
     */
    internal var mParttionInfo: ParttionInfo? = null

    companion object {
        /**
         * The partition travels as a Parcelable extra under the key "DATA", which is the same key
         * initData reads back.
         */
        fun startActivity(context: AppCompatActivity,data:ParttionInfo){
            val intent= Intent(context,PartitionDetailActivity::class.java)
            intent.putExtra("DATA",data)
            context.startActivity(intent)
        }
    }

    /**
     * Reuses the activity_disk_center layout, so every id looked up in initData must exist there.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_disk_center
    }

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

        iv_back.setOnClickListener { finish() }

        val intent=this.getIntent()
        if(intent!=null){
            // The safe cast yields null instead of throwing when the extra has a different type.
            mParttionInfo =intent.getParcelableExtra<Parcelable>("DATA") as? ParttionInfo
        }
        // Runs only after all findViewById calls, because refreshData writes into those views.
        refreshData()

        // A mounted value of "none" sends a mount request and any other value sends an unmount
        // request. The outcome is handled in viewModelObserver, not here.
        iv_mount.setOnClickListener {
            mParttionInfo?.apply {
                if("none"==mounted){
                    mDiskViewModel.doDeviceDiskMount(this) }else{
                    mDiskViewModel.doDeviceDiskUnmount(this) }
            } }

        iv_brush.setOnClickListener {
            // Formatting waits for confirmation: only sureClick sends the request and ignores its
            // string argument, while cancelling does nothing.
            DialogTipUtil.showTipMessageDialog(this@PartitionDetailActivity,
                "格式化磁盘","您要格式化磁盘？","取消","确定",object: TipInterface {
                    override fun sureClick(value:String) {
                        mParttionInfo?.apply{ mDiskViewModel.doDeviceDiskFormat(this) } }
                    override fun cancelClick() {} })
        }

        viewModelObserver()
    }

    //观察数据返回
    private fun viewModelObserver(){
        // runCatching swallows any exception thrown while handling a state, so a failure while
        // rendering does not crash the activity. Loading shows a dialog-style loader, and both
        // Success and Error dismiss it.
        mDiskViewModel.mDeviceDiskUnmount.observe(this, Observer {
            kotlin.runCatching {
                when (it) {
                    is VmState.Loading -> { showLoading(loadingStyle = LoadingStyle.DialogStyle) }
                    is VmState.Success -> {
                        val bean = it.data
                        showToast("磁盘卸载成功")
                        setDeviceDiskInfo(bean)
                        if(true)dismissLoading()
                    }
                    is VmState.Error -> {
                        if(true) showToast(it.error.errorMsg)
                        it.error
                        dismissLoading()
                    }else ->{}    } }  } )
        // Handled the same way as unmount; only the success toast differs.
        mDiskViewModel.mDeviceDiskMount.observe(this, Observer {
            kotlin.runCatching {
                when (it) {
                    is VmState.Loading -> { showLoading(loadingStyle = LoadingStyle.DialogStyle) }
                    is VmState.Success -> {
                        val bean = it.data
                        showToast("磁盘挂载成功")
                        setDeviceDiskInfo(bean)
                        if(true)dismissLoading()
                    }
                    is VmState.Error -> {
                        if(true) showToast(it.error.errorMsg)
                        it.error
                        dismissLoading()
                    }else ->{ }   }  }  } )
        // Handled the same way again. A successful format also refreshes the screen from the
        // returned partition.
        mDiskViewModel.mDeviceDiskFormat.observe(this, Observer {   it ->
            kotlin.runCatching {
                when (it) {
                    is VmState.Loading -> { showLoading(loadingStyle = LoadingStyle.DialogStyle) }
                    is VmState.Success -> {
                        val bean = it.data
                        showToast("格式化磁盘成功")
                        setDeviceDiskInfo(bean)
                        if(true)dismissLoading()
                    }
                    is VmState.Error -> {
                        if(true) showToast(it.error.errorMsg)
                        it.error
                        dismissLoading()
                    }
                    else ->{}
                }
            }
        })
    }

    private fun refreshData(){
        // Does nothing while mParttionInfo is null. The free space is computed as size minus used,
        // for example size 100 and used 40 show 60.
        mParttionInfo?.run {
            tv_header_title.setText(dev)
            tv_label_des.setText(dev)
            tv_disk_format_des.setText(fstype)
            tv_serial_number_des.setText(serial)
            // Shown as used over total, both formatted by FileSizeUtil.calculationPartition.
            tv_storage_space_des.setText("${FileSizeUtil.calculationPartition(used)} / ${FileSizeUtil.calculationPartition(size)}")
            tv_used.setText(FileSizeUtil.calculationPartition(used))
            tv_unused.setText(FileSizeUtil.calculationPartition(size-used))
            iv_mount.setVisibility(View.VISIBLE)
            iv_brush.setVisibility(View.VISIBLE)
            // A zero size would make the Long division throw, so it shows 1 instead. The free
            // share is scaled to the bar's max, e.g. size 100, used 40 gives 60 * 100 / 100 = 60.
            mSeekBar.setProgress(if(0L==size)1 else ((size-used)*mSeekBar.max/size).toInt())

            // The icon follows the same "none" test the mount click uses to choose between mount
            // and unmount.
            if("none" == mounted){
                iv_mount.setImageResource(R.mipmap.icon_disk_monut)
            }else{
                iv_mount.setImageResource(R.mipmap.icon_disk_munonut)
            }
        }
    }

    //更新全局磁盘信息中对应的分区并刷新界面
    internal fun setDeviceDiskInfo(data: ParttionInfo){
        // Matching relies on ParttionInfo equality through indexOf. If the global value is null,
        // or no disk holds a matching entry, neither mParttionInfo nor the screen is updated.
        UrlConstant.deviceDiskInfo.value?.disks?.forEach {
            val index=it.parttions.indexOf(data)
            if(index>=0){
                // The fields are copied into the existing list element rather than replacing it,
                // so any other holder of that same object sees the new values.
                it.parttions[index].run {
                    dev=data.dev
                    fstype=data.fstype
                    mounted=data.mounted
                    size=data.size
                    serial=data.serial
                    use=data.use
                    used=data.used
                }
                mParttionInfo=data
                refreshData()
                // Returns from the whole function after the first match, so later disks are not
                // searched.
                return    }
        }
    }

}
