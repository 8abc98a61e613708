/*
 * Saves, deletes and looks up user records in the local greenDAO database through a lazily created
 * singleton, catching every failure and ignoring it.
 */
package com.zh.thinnas.db.operation

import com.zh.thinnas.MyApplication
import com.zh.thinnas.db.base.DbManager
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.dao.UserBeanDao

class UserDaoOpe private constructor(){
    companion object{
        val instance:UserDaoOpe
            get() = mHolder.instance

        /**
         * Renamed so that it does not clash on the JVM with the getInstance() getter of the
         * instance property.
         */
        @JvmName("instanceOf")
        fun getInstance(): UserDaoOpe = instance
    }

    private object mHolder {
        val instance:UserDaoOpe = UserDaoOpe()

    }

    fun insertOrReplace(user:UserBean){
        try {
            // Errors are swallowed silently, so a failed write gives the caller no sign of it.
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.userBeanDao?.insertOrReplace(user)
        }catch (th:Throwable){

        }
    }

    fun deleteData(user:UserBean){
        try {
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.userBeanDao?.delete(user)
        }catch (th:Throwable){

        }
    }

    fun queryUserByPhone(phone:String):UserBean?{
        try {
            // The query has no ordering, so when several rows share a phone, which one comes first
            // depends on the database.
            val datas:MutableList<UserBean>? = DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.userBeanDao?.queryBuilder()
                ?.where(UserBeanDao.Properties.Phone.eq(phone))?.list()

            if ((datas != null) && (datas.size > 0)){
                return datas[0]
            }
        }catch (th:Throwable){

        }
        // This is also reached when the query throws or the DAO chain is null.
        return null
    }
}
