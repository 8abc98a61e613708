/*
 * Pairs a non-null DeviceSpaceBean with a deleteData flag that must be given.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.DeviceSpaceBean

data class UnBindSpace(val data: DeviceSpaceBean, val deleteData: Boolean)
