/*
 * Holds three nullable Int statistics, so callers must handle null for each.
 */
package com.zh.thinnas.mvp.model.bean

data class DayPriceAllEntity(
    //    全部奖币
    val allPircesNum: Int?,
    //    今日奖币
    val toDayPircesNum: Int?,
    //    今日排名
    val todayRanking: Int?
)
