/*
 * Holds one error as a key string paired with a Value string.
 */
package com.zh.thinnas.mvp.model.bean

data class Error(val key: String, val Value: String)
