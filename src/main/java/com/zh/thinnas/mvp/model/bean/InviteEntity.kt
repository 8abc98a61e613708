/*
 * Titled, nullable list of invite users whose isOpen flag defaults to true.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.InviteUserBean

data class InviteEntity(
    var title:String,
    var isOpen:Boolean=true,
    var data:MutableList<InviteUserBean>?
)
