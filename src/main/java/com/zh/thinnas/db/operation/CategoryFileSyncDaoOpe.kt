/*
 * Reads and writes CategoryFileSyncBean rows through the DAO of the shared DbManager session,
 * which is fetched afresh on every call with the application context. The three category queries
 * and queryForMD5 first narrow rows to the connected storage space from
 * UrlConstant.deviceSpaceNas. They then add file-type, owner and path conditions on the same query
 * builder, whose separate where calls accumulate as ANDed conditions. If the manager, session or
 * DAO is null, the safe-call chain yields null or does nothing. Some methods swallow any Throwable
 * and return null, while queryByCategoryPath and queryByCategorySuccess let exceptions reach the
 * caller.
 */
package com.zh.thinnas.db.operation

import android.text.TextUtils

import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.base.DbManager
import com.zh.thinnas.db.bean.CategoryFileSyncBean
import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.db.dao.CategoryFileSyncBeanDao

class CategoryFileSyncDaoOpe private constructor() {

    /**
     * The holder object is initialised on the first call to getInstance, so the single instance is
     * created lazily and only once, guarded by JVM class initialisation.
     */
    private object mHolder{
        val instance = CategoryFileSyncDaoOpe()
    }
    companion object{
        fun getInstance():CategoryFileSyncDaoOpe{
            return mHolder.instance
        }
    }

    /**
     * Any Throwable from the write is swallowed, so callers cannot tell a failed insert from a
     * successful one; a row with an existing key is replaced.
     */
    fun insertOrReplace(file: CategoryFileSyncBean) {
        try {
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.categoryFileSyncBeanDao?.insertOrReplace(file)
        } catch (throwable: Throwable) {
        }
    }

