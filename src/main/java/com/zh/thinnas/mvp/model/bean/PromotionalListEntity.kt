/*
 * Groups three non-null FileBean lists; each may be empty but never null.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean

data class PromotionalListEntity(
        //广告图
        val banner: List<FileBean>,
        val picture: List<FileBean>,
        val video: List<FileBean>
)
