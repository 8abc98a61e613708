/*
 * Holds a RAID entry as two non-null strings, a name and a status, and compares by both values.
 */
package com.zh.thinnas.model

data class Raid(
    val name: String,
    val status: String
) {
}
