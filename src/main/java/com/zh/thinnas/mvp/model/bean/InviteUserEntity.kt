/*
 * One batch of invite users plus optional Meta, serializable as a single object.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.InviteUserBean
import com.zh.thinnas.net.Meta
import java.io.Serializable

data class InviteUserEntity(
    val item: List<InviteUserBean>,
    val meta: Meta?
):Serializable
