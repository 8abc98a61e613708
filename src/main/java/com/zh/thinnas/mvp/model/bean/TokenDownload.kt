/*
 * Holds a download resource string, its time_out, and a nullable snapshot_link.
 */
package com.zh.thinnas.mvp.model.bean

data class TokenDownload(val resource: String, val time_out: Long, val snapshot_link: String?)
