/*
 * Replaces the upload list with a FileListEntity's items. When item is null, the current entries
 * stay.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.mvp.model.bean.FileListEntity

internal class HomeFragmentUploadUpdate(private val entity: FileListEntity, private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        entity.item?.let {
            fragment.mDatasUpload.clear()
            fragment.mDatasUpload.addAll(it)
        }
    }

}
