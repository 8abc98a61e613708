/*
 * Icon resource, label text and color string, plus a type defaulting to 0.
 */
package com.zh.thinnas.ui.adapter.bean

data class BottomLabelEntity(val resId: Int, var labelName: String ,
                             var labelColor: String, val type:Int = 0)
