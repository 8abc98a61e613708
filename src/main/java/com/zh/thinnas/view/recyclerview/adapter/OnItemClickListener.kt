/*
 * Callback for a tap on a row, given its item and position.
 */
package com.zh.thinnas.view.recyclerview.adapter

interface OnItemClickListener {
    /**
     * 单个Item条目点击方法
     */
    fun onItemClick(entity: Any?, position: Int)
}
