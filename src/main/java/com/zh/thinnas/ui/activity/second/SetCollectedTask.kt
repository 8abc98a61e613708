/*
 * Mirrors RemoveCollectedTask: it puts one FileBean into a new single-item list and passes it,
 * with the beans held by results, to AdapterRefresh.setCollected instead.
 */
package com.zh.thinnas.ui.activity.second

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.utils.AdapterRefresh
import kotlin.jvm.internal.Lambda

internal class SetCollectedTask constructor(private val bean: FileBean, private val results: FileList) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        val list: MutableList<FileBean> = ArrayList()
        list.add(bean)
        AdapterRefresh.setCollected(list, null, null, results.fileBeans)
    }
}
