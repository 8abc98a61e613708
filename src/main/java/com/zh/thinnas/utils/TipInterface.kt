/*
 * Callback pair given to the tip dialog: sureClick receives a string value and cancelClick
 * receives nothing.
 */
package com.zh.thinnas.utils

interface TipInterface {

    fun sureClick(value: String)
    fun cancelClick()
}
