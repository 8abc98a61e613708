/*
 * Wraps a non-null list of BtEntity under the single field data.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.BtEntity

data class BtSeedList(val data: List<BtEntity>)
