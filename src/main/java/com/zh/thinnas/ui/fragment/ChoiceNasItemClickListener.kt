/*
 * Handles picking a device space from the choice list. It shows the chosen name in the fragment
 * header and publishes the space through UrlConstant.deviceSpaceNas. It then puts the status row
 * into a logging-in state and dismisses the popup.
 */
package com.zh.thinnas.ui.fragment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.zhouwei.library.CustomPopWindow
import com.orhanobut.logger.Logger
import com.zh.thinnas.R
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.ui.adapter.DevicesChoiceAdapter

class ChoiceNasItemClickListener(private val popWindow: CustomPopWindow,private val fragment:FileListFragment2,private val view: View,private val context: Context): DevicesChoiceAdapter.ItemClickListener{
    override fun onItemClick(data: DeviceSpaceBean, position: Int) {

        fragment.requireView().findViewById<TextView>(R.id.tv_header_title).text=data.name
        data.isChangeSpace=true
        // isChangeSpace stays true unless the picked item equals the space already published, so
        // choosing the current space again is flagged as no change.
        var deviceSpace=UrlConstant.deviceSpaceNas.value
        if(deviceSpace!=null&&deviceSpace==data){
            data.isChangeSpace=false
            Logger.d("没有切换空间")
        }
        data.space_token_login_status=2//标记为“正在登录”
        data.space_token_expire=0//清除过期时间

        // Status and expiry are reset before this assignment, so the published object already
        // carries the reset login status and the cleared expiry.
        UrlConstant.deviceSpaceNas.value=data
        fragment.requireView().findViewById<TextView>(R.id.tv_nas_status).text="正在登录空间..."
        fragment.requireView().findViewById<ImageView>(R.id.iv_nas_status).setImageResource(R.drawable.icon_devicespace_logining)
        popWindow.dissmiss()

    }
}
