package com.zh.thinnas.db

import android.content.Context
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.operation.FileDaoOpe

/**
 * File-record operations used by the file screens, done through FileDaoOpe.
 */
object DataBaseHelper {

    /**
     * Replaces the stored record of oldFile by newFile (after a rename or copy).
     */
    fun forceUpdateFile(context: Context, oldFile: FileBean, newFile: FileBean) {
        FileDaoOpe.getInstance().deleteData(oldFile)
        FileDaoOpe.getInstance().insertOrReplace(newFile)
    }

    /**
     * Looks the file up by its id and hands the stored record (or null) to callback.
     */
    fun findFile(context: Context, file: FileBean, callback: DaoUtils.Callback) {
        callback.callback(FileDaoOpe.getInstance().queryForFileId(file.fileId))
    }

    /**
     * Stores the files; with clearOld the stored record of each one is removed first.
     */
    fun insertFileList(context: Context, clearOld: Boolean, files: List<FileBean>) {
        files.forEach {
            if (clearOld) {
                FileDaoOpe.getInstance().deleteByFileId(it.fileId)
            }
            FileDaoOpe.getInstance().insertOrReplace(it)
        }
    }
}
