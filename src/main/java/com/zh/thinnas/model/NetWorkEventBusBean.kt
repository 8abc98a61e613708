/*
 * Immutable wrapper around a single Int networkType, equal only when the numbers match.
 */
package com.zh.thinnas.model

data class NetWorkEventBusBean(val networkType: Int)
