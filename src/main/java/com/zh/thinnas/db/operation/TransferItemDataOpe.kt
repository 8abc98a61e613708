/*
 * Stores transfer records (uploads and downloads) in the local greenDAO database and reads and
 * prunes them for the current user and the current storage space. Every method fetches the DAO
 * fresh through DbManager and the application context, so there is no state of its own beyond the
 * lazily created singleton. The delete and query methods read the current space from
 * UrlConstant.deviceSpaceNas and the user uid from UrlConstant.user when they run, so their
 * results follow whichever space and user are active at that moment. Failures are caught inside
 * each method, and query failures return null.
 */
package com.zh.thinnas.db.operation

import android.text.TextUtils
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.TransferType
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.base.DbManager
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.dao.FileBeanDao
import com.zh.thinnas.db.dao.TransferItemDataDao

/**
 * A singleton with a private constructor, reached through instance or getInstance().
 */
class TransferItemDataOpe private constructor(){
    companion object{
        val instance: TransferItemDataOpe
            get() = mHolder.instance

        /**
         * The companion property's getter already maps to getInstance() for Java, so this function
         * is renamed to instanceOf to avoid a JVM signature clash.
         */
        @JvmName("instanceOf")
        fun getInstance(): TransferItemDataOpe = instance
    }

    /**
     * The holder object is initialised on first access, which builds the singleton lazily and
     * thread-safely through JVM class initialisation.
     */
    private object mHolder {
        val instance: TransferItemDataOpe = TransferItemDataOpe()
    }

    fun insertOrReplace(data: TransferItemData){
        try {
            // Any null along the chain makes the call do nothing, and exceptions are printed
            // rather than thrown.
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.transferItemDataDao?.insertOrReplace(data)
        }catch (th: Throwable){
            th.printStackTrace()
        }
    }

    fun insertOrReplace(data:List<TransferItemData>){
        try {
            // insertOrReplaceInTx writes the whole list in one transaction, and any failure is
            // swallowed without logging.
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.transferItemDataDao?.insertOrReplaceInTx(data)
        }catch (th: Throwable){

        }
    }

    fun deleteData(data: TransferItemData){
        try {
            DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.transferItemDataDao?.delete(data)
        }catch (th: Throwable){
            th.printStackTrace()
        }
    }

    fun deleteAllFailExecuteData(isUpload:Boolean){
        try {
            val qb = DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.transferItemDataDao?.queryBuilder()
            // With no current space, no space filter is added, so rows from every space are
            // deleted.
            var deviceSpaceBean = UrlConstant.deviceSpaceNas.value
            // Rows are narrowed to the current space when it is a nas space, and to cloud rows
            // when it is a cloud space. Otherwise matching rows in every space are deleted.
            if (deviceSpaceBean != null && deviceSpaceBean?.is_cloud_space == "nas" && qb != null){
                qb.where(TransferItemDataDao.Properties.SpaceId.eq(deviceSpaceBean.space_id))
            } else if (deviceSpaceBean != null && deviceSpaceBean?.is_cloud_space == "cloud" && qb != null){
                qb.where(TransferItemDataDao.Properties.Is_cloud_space.eq("cloud"))
            }
            // status 3 and 5 are the failed and cancelled transfers
            qb?.where(TransferItemDataDao.Properties.Uid.eq(UrlConstant.user.value?.uid?:""))?.where(TransferItemDataDao.Properties.IsUpload.eq(isUpload))?.whereOr(TransferItemDataDao.Properties.Status.eq(TransferType.TRANSFER_TYPE_ERROR),TransferItemDataDao.Properties.Status.eq(TransferType.TRANSFER_TYPE_CANCEL))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        }catch (th: Throwable){

        }
    }

    fun deleteAllSuccessData(){
        try {
            val qb = DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.transferItemDataDao?.queryBuilder()
            var deviceSpaceBean = UrlConstant.deviceSpaceNas.value
            // With no current space, successful rows from all spaces for this user are deleted.
            if (deviceSpaceBean != null){
                if (deviceSpaceBean?.is_cloud_space == "nas"){
                    //nas
                    qb?.where(TransferItemDataDao.Properties.SpaceId.eq(deviceSpaceBean.space_id))
                }else if (deviceSpaceBean?.is_cloud_space == "cloud"){
                    //cloud
                    qb?.where(TransferItemDataDao.Properties.SpaceId.eq("***"))
                }else{
                    // A space that is neither nas nor cloud deletes nothing.
                    return
                }
            }
            qb?.where(TransferItemDataDao.Properties.Uid.eq(UrlConstant.user.value?.uid?:""))?.where(TransferItemDataDao.Properties.Status.eq(TransferType.TRANSFER_TYPE_SUCCESS))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        }catch (th: Throwable){

        }
    }

    fun deleteByFileId(fileId:String){
        try {
            val qb = DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.transferItemDataDao?.queryBuilder()
            // This deletes every row for this file id under the current user, across all spaces
            // and both directions.
            qb?.where(TransferItemDataDao.Properties.Uid.eq(UrlConstant.user.value?.uid?:""))?.where(TransferItemDataDao.Properties.FileId.eq(fileId))?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        }catch (th: Throwable){

        }
    }

    fun queryAll():List<TransferItemData>?{
        try {
            val qb = DbManager.getInstance(MyApplication.context)?.getDaoSession(MyApplication.context)?.transferItemDataDao?.queryBuilder()
            var deviceSpaceBean = UrlConstant.deviceSpaceNas.value
            if (deviceSpaceBean != null){
                // The nas filters need non-empty space and device ids. A nas space missing either
                // id falls to the cloud branch below, so it lists cloud rows instead.
                if (deviceSpaceBean?.is_cloud_space == "nas" && (!TextUtils.isEmpty(deviceSpaceBean.space_id)) && (!TextUtils.isEmpty(
                        deviceSpaceBean.device_id))){
                    //nas
                    qb?.where(TransferItemDataDao.Properties.SpaceId.eq(deviceSpaceBean.space_id))
                    qb?.where(TransferItemDataDao.Properties.DeviceId.eq(deviceSpaceBean.device_id))
                    qb?.where(TransferItemDataDao.Properties.Is_cloud_space.eq("nas"))
                }else{
                    //cloud
                    qb?.where(TransferItemDataDao.Properties.Is_cloud_space.eq("cloud"))
                }
            }
            // The result is null when the DAO chain is unavailable or the query throws, and an
            // empty list when nothing matches.
            return qb?.where(TransferItemDataDao.Properties.Uid.eq(UrlConstant.user.value?.uid?:""))?.build()?.list()
        }catch (th: Throwable){
            return null
        }
    }
}
