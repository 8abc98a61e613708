/*
 * Screen for requesting free trial storage. Tapping the apply text calls doFreeSpace(false) on
 * DeviceSpaceViewModel. The activity then follows the request through that view model's
 * mLoginAndApplyCloudSpace LiveData. A Loading state shows a dialog-style loader. A Success state
 * with status 0 shows a success toast and, when it carries device data, passes that data to
 * URLUtils.changeUrl and closes the screen. Any other status, or an Error state, shows a toast and
 * hides the loader.
 */
package com.zh.thinnas.ui.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.ApplyFreeSpace
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.viewmodel.DeviceSpaceViewModel
import com.zh.thinnas.utils.URLUtils

/*
  体验免费硬盘点击申请
 */
class FreeSpaceActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var tv_get_space_use: TextView//申请免费空间


    /**
     *  本地设备空间ViewModel
     */
    private val mDeviceSpaceViewModel: DeviceSpaceViewModel by lazy {
        // The provider is bound to this activity, so the view model lasts across configuration
        // changes. It is built lazily the first time initData registers the observer.
        ViewModelProvider(this).get(DeviceSpaceViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_free_space
    }


    /**
     * The lateinit view fields are assigned here, before any listener that uses them.
     */
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        tv_get_space_use = findViewById(R.id.tv_get_space_use)
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "体验免费硬盘"
        tv_get_space_use.setOnClickListener {
            mDeviceSpaceViewModel.doFreeSpace(false)
        }


        // Observing with this activity as lifecycle owner means updates arrive only while it is
        // active, and the observer is dropped when it is destroyed.
        viewModelObserver()
    }

    /**
     * 监听
     */
    private fun viewModelObserver() {
        //申请免费空间的结果
        mDeviceSpaceViewModel.mLoginAndApplyCloudSpace.observe(this,
            Observer<Any> { state ->
                try {
                    if (state is VmState.Loading) {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    } else if (state is VmState.Success<*>) {
                        // The cast assumes every Success payload on this LiveData is an
                        // ApplyFreeSpace.
                        val dataBean: ApplyFreeSpace = state.data as ApplyFreeSpace
                        if (dataBean.status == 0) {
                            showToast("申请成功")
                            val mDeviceInfo = dataBean.data
                            // A status of 0 with null data shows the success toast but leaves the
                            // screen open.
                            if (mDeviceInfo != null) {
                                URLUtils.changeUrl(mDeviceInfo)
                                finish()
                            }
                        } else {
                            showToast("申请失败")
                        }
                        //数据返回成功，关闭加载弹框
                        dismissLoading()
                    } else if (state is VmState.Error) {
                        // The toast text comes from the error object carried by the state.
                        showToast(state.error.errorMsg)
                        //数据返回错误，关闭加载弹框
                        dismissLoading()
                    }
                } catch (e: Throwable) {
                }
            })
    }
}
