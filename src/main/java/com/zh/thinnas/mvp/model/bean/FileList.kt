/*
 * Holds a list of FileBean records; unlike the item wrappers, it is not Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean

data class FileList(val fileBeans: List<FileBean>)
