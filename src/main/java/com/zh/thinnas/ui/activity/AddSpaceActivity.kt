/*
 * Collects a name, a size and a space type for a device, then asks DeviceSpaceViewModel to create
 * that space on the device. The device arrives as the Parcelable extra "DATA" set by
 * startActivity. initData reads it, wires the views and then subscribes to the view model's
 * mAddSpace result. Tapping ll_space opens a bottom dialog whose two choices set mIndex, which the
 * submit handler checks before sending. On success the activity returns RESULT_OK with a true
 * "DATA" extra to the caller that launched it for a result.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.findViewById
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.viewmodel.DeviceSpaceViewModel
import com.zh.thinnas.mvvm.vmObserver

/**
 * 创建空间
 */
class AddSpaceActivity : BaseActivity() {
    /**
     * Created on first access, so the submit handler and the observer in viewModelObserver share
     * the one instance scoped to this activity.
     */
    private val mDeviceSpaceViewModel: DeviceSpaceViewModel by lazy {
        ViewModelProvider(this).get(DeviceSpaceViewModel::class.java)
    }

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var tv_next: TextView
    private lateinit var et_space_name: EditText
    private lateinit var et_space_size: EditText
    private lateinit var ll_space: LinearLayout
    private lateinit var tv_space: TextView

    /**
     * Stays null if the intent carried no device; the submit request needs it for the endpoint
     * base, the raid_id and its last argument.
     */
    private var mDeviceBean: DeviceBean? = null

    companion object {
        /**
         * Launches with request code 0, so the caller learns of a created space through its
         * onActivityResult.
         */
        fun startActivity(context: AppCompatActivity, data: DeviceBean) {
            val intent = Intent(context, AddSpaceActivity::class.java)
            intent.putExtra("DATA", data)
            context.startActivityForResult(intent, 0)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_space
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        tv_next = findViewById(R.id.tv_next)
        et_space_name = findViewById(R.id.et_space_name)
        et_space_size = findViewById(R.id.et_space_size)
        ll_space = findViewById(R.id.ll_space)
        tv_space = findViewById(R.id.tv_space)

        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "创建空间"
        val intent: Intent? = getIntent()
        mDeviceBean = intent?.getParcelableExtra("DATA")
        // Returning here leaves the submit button, the type row and the result observer unwired,
        // so the back button is the only way off the screen.
        if (mDeviceBean == null) {
            showToast("出现错误")
            return
        }
        tv_next.setOnClickListener {
            if (TextUtils.isEmpty(et_space_name.text)) {
                showToast("请输入名称")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_space_size.text)) {
                showToast("请输入空间大小")
                return@setOnClickListener
            }
            // mIndex stays -1 until a type is picked in showSpaceType.
            if (mIndex == -1) {
                showToast("请选择空间类型")
                return@setOnClickListener
            }
            mDeviceBean?.let {
                // The typed size is multiplied by 1024 before sending, so entering 5 sends "5120".
                // The endpoint is the device's current_url with the create_space path appended,
                // and mIndex goes as the type.
                mDeviceSpaceViewModel.doAddSpace(
                    (et_space_size.text.toString().toInt() * 1024).toString(),
                    et_space_name.text.toString(),
                    mDeviceBean?.raid_id.toString(),
                    mIndex.toString(),
                    it.current_url + "/majordom/api/v1/device/create_space",
                    it
                )
            }

        }

        ll_space.setOnClickListener { showSpaceType() }

        viewModelObserver()
    }

    private fun viewModelObserver() {
        // A loading dialog covers the request, and only the success branch is handled here. That
        // branch sets the result before finish so the caller receives it.
        mDeviceSpaceViewModel.mAddSpace.vmObserver(
            this, loadingStyle = LoadingStyle.DialogStyle,
            onSuccess = {
                showToast("创建空间成功")
                val intent = Intent()
                intent.putExtra("DATA", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            })
    }

    /**
     * -1 means no type chosen; 0 is the authorized-user space and 1 the shared space, matching the
     * labels in setSpaceTypeDes.
     */
    private var mIndex: Int = -1
    /**
     * Stores any value, but only 0 and 1 change the label; any other value leaves the previous
     * text in place.
     */
    private fun setSpaceTypeDes(raid: Int) {
        mIndex = raid
        when (raid) {
            1 -> tv_space.text = "共享空间"
            0 -> tv_space.text = "授权用户空间"
        }
    }

    private fun showSpaceType() {
        val dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.tip_space_type))
            .setCancelable(true)
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        // Looked up through the DialogPlus instance; the ?. calls skip wiring a listener if the
        // lookup returns null.
        val tv_authorization_space = dialog.findViewById<TextView>(R.id.tv_authorization_space)
        val tv_share_space = dialog.findViewById<TextView>(R.id.tv_share_space)
        tv_authorization_space?.setOnClickListener {
            setSpaceTypeDes(0)
            dialog.dismiss()
        }
        tv_share_space?.setOnClickListener {
            setSpaceTypeDes(1)
            dialog.dismiss()
        }
        dialog.show()
    }
}
