/*
 * Wraps one DiskEntity under item; every class in this chain is Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

data class DiskListEntity(val item: DiskEntity): Serializable
