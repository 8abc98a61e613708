/*
 * Pairs a FileBean with a BaseOperationFragment; neither value may be null.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.base.BaseOperationFragment
import com.zh.thinnas.db.bean.FileBean

data class CategoryPathBean(val fileBean: FileBean, val fragment: BaseOperationFragment)
