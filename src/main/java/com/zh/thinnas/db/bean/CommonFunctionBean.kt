package com.zh.thinnas.db.bean

/**
 * A tile of the "more functions" page: its title and icon resource.
 */
data class CommonFunctionBean(val title: String, val resId: Int)
