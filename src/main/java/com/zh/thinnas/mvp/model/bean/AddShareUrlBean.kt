/*
 * Groups a FileBean, a MobBean and a ShareEntity into one value; none of them may be null.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.ShareEntity
import com.zh.thinnas.model.MobBean

data class AddShareUrlBean(
    val fileBean: FileBean,
    val mobBean: MobBean,
    val shareEntity: ShareEntity
)
