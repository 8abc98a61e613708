/*
 * A named entry with a selection flag that starts unselected.
 */
package com.zh.thinnas.ui.adapter.bean

data class FriendShipEntity(val name: String, var select: Boolean = false)
