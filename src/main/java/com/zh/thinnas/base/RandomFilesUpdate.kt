/*
 * Callable that appends each given file to the activity's grouped list mDatasRandom, filling the
 * last group up to nine items before opening a new one. mLastRandomEntity is shared state pointing
 * at the group being filled, and is reread from the list's tail for every file.
 */
package com.zh.thinnas.base

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.FileRandoms

/**
 * 全部视图更新（分项）
 * [BaseOperationActivity]
 */
class RandomFilesUpdate(private val fileBeans: MutableList<FileBean>, private val activity: BaseOperationActivity) : () -> Unit {
    override fun invoke() {
        val size = fileBeans.size
        if (size > 0) {
            for (i in 0 until size) {
                // This is checked per file because the first file may itself create the first
                // group.
                val hasGroups = activity.mDatasRandom.size > 0
                if (hasGroups) {
                    activity.mLastRandomEntity = activity.mDatasRandom[activity.mDatasRandom.size - 1]
                    activity.mLastRandomEntity?.let {
                        // With 8 items the file joins this group, making 9, and the next file then
                        // starts a new group.
                        if (activity.mLastRandomEntity!!.items.size < 9) {
                            activity.mLastRandomEntity?.items?.add(fileBeans[i])
                        } else {
                            // 分组已满（9 项），新建分组，类型在 2 与 3 之间交替
                            activity.mLastRandomEntity = if (activity.mLastRandomEntity != null && 2 == activity.mLastRandomEntity?.type)
                                FileRandoms(3, ArrayList())
                            else
                                FileRandoms(2, ArrayList())
                            activity.mLastRandomEntity?.let { last ->
                                last.items.add(fileBeans[i])
                                activity.mDatasRandom.add(last)
                            }
                        }
                    }
                } else {
                    // On an empty list the first group is type 2, and later groups alternate 3, 2,
                    // and so on.
                    activity.mLastRandomEntity = FileRandoms(2, ArrayList())
                    activity.mLastRandomEntity?.let { last ->
                        last.items.add(fileBeans[i])
                        activity.mDatasRandom.add(last)
                    }
                }
            }
        }
    }

}
