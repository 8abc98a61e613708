package com.zh.thinnas.model

/**
 * 文件快速分类 文件类型
 */
data class FastCategoryBean(
    val filePath: String, var fileName: String, var resId: Int = 0
)
