/*
 * Builds the upload tab of the transfer screen. initView binds one entry and labels it for a NAS
 * device or a hard disk according to UrlConstant.deviceSpaceNas. On tap it opens
 * TransferUploadActivity with that label's text. The phone icon is the same in both cases; only
 * the text and the second icon change.
 */
package com.zh.thinnas.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.TransferUploadActivity

class TransferUploadFragment: BaseFragment() {

    private lateinit var tv_upload: TextView
    private lateinit var iv_upload_1: ImageView
    private lateinit var iv_upload_2: ImageView

    private lateinit var cl_upload: ConstraintLayout

    override fun getLayoutId(): Int {
        return R.layout.fragment_upload_transfer
    }

    override fun initView(view: View) {
        tv_upload = view.findViewById(R.id.tv_upload)
        iv_upload_1 = view.findViewById(R.id.iv_upload_1)
        iv_upload_2 = view.findViewById(R.id.iv_upload_2)
        cl_upload = view.findViewById(R.id.cl_upload)

        // The value is read once at setup. A null value leaves the layout defaults, and anything
        // but "nas" picks the hard-disk wording.
        UrlConstant.deviceSpaceNas.value?.let {
            if (it.is_cloud_space == "nas") {
                tv_upload.text = "手机上传至NAS设备"
                iv_upload_1.setImageResource(R.mipmap.icon_download_phone)
                iv_upload_2.setImageResource(R.mipmap.icon_download_nas)
            } else {
                tv_upload.text = "手机上传至我的硬盘"
                iv_upload_1.setImageResource(R.mipmap.icon_download_phone)
                iv_upload_2.setImageResource(R.mipmap.icon_download_cloud)
            }
        }

        cl_upload.setOnClickListener {
            // The text is read at tap time, so it is whichever wording the branch above set, or
            // the layout's default; with no attached activity the tap does nothing.
            activity?.let { context ->
                TransferUploadActivity.startActivity(context,tv_upload.text.toString())
            }
        }
    }
}
