/*
 * Wraps the greenDAO table for category-sync records behind one shared instance that is created
 * the first time it is used. Each method gets the DAO through DbManager with the application
 * context, using safe calls, inside runCatching. A null manager, session or DAO, or any exception,
 * therefore makes writes do nothing and reads return null. The bulk delete and the full query
 * filter rows by the current user id, and usually also by the space in UrlConstant.deviceSpaceNas,
 * so results depend on what those hold at call time.
 */
package com.zh.thinnas.db.operation

import android.text.TextUtils
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.base.DbManager
import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.db.dao.CategorySyncBeanDao

/**
 * 描述：CategorySync 数据操作
 */
class CategorySyncDaoOpe private constructor() {
    companion object {
        /**
         * The holder object is set up once, on first access, so every caller gets the same
         * instance.
         */
        val instance: CategorySyncDaoOpe
            get() = mHolder.instance

        /**
         * The instance property already compiles to a Java getter named getInstance, so this
         * function is renamed for Java to avoid a clashing signature.
         */
        @JvmName("instanceOf")
        fun getInstance(): CategorySyncDaoOpe = instance
    }

    /**
     * 私有静态类
     */
    private object mHolder {
        val instance = CategorySyncDaoOpe()
    }

    /**
     * 插入数据，存在则更新
     */
    fun insertOrReplace(data: CategorySyncBean) {
        // The Result is discarded, so a failed write cannot be seen by the caller.
        this@CategorySyncDaoOpe.runCatching {
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.categorySyncBeanDao?.insertOrReplace(data)
        }
    }

    /**
     * 批量插入数据，存在则更新
     */
    fun insertOrReplace(data: List<CategorySyncBean>) {
        this@CategorySyncDaoOpe.runCatching {
            // The whole list is written in one transaction, so a failure part way leaves none of
            // the list stored.
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.categorySyncBeanDao?.insertOrReplaceInTx(data)
        }
    }

    /**
     * 删除数据
     */
    fun deleteData(data: CategorySyncBean) {
        this@CategorySyncDaoOpe.runCatching {
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.categorySyncBeanDao?.delete(data)
        }
    }

    /**
     * 删除所有执行失败的数据(status 为 3 或 7)
     */
    fun deleteAllFailExecuteData() {
        this@CategorySyncDaoOpe.runCatching {
            // If any link in this chain is null, queryBuilder is null and every later step is
            // skipped, so nothing is deleted.
            val queryBuilder = DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.categorySyncBeanDao?.queryBuilder()
            // nas 获取nas信息，
            val deviceSpaceNas = UrlConstant.deviceSpaceNas.value
            // With no space selected, no space condition is added, and failed rows from every
            // space of this user are deleted.
            if (deviceSpaceNas != null){
                // For example, type "nas" with space_id "s1" filters on s1 and "nas". Type "nas"
                // with an empty space_id, or any other type, falls through to the "cloud" filter.
                if (deviceSpaceNas.is_cloud_space == "nas" && !TextUtils.isEmpty(deviceSpaceNas.space_id)){ // nas schedule关联的nas
                    // 根据nas 的空间id 查询，
                    queryBuilder?.where(CategorySyncBeanDao.Properties.SpaceId.eq(deviceSpaceNas.space_id))
                    // Unlike queryAll, this adds no DeviceId condition, so failed rows of every
                    // device sharing this space id are removed.
                    queryBuilder?.where(CategorySyncBeanDao.Properties.Is_cloud_space.eq("nas"))
                }else{
                    // 非 nas 空间按 cloud 查询
                    queryBuilder?.where(CategorySyncBeanDao.Properties.Is_cloud_space.eq("cloud"))
                }
            }
            // Conditions added by where are combined with AND. With no logged-in user, uid ""
            // matches only rows stored with an empty uid.
            queryBuilder?.where(CategorySyncBeanDao.Properties.Uid.eq(UrlConstant.user.value?.uid?:""))
            // whereOr adds a single (status 3 OR status 7) condition, ANDed with those above, and
            // returns the same builder.
            val queryLocalBuilder = queryBuilder?.whereOr(CategorySyncBeanDao.Properties.Status.eq(3),CategorySyncBeanDao.Properties.Status.eq(7))
            val builderLocal = queryLocalBuilder?.buildDelete()
            builderLocal?.executeDeleteWithoutDetachingEntities() // 删除后不分离已缓存的实体
        }
    }

    /**
     * 查询所有数据
     */
    fun queryAll(): List<CategorySyncBean>? {
        // getOrNull turns any exception into null; a null DAO chain also yields null.
        return this@CategorySyncDaoOpe.runCatching {
            val queryBuilder = DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.categorySyncBeanDao?.queryBuilder()
            // nas 获取nas信息，
            val deviceSpaceNas = UrlConstant.deviceSpaceNas.value
            if (deviceSpaceNas != null){
                // The nas branch here also requires a matching device_id, so rows from other
                // devices on the same space are not returned.
                if (deviceSpaceNas.is_cloud_space == "nas" && !TextUtils.isEmpty(deviceSpaceNas.space_id)){ // nas schedule关联的nas
                    // 根据nas 的空间id 查询，
                    queryBuilder?.where(CategorySyncBeanDao.Properties.SpaceId.eq(deviceSpaceNas.space_id))
                    // 根据设备id 查询，
                    queryBuilder?.where(CategorySyncBeanDao.Properties.DeviceId.eq(deviceSpaceNas.device_id))
                    queryBuilder?.where(CategorySyncBeanDao.Properties.Is_cloud_space.eq("nas"))
                }else{
                    // 非 nas 空间按 cloud 查询
                    queryBuilder?.where(CategorySyncBeanDao.Properties.Is_cloud_space.eq("cloud"))
                }
            }
            queryBuilder?.where(CategorySyncBeanDao.Properties.Uid.eq(UrlConstant.user.value?.uid?:""))
            // All matching rows are loaded into memory at once.
            queryBuilder?.build()?.list()
        }.getOrNull()
    }


}
