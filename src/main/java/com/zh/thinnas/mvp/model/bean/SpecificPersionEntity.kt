/*
 * Builds rows for a sectioned file list: the two data constructors wrap a FileBean, and the title
 * constructor makes a row whose isHeader follows isHead.
 */
package com.zh.thinnas.mvp.model.bean

import android.view.View
import com.chad.library.adapter.base.entity.SectionEntity
import com.zh.thinnas.db.bean.FileBean

class SpecificPersionEntity : SectionEntity {
    /**
     * One-argument calls resolve here rather than to the next overload, since Kotlin prefers the
     * one needing no default.
     */
    constructor(data: FileBean) {
        this.data = data
    }

    constructor(data: FileBean, visibal: Int = View.GONE) {
        this.data = data
        this.visibal = visibal
    }

    constructor(isHead: Boolean, title: String, visibal: Int = View.GONE) {
        this.title = title
        this.isHead = isHead
        this.visibal = visibal
    }

    var visibal: Int = View.GONE
    var data: FileBean? = null
    var title: String? = null
    var isHead = false
    var select = false
    override val isHeader: Boolean get() = this.isHead
}
