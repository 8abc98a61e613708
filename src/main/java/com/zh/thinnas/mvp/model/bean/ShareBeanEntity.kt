/*
 * Wraps a single ShareEntity in an item field, adding nothing else.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.ShareEntity

data class ShareBeanEntity(val item: ShareEntity)
