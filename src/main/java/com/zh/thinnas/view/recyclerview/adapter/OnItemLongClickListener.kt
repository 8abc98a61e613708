/*
 * Callback for a long press; CommonAdapter returns its result to the view.
 */
package com.zh.thinnas.view.recyclerview.adapter

interface OnItemLongClickListener {
    /**
     * 单个Item条目长按
     */
    fun onItemLongClick(entity: Any?, position: Int): Boolean
}
