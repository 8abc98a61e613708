package com.zh.thinnas.db.bean

/**
 * A way to earn coins. pirce is the daily cap (Int.MAX_VALUE for none) and obtain_num what was
 * earned today. Rules are the same rule when their type is the same, so a server row (type,
 * obtain_num, created_at) finds the local rule it updates.
 */
data class CoinRuleBean(
    val title: String,
    val des: String,
    val type: Int,
    val pirce: Int,
    var obtain_num: Int
) {
    var created_at: Long = 0

    override fun equals(other: Any?): Boolean = other is CoinRuleBean && other.type == type

    override fun hashCode(): Int = type
}
