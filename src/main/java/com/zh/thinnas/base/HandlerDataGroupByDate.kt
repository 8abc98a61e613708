/*
 * Buckets files into the fragment's mDatasTime as AlbumPhotoEntity groups titled by the
 * year-month-day of each createTime. Each file is compared only with the last group, so only
 * consecutive files of the same day share a group. Groups from earlier calls keep growing across
 * invokes, because mDatasTime lives on the fragment.
 */
package com.zh.thinnas.base

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.AlbumPhotoEntity
import com.zh.thinnas.utils.DateUtils

class HandlerDataGroupByDate(private val item: MutableList<FileBean>?,private val fragment: BaseOperationFragment) : () -> Unit {
    override fun invoke() {
        val list = item ?: return
        for (i in 0 until list.size) {
            if (fragment.mDatasTime.isNotEmpty()){
                // mLastAlbumPhotoEntity is reset to the current tail group before each file is
                // placed.
                fragment.mLastAlbumPhotoEntity = fragment.mDatasTime[fragment.mDatasTime.size - 1]
                val lastEntity = fragment.mLastAlbumPhotoEntity
                if (lastEntity != null) {
                    // Example: days D, D, E give one group D with two files and a new group E; a
                    // later D then opens a second D group.
                    if (lastEntity.title == DateUtils.getYMDTime(list[i].createTime)){
                        lastEntity.data?.add(list[i])
                    } else {
                        val albumPhotoEntity = AlbumPhotoEntity(DateUtils.getYMDTime(list[i].createTime), mutableListOf())
                        albumPhotoEntity.data?.add(list[i])
                        fragment.mDatasTime.add(albumPhotoEntity)
                    }
                }
            } else {
                // With mDatasTime empty, the first file always starts a new group.
                val albumPhotoEntity = AlbumPhotoEntity(DateUtils.getYMDTime(list[i].createTime), mutableListOf())
                albumPhotoEntity.data?.add(list[i])
                fragment.mDatasTime.add( albumPhotoEntity)
            }
        }
    }
}
