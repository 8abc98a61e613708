/*
 * Opens a tapped downloaded file by passing the activity, the fragment's download list, the tapped
 * position, the flag true and the item itself to OpenFileByFileTypeUtils.openFile.
 */
package com.zh.thinnas.ui.fragment

import androidx.appcompat.app.AppCompatActivity

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.adapter.HomeDownloadAdapter
import com.zh.thinnas.utils.OpenFileByFileTypeUtils

class HomeDownloadItemClickListener internal constructor(
        private val act: AppCompatActivity,
        private val homeFragment: HomeFragment
)
    : HomeDownloadAdapter.ItemClickListener {
    override fun onItemClick(data: FileBean, position: Int) {
        OpenFileByFileTypeUtils.openFile(act, homeFragment.mDatasDownload, position, true, data)
    }
}
