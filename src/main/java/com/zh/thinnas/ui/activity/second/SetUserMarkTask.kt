/*
 * Function0 that wraps one FileBean in a new single-item list and hands it to
 * AdapterRefresh.setUserMark. The mark's fileBeans, allMark and mark go with it, and the two
 * middle arguments are null.
 */
package com.zh.thinnas.ui.activity.second

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.UserMark
import com.zh.thinnas.utils.AdapterRefresh

internal class SetUserMarkTask(private val fileBean:FileBean,private val mark:UserMark):kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        val datas: MutableList<FileBean> = ArrayList()
        datas.add(fileBean)
        AdapterRefresh.setUserMark(datas, null, null, mark.fileBeans, mark.allMark, mark.mark)
    }
}
