/*
 * Screen for entering a device name. It binds its views in initData and wires the back, confirm
 * and clear buttons, then observes the device list state from DeviceViewModel. A loading state
 * shows a dialog. Success opens StorageModeNoChangeDeviceActivity and closes this screen, and an
 * error shows the message as a toast.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.activity.nochandevice.StorageModeNoChangeDeviceActivity
import com.zh.thinnas.ui.viewmodel.DeviceViewModel

class DeviceRenameActivity : BaseActivity() {


    /**
     * Created lazily on first use, which is the observe call at the end of initData;
     * ViewModelProvider scopes it to this activity, so it survives configuration changes.
     */
    private val mDeviceViewModel by lazy {
        ViewModelProvider(this)
            .get(DeviceViewModel::class.java)

    }

    private lateinit var iv_back: ImageView
    private lateinit var iv_sure: ImageView
    private lateinit var et_rename: EditText
    private lateinit var iv_cancle: ImageView

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        iv_sure = findViewById(R.id.iv_sure)
        et_rename = findViewById(R.id.et_rename)
        iv_cancle = findViewById(R.id.iv_cancle)
        iv_back.setOnClickListener {
            finish()
        }

        iv_sure.setOnClickListener {
            // An empty or cleared field is answered with a toast asking for a device name.
            if (TextUtils.isEmpty(et_rename.text.toString())) {
                showToast("请输入设备名称")
            }


        }

        iv_cancle.setOnClickListener {
            et_rename.setText("")
        }





        viewModelObserver()
    }

    private fun viewModelObserver() {
        // With the activity as lifecycle owner, updates only arrive while it is started, and the
        // observer is removed on destroy.
        mDeviceViewModel.mDevicesList.observe(this, Observer {
            // runCatching swallows any exception thrown while handling a state, so a failing
            // branch does not crash the activity.
            kotlin.runCatching {
                when (it) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    is VmState.Success -> {
                        // The next screen is started before finish, so closing this one does not
                        // return the user to the previous screen; the loading dialog is dismissed
                        // afterwards.
                        startActivity(Intent(this, StorageModeNoChangeDeviceActivity::class.java))
                        finish()
                        true.run { if (this) dismissLoading() }
                    }
                    is VmState.Error -> {
                        true.run { if (this) this@DeviceRenameActivity.showToast(it.error.errorMsg) }
                        it.error
                        // Pairs with the Loading branch, so the dialog shown there does not stay
                        // up after an error.
                        dismissLoading()
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_rename
    }



}
