/*
 * Holds the candidate disks as a nullable list, so callers must check for null.
 */
package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

data class DiskEntity(val candidates: List<DiskBean>?) : Serializable
