/*
 * Wraps a nullable list of RaidProgress entries, so readers must handle null as well as an empty
 * list.
 */
package com.zh.thinnas.model

data class RaidProgressList(
    val raid_progress: List<RaidProgress>?
) {
}
