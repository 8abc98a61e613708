package com.zh.thinnas.db.bean

/**
 * One row of the coin leaderboard.
 */
data class RankBean(
    val nickname: String?,
    val phone: String?,
    val pirce: Int,
    val headimgurl: String?
)
