/*
 * Pairs a Long id with a Long rate, with value equality over both fields.
 */
package com.zh.thinnas.model

data class RaidProgress(
    val id: Long,
    val rate: Long
) {
}
