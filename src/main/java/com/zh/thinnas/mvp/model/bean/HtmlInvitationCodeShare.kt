/*
 * Pairs an invitation share code with its link, serializable as one object.
 */
package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

data class HtmlInvitationCodeShare(
    val sharecode: String,
    val link: String
):Serializable
