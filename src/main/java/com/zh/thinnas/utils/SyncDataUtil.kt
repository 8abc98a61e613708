/*
 * Looks up local FileDaoOpe records by file id and removes the file rows under a folder, following
 * parent ids within one cache type.
 */
package com.zh.thinnas.utils

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.operation.FileDaoOpe

/**
 * 将接口返回的数据与本地数据库进行同步
 */
object SyncDataUtil {

    /**
     * 将接口返回的数据与本地数据库进行同步
     *
     * @param file
     * @param cacheType cache/ or ""/
     */
    fun synchData(file: FileBean, cacheType: String) {

    }

    /**
     * 将接口返回的数据与本地数据库进行同步
     *
     * @param data
     * @param cacheType
     */
    fun synchData(data: MutableList<out FileBean>?, cacheType: String) {

    }


    /**
     * 移除本地缓存夹及其包含的文件
     *
     * @param fileid     删除文件夹的fileid
     */
    private fun removeFileById(fileid: String, cacheType: String) {
        // An unknown id is ignored. Directories are walked, not deleted: their children come from
        // queryForParentId with the same cacheType and each child goes through this method again.
        // Nested folders are therefore visited depth-first, and only non-directory rows reach
        // deleteData.
        val bean = FileDaoOpe.instance.queryForFileId(fileid)
        if (bean != null) {
            if (CheckFileType.checkIsDir(bean)) {
                val subData: List<FileBean>? = FileDaoOpe.instance.queryForParentId(bean.fileId, cacheType)
                if (subData != null) {
                    for (subBean in subData) {
                        removeFileById(subBean.fileId, cacheType)
                    }
                }
            } else {
                FileDaoOpe.instance.deleteData(bean)
            }
        }

    }

}
