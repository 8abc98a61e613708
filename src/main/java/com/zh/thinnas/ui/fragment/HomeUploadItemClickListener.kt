/*
 * Opens a tapped uploaded file by passing the activity, the fragment's upload list, the tapped
 * position, the flag true and the item itself to OpenFileByFileTypeUtils.openFile.
 */
package com.zh.thinnas.ui.fragment

import androidx.appcompat.app.AppCompatActivity

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.adapter.HomeUploadAdapter
import com.zh.thinnas.utils.OpenFileByFileTypeUtils

class HomeUploadItemClickListener internal constructor(
        private val act: AppCompatActivity,
        private val homeFragment: HomeFragment
)
    : HomeUploadAdapter.ItemClickListener {
    override fun onItemClick(data: FileBean, position: Int) {
        OpenFileByFileTypeUtils.openFile(act, homeFragment.mDatasUpload, position, true, data)
    }

    override fun onItemLongClick(data: FileBean, position: Int) {
    }
}
