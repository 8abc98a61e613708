package com.zh.thinnas.model

import com.zh.thinnas.db.bean.FileBean

/**
 * EventBus message: a file was renamed; data is the file as the server returned it.
 */
data class FileRenameBusBean(val data: FileBean)
