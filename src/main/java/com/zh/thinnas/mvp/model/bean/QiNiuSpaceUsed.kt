/*
 * Wraps exactly one non-null QiNiuSpaceUsedBean under the single field item.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.QiNiuSpaceUsedBean

data class QiNiuSpaceUsed(
        val item: QiNiuSpaceUsedBean
)