    /**
     * Returns the first row matching name, path, type, cloud flag and the current user's uid, or
     * null when none match or the query throws; a null spaceId drops the space condition entirely.
     */
    private fun queryByFileNameAndFilePath(fileName: String?, filePath: String?, fileType: String?, spaceId: String?, is_cloud_space: String?): CategoryFileSyncBean? {
        try {
            var categoryFileSyncBean: CategoryFileSyncBean? = null
            val mQueryBuilder = DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.categoryFileSyncBeanDao?.queryBuilder()
            if (spaceId != null) mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.SpaceId.eq(spaceId))
            // When no user is loaded, the uid falls back to an empty string and the query still
            // runs with that value.
            var cur = mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.FileName.eq(fileName))?.where(CategoryFileSyncBeanDao.Properties.Uid.eq(UrlConstant.user.value?.uid ?: ""))?.where(CategoryFileSyncBeanDao.Properties.FileType.eq(fileType))?.where(CategoryFileSyncBeanDao.Properties.Is_cloud_space.eq(is_cloud_space))?.where(CategoryFileSyncBeanDao.Properties.FilePath.eq(filePath))?.list()
            if (null != cur && cur.size > 0) {
                categoryFileSyncBean = cur?.get(0)
            }
            return categoryFileSyncBean
        } catch (throwable: Throwable) {
            return null
        }
    }

    /**
     * Deletion errors are swallowed in the same way as in insertOrReplace.
     */
    fun deleteData(categoryFileSyncBean: CategoryFileSyncBean) {
        try {
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.categoryFileSyncBeanDao?.delete(categoryFileSyncBean)
        } catch (throwable: Throwable) {
        }
    }

    /**
     * Returns one page of up to 50 rows under the category folder; there is no try block, so query
     * errors propagate to the caller.
     */
    fun queryByCategoryPath(categorySyncBean: CategorySyncBean, page: Int): List<CategoryFileSyncBean>? {
        val mQueryBuilder = DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.categoryFileSyncBeanDao?.queryBuilder()
        val deviceSpaceNas = UrlConstant.deviceSpaceNas.value
        // Space filter: a nas connection with a non-empty space_id limits rows to that space and
        // the nas flag. Any other non-null value, including nas with an empty space_id, limits
        // rows to cloud. A null deviceSpaceNas adds no space condition.
        if (null != deviceSpaceNas) {
            if (deviceSpaceNas.is_cloud_space.equals("nas") && !TextUtils.isEmpty(deviceSpaceNas.space_id)) {
                //连接nas，查询当前空间的数据
                mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.SpaceId.eq(deviceSpaceNas.space_id))
                mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.Is_cloud_space.eq("nas"))
            } else { //云空间查询的数据
                mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.Is_cloud_space.eq("cloud"))
            }
        }

        // Category types map to stored file types, for example dir-video to video; any other
        // fileType adds no type condition, so rows of all types are returned.
        when (categorySyncBean.fileType) {
            "dir-picture" -> {
                mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.FileType.eq("picture"))
            }
            "dir-file" -> {
                mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.FileType.eq("file"))
            }
            "dir-video" -> {
                mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.FileType.eq("video"))
            }
        }
        // ParentPath LIKE filePath plus % is a prefix match, so rows in nested folders count too,
        // and any % or _ inside filePath acts as a wildcard. Paging is zero-based: page 2 gives
        // offset 100 and rows 100 to 149.
        return mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.Uid.eq(UrlConstant.user.value?.uid ?: ""))?.where(CategoryFileSyncBeanDao.Properties.ParentPath.like(categorySyncBean.filePath + "%"))?.offset(page*50)?.limit(50)?.list()
    }

    /**
     * Counts the same rows as queryByCategoryFileCount, but only those whose Status equals 2;
     * there is no try block, so errors reach the caller.
     */
    fun queryByCategorySuccess(categorySyncBean: CategorySyncBean): Long? {
        val mQueryBuilder = DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.categoryFileSyncBeanDao?.queryBuilder()
        val deviceSpaceNas = UrlConstant.deviceSpaceNas.value
        if (null != deviceSpaceNas) {
            if (deviceSpaceNas.is_cloud_space.equals("nas") && !TextUtils.isEmpty(deviceSpaceNas.space_id)) {
                //连接nas，查询当前空间的数据
                mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.SpaceId.eq(deviceSpaceNas.space_id))
                mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.Is_cloud_space.eq("nas"))
            } else { //云空间查询的数据
                mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.Is_cloud_space.eq("cloud"))
            }
        }

        when (categorySyncBean.fileType) {
            "dir-picture" -> {
                mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.FileType.eq("picture"))
            }
            "dir-file" -> {
                mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.FileType.eq("file"))
            }
            "dir-video" -> {
                mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.FileType.eq("video"))
            }
        }
        return mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.Uid.eq(UrlConstant.user.value?.uid ?: ""))?.where(CategoryFileSyncBeanDao.Properties.ParentPath.like(categorySyncBean.filePath + "%"))?.where(
            CategoryFileSyncBeanDao.Properties.Status.eq(
                2))?.count()
    }

    /**
     * Counts all rows matching the space, type, user and path-prefix filters used by
     * queryByCategoryPath, without paging, and returns null on any Throwable.
     */
    fun queryByCategoryFileCount(categorySyncBean: CategorySyncBean): Long? {
        try {
            val mQueryBuilder = DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.categoryFileSyncBeanDao?.queryBuilder()
            val deviceSpaceNas = UrlConstant.deviceSpaceNas.value
            if (null != deviceSpaceNas) {
                if (deviceSpaceNas.is_cloud_space.equals("nas") && !TextUtils.isEmpty(deviceSpaceNas.space_id)) {
                    //连接nas，查询当前空间的数据
                    mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.SpaceId.eq(deviceSpaceNas.space_id))
                    mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.Is_cloud_space.eq("nas"))
                } else { //云空间查询的数据
                    mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.Is_cloud_space.eq("cloud"))
                }
            }

            when (categorySyncBean.fileType) {
                "dir-picture" -> {
                    mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.FileType.eq("picture"))
                }
                "dir-file" -> {
                    mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.FileType.eq("file"))
                }
                "dir-video" -> {
                    mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.FileType.eq("video"))
                }
            }
            return mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.Uid.eq(UrlConstant.user.value?.uid ?: ""))?.where(CategoryFileSyncBeanDao.Properties.ParentPath.like(categorySyncBean.filePath + "%"))?.count()
        } catch (throwable: Throwable) {
            return null
        }
    }

    /**
     * Looks up one row by exact path, name and type for the given uid rather than the current
     * user, under the same space filter and with no parent-path condition. Returns the first
     * match, or null when none match or an error occurs.
     */
    fun queryForMD5(filePath: String, fileName: String, fileType: String, uid: String): CategoryFileSyncBean? {
        try {
            var categoryFileSyncBean: CategoryFileSyncBean? = null
            val mQueryBuilder = DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.categoryFileSyncBeanDao?.queryBuilder()
            val deviceSpaceNas = UrlConstant.deviceSpaceNas.value
            if (null != deviceSpaceNas) {
                if (deviceSpaceNas.is_cloud_space.equals("nas") && !TextUtils.isEmpty(deviceSpaceNas.space_id)) {
                    //连接nas，查询当前空间的数据
                    mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.SpaceId.eq(deviceSpaceNas.space_id))
                    mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.Is_cloud_space.eq("nas"))
                } else { //云空间查询的数据
                    mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.Is_cloud_space.eq("cloud"))
                }
            }
            val builder = mQueryBuilder?.where(CategoryFileSyncBeanDao.Properties.Uid.eq(uid))?.where(CategoryFileSyncBeanDao.Properties.FileName.eq(fileName))?.where(CategoryFileSyncBeanDao.Properties.FilePath.eq(filePath))?.where(CategoryFileSyncBeanDao.Properties.FileType.eq(fileType))?.build()
            val cur = builder?.list()
            if (null != cur && cur.size > 0) {
                categoryFileSyncBean = cur?.get(0)
            }
            return categoryFileSyncBean
        } catch (throwable: Throwable) {
            return null
        }
    }
}
