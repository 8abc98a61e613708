/*
 * Handles taps on RandomAdapter2 items for FileListFragment2. A "more" tap opens a category
 * operation sheet built from the file's split marks, and label add, label delete and the chosen
 * operation go back to the fragment. A plain tap hands the fragment's grouped mDatasRandom and the
 * tapped file to PreviewNetworkUtils for picture-like types, or to VideoNetworkUtils for all other
 * types.
 */
package com.zh.thinnas.ui.fragment

import androidx.appcompat.app.AppCompatActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.adapter.RandomAdapter2
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.PreviewNetworkUtils
import com.zh.thinnas.utils.VideoNetworkUtils

class FileListItemClickListener(private val act: AppCompatActivity, private val fragment: FileListFragment2) : RandomAdapter2.ItemClickListener {

    override fun onMore(data: FileBean, position: Int) {
        // Banner and ad items, both picture and video, get no operation sheet.
        if ("banner" == data.getFileType() || "adpicture" == data.getFileType() || "advideo" == data.getFileType())
            return
        val bottomLableBeans = MarkUtils.splitMark(data)
        OperationUtil.showCategoryOperation(act,
            CheckFileType.checkIsDir(data),
            data.isCollected,
            bottomLableBeans,
            { bean, adapter ->
                fragment.operateAddLabel(data, adapter)
            },
            { labelBean, adapter ->
                fragment.operateDeleteLabel(data, labelBean, adapter)
            }
        ) {
            // The operation runs on this file alone, which is also passed as a one-element list.
            fragment.operateAll(it, act, data, position, "dir-file", null, true, arrayListOf(data), false, 0)
        }
    }

    override fun onItemClick(data: FileBean, position: Int) {
        // "adpicture" and "banner" are grouped with "picture" here, while "advideo" and every
        // other type go to VideoNetworkUtils.
        if ("picture" == data.getFileType() || "adpicture" == data.getFileType() || "banner" == data.getFileType()) {
            PreviewNetworkUtils.sendDatasRandomFilter(act, fragment.mDatasRandom, data)
        } else {
            VideoNetworkUtils.sendDatasRandomFilter(act, fragment.mDatasRandom, data)
        }
    }

}
