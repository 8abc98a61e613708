/*
 * Pairs a nullable RankBean list with nullable Meta, so either may be missing.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.RankBean
import com.zh.thinnas.net.Meta

data class RankBeanList(
        val item: List<RankBean>?,
        val meta: Meta?
)
