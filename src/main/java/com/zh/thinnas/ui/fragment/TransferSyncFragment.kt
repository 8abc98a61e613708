/*
 * Builds the sync tab of the transfer screen, with a single entry whose text and second icon
 * depend on UrlConstant.deviceSpaceNas. Tapping it opens the auto-backup content screen through
 * StartActivityUtils. Unlike the upload and download tabs, it does not pass the label text on.
 */
package com.zh.thinnas.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.utils.StartActivityUtils

class TransferSyncFragment: BaseFragment() {

    private lateinit var tv_sync: TextView
    private lateinit var iv_sync_1: ImageView
    private lateinit var iv_sync_2: ImageView

    private lateinit var cl_sync: ConstraintLayout


    override fun getLayoutId(): Int {
        return R.layout.fragment_sync_transfer
    }

    override fun initView(view: View) {
        tv_sync = view.findViewById(R.id.tv_sync)
        iv_sync_1 = view.findViewById(R.id.iv_sync_1)
        iv_sync_2 = view.findViewById(R.id.iv_sync_2)
        cl_sync = view.findViewById(R.id.cl_sync)

        // With a null device space nothing is set, and the layout's own text and icons stay. Any
        // value other than exactly "nas" shows the hard-disk wording.
        UrlConstant.deviceSpaceNas.value?.let {
            if (it.is_cloud_space == "nas") {
                tv_sync.text = "手机备份同步至NAS设备"
                iv_sync_1.setImageResource(R.mipmap.icon_download_phone)
                iv_sync_2.setImageResource(R.mipmap.icon_download_nas)
            } else {
                tv_sync.text = "手机备份同步至我的硬盘"
                iv_sync_1.setImageResource(R.mipmap.icon_download_phone)
                iv_sync_2.setImageResource(R.mipmap.icon_download_cloud)
            }
        }

        cl_sync.setOnClickListener {
            // A null activity means the fragment is detached, so the tap is ignored.
            activity?.let { context ->
                StartActivityUtils.startAutoBackupContentShowActivity(context)
            }
        }
    }
}
