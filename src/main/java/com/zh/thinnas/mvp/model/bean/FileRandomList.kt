package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.mvp.model.bean.FileListEntity

/**
 * 接口数据缓存
 */
data class FileRandomList(val data: FileListEntity, val isRefresh: Boolean = false)
