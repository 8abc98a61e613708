/*
 * Keeps a single process-wide DbManager that opens thinnas.db through DBHelper, wraps the writable
 * connection in a DaoMaster and caches one DaoSession made from it. The constructor builds all
 * three objects in that order, and later getDaoSession calls reuse the cached session once it
 * exists.
 */
package com.zh.thinnas.db.base

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.zh.thinnas.db.dao.DaoMaster
import com.zh.thinnas.db.dao.DaoSession
import com.zh.thinnas.utils.DBHelper

class DbManager private constructor(mContext: Context) {

    private val DB_NAME = "thinnas.db"

    private var mDevOpenHelper: DaoMaster.DevOpenHelper? = null
    private var mDaoMaster: DaoMaster? = null
    private var mDaoSession: DaoSession? = null

    companion object{
        /**
         * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
         * constructed manager.
         */
        @Volatile
        var instance: DbManager? = null
        /**
         * Double-checked locking: only the first caller's context is used to build the manager,
         * and contexts passed on later calls are ignored.
         */
        fun getInstance(mContext: Context): DbManager? {
            if (instance==null){
                synchronized(DbManager::class){
                    if (instance==null){
                        instance = DbManager(mContext)
                    }
                }
            }
            return instance
        }
    }
    init {
        // The helper must be set before getDaoMaster runs, because that method opens the writable
        // database through it to build the master.
        mDevOpenHelper = DBHelper(mContext, DB_NAME)
        //获取Dao对象管理者
        getDaoMaster(mContext)
        getDaoSession(mContext)
    }
    /** * 获取一个db代理操作类 */
    fun getReadableDatabase(context: Context): SQLiteDatabase? {
        if (mDevOpenHelper == null) {
            getInstance(context)
        }
        return mDevOpenHelper?.readableDatabase
    }
    /** * 获取操作数据库 */
    private fun getWritableDatabase(context: Context): SQLiteDatabase? {
        if (mDevOpenHelper == null) {
            getInstance(context)
        }
        return mDevOpenHelper?.writableDatabase
    }
    /** * 获取一个db管理者 */
    private fun getDaoMaster(context: Context): DaoMaster? {
        if (mDaoMaster == null) { //DaoMaster: 获取表的dao层对象和创建所有表。
            synchronized(DbManager::class.java) {
                if (mDaoMaster == null) {
                    mDaoMaster =
                        DaoMaster(getWritableDatabase(context)) } }
            } //获取DaoMaster对象
            return mDaoMaster
        }
    /** * 获取db管理者的会话层 */
    fun getDaoSession(context: Context): DaoSession? {
        if (mDaoSession == null) {
            synchronized(DbManager::class.java) { mDaoSession = getDaoMaster(context)?.newSession() }
        }
        return mDaoSession
    }
}
