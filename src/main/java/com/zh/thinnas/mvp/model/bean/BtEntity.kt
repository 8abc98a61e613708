/*
 * Bundles one BtItemBean with one BtJobBean, both non-null, declared Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.BtItemBean
import com.zh.thinnas.db.bean.BtJobBean
import java.io.Serializable

data class BtEntity(val item: BtItemBean, val job: BtJobBean) : Serializable
