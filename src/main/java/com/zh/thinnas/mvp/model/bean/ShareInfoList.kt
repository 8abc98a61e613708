/*
 * Holds a nullable ShareInfoBean list together with an is_share string.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.ShareInfoBean

data class ShareInfoList(val item: List<ShareInfoBean>?, val is_share: String)
