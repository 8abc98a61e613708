package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean

/**
 * allMark may be null; mark is required.
 */
data class UserMark(val fileBeans: List<FileBean>, val allMark: String?, val mark: String)
