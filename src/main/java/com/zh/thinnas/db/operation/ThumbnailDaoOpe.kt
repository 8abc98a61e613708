/*
 * Reads and writes thumbnail rows through the greenDAO DAO obtained from DbManager, behind a
 * single shared instance created on first use. Each call is wrapped in runCatching with safe
 * calls, so a missing DAO or an exception makes writes silently do nothing and the lookup return
 * null.
 */
package com.zh.thinnas.db.operation

import com.zh.thinnas.MyApplication
import com.zh.thinnas.db.base.DbManager
import com.zh.thinnas.db.bean.ThumbnailBean
import com.zh.thinnas.db.dao.ThumbnailBeanDao

/**
 * 描述： thumbnail 数据库操作
 */
class ThumbnailDaoOpe private constructor() {
    companion object {
        /**
         * The holder object is created once, on first access, so every caller gets the same
         * instance.
         */
        val instance: ThumbnailDaoOpe
            get() = mHolder.instance

        /**
         * Renamed for Java to avoid a clash with the generated getter of the instance property.
         */
        @JvmName("instanceOf")
        fun getInstance(): ThumbnailDaoOpe = instance
    }

    /**
     * 私有静态类
     */
    private object mHolder {
        val instance = ThumbnailDaoOpe()
    }

    /**
     * 插入数据，存在则更新
     */
    fun insertOrReplace(data: ThumbnailBean) {
        // The Result is discarded, so a failed insert goes unnoticed by the caller.
        this@ThumbnailDaoOpe.runCatching {
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.thumbnailBeanDao?.insertOrReplace(data)
        }
    }

    /**
     * 删除数据
     */
    fun deleteData(data: ThumbnailBean) {
        this@ThumbnailDaoOpe.runCatching {
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.thumbnailBeanDao?.delete(data)
        }
    }

    /**
     * Loads every row with this fileId and returns the first, so if several rows share a fileId,
     * the order of the list decides which one comes back. Returns null when there is no match, on
     * any failure, or when the DAO is unavailable.
     */
    fun queryForFileId(fileId: String): ThumbnailBean?{
      return  this@ThumbnailDaoOpe.runCatching {
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.thumbnailBeanDao?.queryBuilder()
                ?.where(ThumbnailBeanDao.Properties.FileId.eq(fileId))
                ?.list()
        }.getOrNull()?.firstOrNull()
    }
}
