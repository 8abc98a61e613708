/*
 * Appends files in order to the fragment's mDatasRandom, a list of FileRandoms groups, filling the
 * last group before opening a new one. New groups alternate between type 2 and type 3, and the
 * first group in an empty list is type 2. mLastRandomEntity is shared with the fragment and is
 * left pointing at the group that took the final file.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.FileRandoms

internal class OrderDatasAction(
    private val list: List<FileBean>,
    private val fragment: FileListFragment2,
) : () -> Unit {

    /**
     * Example: with mDatasRandom empty and 20 files, the result is groups of 9 (type 2), 9 (type
     * 3) and 2 (type 2).
     */
    override fun invoke() {
        for (i in list.indices) {
            // The last group is read again on each pass, so a group opened in an earlier pass is
            // filled next.
            if (fragment.mDatasRandom.size > 0) {
                fragment.mLastRandomEntity = fragment.mDatasRandom[fragment.mDatasRandom.size - 1]
                val lastRandomEntity = fragment.mLastRandomEntity
                if (lastRandomEntity != null) {
                    // a group holds at most 9 items, then a new group alternates between layout 2 and 3
                    if (lastRandomEntity.items.size < 9) {
                        fragment.mLastRandomEntity?.items?.add(list[i])
                    } else {
                        // Example: a full last group of type 2 starts a type 3 group; a full group
                        // of any other type starts a type 2 group.
                        if (fragment.mLastRandomEntity != null && 2 == fragment.mLastRandomEntity?.type) {
                            fragment.mLastRandomEntity = FileRandoms(3, ArrayList())
                        } else {
                            fragment.mLastRandomEntity = FileRandoms(2, ArrayList())
                        }
                        fragment.mLastRandomEntity?.let {
                            it.items.add(list[i])
                            fragment.mDatasRandom.add(it)
                        }
                    }
                }
            } else {
                fragment.mLastRandomEntity = FileRandoms(2, ArrayList())
                fragment.mLastRandomEntity?.let {
                    it.items.add(list[i])
                    fragment.mDatasRandom.add(it)
                }
            }
        }
    }
}
