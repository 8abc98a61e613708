/*
 * Wraps a single non-null BtEntity in the field item.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.BtEntity

data class BtEntityBean(val item: BtEntity)
