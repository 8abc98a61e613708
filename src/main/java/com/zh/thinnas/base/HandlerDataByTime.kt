/*
 * Groups a list of files into dated album sections appended to the activity's mDatasTime, which it
 * reads and extends in place, so successive runs keep adding to the same timeline.
 */
package com.zh.thinnas.base

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.AlbumPhotoEntity
import com.zh.thinnas.utils.DateUtils

/**
 * Runs as a plain function with no arguments; a null list leaves mDatasTime untouched.
 */
class HandlerDataByTime(
    private val item: MutableList<FileBean>?,
    private val operationActivity: BaseOperationActivity
) : () -> Unit {
    override fun invoke() {
        item?.let {
            for (i in 0 until it.size) {
                if (operationActivity.mDatasTime.isNotEmpty()) {
                    // Only the newest section is compared, so input must be date-sorted to merge:
                    // dates A, A, B, A yield sections A(2), B(1), A(1).
                    operationActivity.mLastAlbumPhotoEntity =
                        operationActivity.mDatasTime.get(operationActivity.mDatasTime.size - 1)
                    operationActivity.mLastAlbumPhotoEntity?.let { lastEntity ->
                        if (lastEntity.title == DateUtils.getYMDTime(it.get(i).createTime)) {
                            lastEntity.data?.add(it.get(i))
                        } else {
                            val albumPhotoEntity = AlbumPhotoEntity(
                                DateUtils.getYMDTime(it.get(i).createTime),
                                mutableListOf()
                            )
                            albumPhotoEntity.data?.add(it.get(i))
                            operationActivity.mDatasTime.add(albumPhotoEntity)
                        }
                    }
                } else {
                    // An empty mDatasTime starts the first section from the current file.
                    val albumPhotoEntity = AlbumPhotoEntity(
                        DateUtils.getYMDTime(it.get(i).createTime),
                        mutableListOf()
                    )
                    albumPhotoEntity.data?.add(it.get(i))
                    operationActivity.mDatasTime.add(albumPhotoEntity)
                }
            }
        }
    }
}
