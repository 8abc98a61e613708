/*
 * An icon resource and a display name, both fixed after construction.
 */
package com.zh.thinnas.ui.adapter.bean

data class ShareChannelEntity(   val resId: Int,
                                  val name: String)
