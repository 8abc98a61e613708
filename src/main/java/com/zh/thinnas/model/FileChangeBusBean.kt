/*
 * Wraps an ArrayList of FileBean items; unlike the sibling beans, it is mutable.
 */
package com.zh.thinnas.model

import com.zh.thinnas.db.bean.FileBean

data class FileChangeBusBean(val data: ArrayList<FileBean>)
