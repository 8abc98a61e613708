package com.zh.thinnas.mvp.model.bean

/**
 * 接口数据缓存-搜索
 */
data class FileSearchList(val data: FileSearchListEntity, val isAddHistory: Boolean = true)
