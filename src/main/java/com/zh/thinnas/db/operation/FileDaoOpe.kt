/*
 * Gives FileBean operations the same shared-instance access as the other DAO helpers in this
 * package. Each write or delete method takes its arguments and returns without touching storage.
 * Each query returns null, so callers get null rather than an empty list and need to handle it.
 */
package com.zh.thinnas.db.operation

import com.zh.thinnas.db.bean.FileBean

/**
 * 描述：File 数据操作，各方法当前均为空实现
 */
class FileDaoOpe private constructor() {
    companion object {
        /**
         * The holder object is set up on first access, so all callers share one instance.
         */
        val instance: FileDaoOpe
            get() = mHolder.instance

        /**
         * Renamed for Java so it does not clash with the getInstance getter generated for the
         * instance property.
         */
        @JvmName("instanceOf")
        fun getInstance(): FileDaoOpe = instance

    }

    /**
     * 私有静态类
     */
    private object mHolder {
        val instance = FileDaoOpe()
    }

    fun insertOrReplace(file: FileBean) {

    }

    fun deleteData(file: FileBean) {

    }

    fun deleteCategoryAndContentDelete(fileId: String, parentId: String) {

    }

    fun deleteCategoryAndContentMove(fileId: String, parentId: String) {

    }

    fun deleteByFileId(fileId: String) {

    }

    fun updateData(file: FileBean) {

    }

    fun queryAllAudioCategory(cacheType: String): List<FileBean>? {
        return null
    }

    fun queryAllVideo(cacheType: String): List<FileBean>? {
        return null
    }

    /**
     * Unlike the other list queries, this return type also allows null elements.
     */
    fun queryAll(): List<FileBean?>? {
        return null
    }

    fun queryAllCollection(cacheType: String): List<FileBean>? {
        return null
    }

    fun queryAllVideoCollection(cacheType: String): List<FileBean>? {
        return null
    }

    fun queryAudioForParentId(parentId: String, cacheType: String): List<FileBean>? {
        return null
    }

    fun queryByFileNameAndFilePath(fileName: String, filePath: String): FileBean?{
        return null
    }

    /**
     * A call with one String argument resolves to the single-parameter overload below, not to this
     * one.
     */
    fun queryForParentIdOnlyPhoto(fileType: String?, cacheType: String): List<FileBean>? {
        return null
    }

    fun queryForParentIdOnlyAlbum(cacheType: String): List<FileBean>? {
        return null
    }

    fun queryForParentIdOnlyPhoto(cacheType: String): List<FileBean>? {
        return null
    }

    fun queryForParentIdOnlyFile(id: String, cacheType: String): List<FileBean>? {
        return null
    }

    fun queryForParentId(id: String, cacheType: String): List<FileBean>? {
        return null
    }

    fun queryForParentIdAll(id: String, cacheType: String): List<FileBean>? {
        return null
    }

    fun queryForType(type: String): List<FileBean>? {
        return null
    }

    fun queryForFileId(fileId: String): FileBean? {
        return null
    }

    fun queryOnlyPhotoBanner(): List<FileBean>? {
        return null
    }

    fun queryOnlyPhotoFirst(): List<FileBean>? {
        return null
    }

    fun queryOnlyVideoFirst(): List<FileBean>? {
        return null
    }

    fun queryOnlyBannerFirst(): List<FileBean>? {
        return null
    }

    fun queryForFileIdAndSubdirCount(fileId: String, subdirCount: Int): FileBean? {
        return null
    }

}
