/*
 * Combines a nullable CoinRuleBean list, required DayPriceAllEntity totals and nullable Meta.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.CoinRuleBean
import com.zh.thinnas.net.Meta

data class DayPriceBean(
    val item: List<CoinRuleBean>?,
    val allData: DayPriceAllEntity,
    val meta: Meta?
)
