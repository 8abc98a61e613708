/*
 * Builds the download tab of the transfer screen, with one entry that opens
 * TransferDownloadToNasActivity and one that opens TransferDownloadToPhoneActivity. BaseFragment
 * is given the layout id, and initView binds the views, labels them from
 * UrlConstant.deviceSpaceNas, then wires the clicks. Each click passes the entry's current label
 * text to the activity it opens, so the wording chosen at setup travels with it.
 */
package com.zh.thinnas.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.TransferDownloadToNasActivity
import com.zh.thinnas.ui.activity.TransferDownloadToPhoneActivity

class TransferDownFragment: BaseFragment() {

    /** 分享内容下载至 */
    private lateinit var tv_share_to_nas: TextView

    /** 双图标 */
    private lateinit var iv_to_nas_1: ImageView
    private lateinit var iv_to_nas_2: ImageView

    /** nas设备下载至 */
    private lateinit var tv_to_phone: TextView

    /** 双图标 */
    private lateinit var iv_to_phone_1: ImageView
    private lateinit var iv_to_phone_2: ImageView

    /** 分享内容下载至 NAS */
    private lateinit var cl_share_to_nas: ConstraintLayout

    /** nas设备下载至 -- 手机 */
    private lateinit var cl_share_to_phone: ConstraintLayout

    override fun getLayoutId(): Int {
        return R.layout.fragment_downlaod_transfer
    }

    override fun initView(view: View) {
        tv_share_to_nas = view.findViewById(R.id.tv_share_to_nas)
        iv_to_nas_1 = view.findViewById(R.id.iv_to_nas_1)
        iv_to_nas_2 = view.findViewById(R.id.iv_to_nas_2)
        tv_to_phone = view.findViewById(R.id.tv_to_phone)
        iv_to_phone_1 = view.findViewById(R.id.iv_to_phone_1)
        iv_to_phone_2 = view.findViewById(R.id.iv_to_phone_2)
        cl_share_to_nas = view.findViewById(R.id.cl_share_to_nas)
        cl_share_to_phone = view.findViewById(R.id.cl_share_to_phone)

        // The device space is read only here, at setup; if its value is null, the texts and icons
        // keep whatever the layout defines, and later changes are not picked up until initView
        // runs again.
        UrlConstant.deviceSpaceNas.value?.let {
            // Only the exact string "nas" selects the NAS wording and icon; any other value,
            // including null, takes the hard-disk wording.
            if (it.is_cloud_space == "nas") {
                tv_share_to_nas.text = "分享内容下载至NAS设备"
                iv_to_nas_1.setImageResource(R.mipmap.icon_download_share)
                iv_to_nas_2.setImageResource(R.mipmap.icon_download_nas)

                tv_to_phone.text = "NAS设备下载至我的手机"
                iv_to_phone_1.setImageResource(R.mipmap.icon_download_nas)
                iv_to_phone_2.setImageResource(R.mipmap.icon_download_phone)
            } else {
                tv_share_to_nas.text = "分享内容下载至我的硬盘"
                iv_to_nas_1.setImageResource(R.mipmap.icon_download_share)
                iv_to_nas_2.setImageResource(R.mipmap.icon_download_cloud)

                tv_to_phone.text = "我的硬盘下载至我的手机"
                iv_to_phone_1.setImageResource(R.mipmap.icon_download_cloud)
                iv_to_phone_2.setImageResource(R.mipmap.icon_download_phone)
            }
        }

        cl_share_to_nas.setOnClickListener {
            // activity is null when the fragment is not attached, and in that case the click does
            // nothing.
            activity?.let { context ->
                TransferDownloadToNasActivity.startActivity(context, tv_share_to_nas.text.toString())
            }
        }

        // As with the first entry, the label is read at click time, so the text passed on matches
        // the branch taken above, or the layout's default if no branch ran.
        cl_share_to_phone.setOnClickListener {
            activity?.let { context ->
                TransferDownloadToPhoneActivity.startActivity(context,tv_to_phone.text.toString())
            }
        }
    }
}
