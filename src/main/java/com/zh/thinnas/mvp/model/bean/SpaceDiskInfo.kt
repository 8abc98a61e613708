/*
 * Wraps one SpaceDiskInfoBean in an item field, with no logic.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.SpaceDiskInfoBean

data class SpaceDiskInfo(val item: SpaceDiskInfoBean)
