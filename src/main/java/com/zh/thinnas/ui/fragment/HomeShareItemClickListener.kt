/*
 * Opens a tapped shared file by passing the activity, the fragment's share list, the tapped
 * position, the flag true and the item itself to OpenFileByFileTypeUtils.openFile.
 */
package com.zh.thinnas.ui.fragment

import androidx.appcompat.app.AppCompatActivity

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.adapter.HomeShareAdapter
import com.zh.thinnas.utils.OpenFileByFileTypeUtils

class HomeShareItemClickListener internal constructor(
        private val act: AppCompatActivity,
        private val homeFragment: HomeFragment
)
    : HomeShareAdapter.ItemClickListener {
    override fun onItemClick(data: FileBean, position: Int) {
        OpenFileByFileTypeUtils.openFile(act, homeFragment.mDatasShare, position, true, data)
    }
}
