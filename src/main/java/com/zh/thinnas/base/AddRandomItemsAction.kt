/*
 * Appends file beans to the fragment's random-view groups, filling the last group up to nine items
 * before opening a new one. Groups are FileRandoms kept in mDatasRandom, and mLastRandomEntity is
 * reset to the tail group for each bean, so that field and the list stay in step. The first group
 * is type 2, and each new group after a full one takes the other of types 2 and 3. No adapter is
 * notified here.
 */
package com.zh.thinnas.base

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.FileRandoms

internal class AddRandomItemsAction(
    private val list: List<FileBean>,
    private val fragment: BaseOperationFragment
) : () -> Unit {
    override fun invoke() {
        val size = list.size
        if (size > 0) {
            for (i in 0 until size) {
                if (fragment.mDatasRandom.size > 0) {
                    fragment.mLastRandomEntity =
                        fragment.mDatasRandom[fragment.mDatasRandom.size - 1]
                    fragment.mLastRandomEntity?.let { last ->
                        if (last.items.size < 9) {
                            fragment.mLastRandomEntity?.items?.add(list[i])
                        } else {
                            // a full group starts a new one, alternating type 2 and 3
                            var type = 2
                            if (fragment.mLastRandomEntity != null) {
                                if (2 == fragment.mLastRandomEntity?.type) {
                                    type = 3
                                }
                            }
                            fragment.mLastRandomEntity = FileRandoms(
                                type, ArrayList()
                            )
                            fragment.mLastRandomEntity?.let {
                                it.items.add(list[i])
                                fragment.mDatasRandom.add(it)
                            }
                        }
                    }
                } else {
                    // An empty mDatasRandom gets a first group of type 2 that holds this bean.
                    fragment.mLastRandomEntity = FileRandoms(
                        2, ArrayList()
                    )
                    fragment.mLastRandomEntity?.let {
                        it.items.add(list[i])
                        fragment.mDatasRandom.add(it)
                    }
                }
            }

        }
    }
}
