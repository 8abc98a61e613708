package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean

/**
 * 设备通知上推送文件参数
 */
data class FileRandoms(val type: Int, val items: MutableList<FileBean>)
