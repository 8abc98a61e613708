/*
 * Pairs a CategorySyncBean with a CategoryFileSyncBean as one immutable value.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.CategoryFileSyncBean
import com.zh.thinnas.db.bean.CategorySyncBean

data class SyncCategoryContain(val category:CategorySyncBean,val categoryFile: CategoryFileSyncBean)
