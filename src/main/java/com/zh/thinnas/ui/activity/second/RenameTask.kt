/*
 * A no-argument callback that puts one FileBean into a single-item list and passes it to
 * AdapterRefresh.setRename, with the same bean as the last argument.
 */
package com.zh.thinnas.ui.activity.second

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.AdapterRefresh
import kotlin.jvm.internal.Lambda

internal class RenameTask constructor(private val fileBean: FileBean) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        val list: MutableList<FileBean> = ArrayList()
        list.add(fileBean)
        AdapterRefresh.setRename(list, null, null, fileBean)
    }
}
