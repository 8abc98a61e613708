/*
 * Holds one flat, serializable record whose fields are all nullable, so any field may be absent
 * and readers must check each before use.
 */
package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

data class Navigation(

        val id: Long?,
        val uid: String?,
        val circleName: String?,
        val downLoad: Int?,
        val resourceNum: Int?,
        val pirce: Float?,
        val isCircle: Int?,
        val num: String?,
        val headimgurl: String?,
        val shareNum: Int?,
        val friendNum: Int?,
        val appleNum: Int?,
        val clickTime: String?
) : Serializable
