/*
 * Describes a shared video by name and path; image, id and link may be null.
 */
package com.zh.thinnas.mvp.model.bean

import java.io.Serializable

data class HtmlFileShare(val name: String, val video_path: String, val video_image: String?, val video_id: String?, val link: String?): Serializable
