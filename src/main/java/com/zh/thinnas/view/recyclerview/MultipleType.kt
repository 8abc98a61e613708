/*
 * Chooses each item's layout id, which CommonAdapter then uses as its view type.
 */
package com.zh.thinnas.view.recyclerview

interface MultipleType<T> {
    fun getLayoutId(item: T, position: Int): Int
}
