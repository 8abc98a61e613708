/*
 * Holds a list whose Int entries may be null; meta defaults to null.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.net.Meta

data class UserTimeStatistics(val item: List<Int?>, val meta: Meta? = null)
