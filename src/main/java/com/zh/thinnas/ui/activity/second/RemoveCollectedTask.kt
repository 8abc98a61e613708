/*
 * A no-argument callback that puts one FileBean into a new single-item list and passes it, with
 * the beans held by results, to AdapterRefresh.setRemoveCollected.
 */
package com.zh.thinnas.ui.activity.second

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.utils.AdapterRefresh
import kotlin.jvm.internal.Lambda

internal class RemoveCollectedTask constructor(private val bean: FileBean, private val results: FileList) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        val list: MutableList<FileBean> = ArrayList()
        list.add(bean)
        AdapterRefresh.setRemoveCollected(list, null, null, results.fileBeans)
    }
}
