/*
 * Wraps a non-null PromotionalListEntity list with Meta that may be null.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.net.Meta

data class PromotionalListEntityList(val item: List<PromotionalListEntity>, val meta: Meta?)
