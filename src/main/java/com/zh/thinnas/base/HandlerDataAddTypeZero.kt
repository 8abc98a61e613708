/*
 * Appends incoming files to the fragment's mDatas as type 0 entries, skipping those already
 * present, and sets each new entry's visibility from the shared bottom type. On one page it also
 * puts a root-directory FileBean at the head of the list.
 */
package com.zh.thinnas.base

import android.view.View
import com.zh.thinnas.db.bean.FileBean

class HandlerDataAddTypeZero(private val item: MutableList<FileBean>?,private val fragment: BaseOperationFragment) : () -> Unit {
    override fun invoke() {
        item?.forEach {
            // contains relies on FileBean equality, so an equal item is neither re-added nor
            // retyped.
            if (!fragment.mDatas.contains(it)){
                it.type = 0
                // Visibility is only touched when a bottom type has been set
                fragment.mActivityCommonViewModel?.mShowBottomType?.value?.let { bottomType ->
                    if (bottomType == 3){
                        it.visibal = View.VISIBLE
                    } else {
                        it.visibal = View.GONE
                    }
                }
                fragment.mDatas.add(it)
            }
        }
        // This runs on every invoke, whether or not items were added, so each call inserts one
        // more head entry.
        if (fragment.mCurrentPageName == "AVAudioSecondActivity") {
            fragment.mDatas.add(0, FileBean("", "根目录", "dir-file"))
        }
    }
}
