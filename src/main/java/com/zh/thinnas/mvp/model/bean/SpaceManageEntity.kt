/*
 * Wraps a single SpaceManageBean in an item field, adding nothing.
 */
package com.zh.thinnas.mvp.model.bean

data class SpaceManageEntity(val item: SpaceManageBean)
