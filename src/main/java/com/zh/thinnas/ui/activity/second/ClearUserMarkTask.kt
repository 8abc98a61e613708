/*
 * A no-argument callback that puts one FileBean into a new single-item list and passes it to
 * AdapterRefresh.setClearUserMark, along with the activity's delete adapter and the marks held by
 * userMark.
 */
package com.zh.thinnas.ui.activity.second

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.utils.AdapterRefresh
import kotlin.jvm.internal.Lambda

internal class ClearUserMarkTask constructor(private val bean: FileBean, private val activity: AVVideoDetailActivity, private val userMark: UserMark) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        val list: MutableList<FileBean> = ArrayList()
        list.add(bean)
        AdapterRefresh.setClearUserMark(list, null, null, activity.mBottomLableAdapterDelete,
                userMark.fileBeans, userMark.allMark, userMark.mark)
    }
}
