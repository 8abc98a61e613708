/*
 * One CategorysAndFiles plus optional Meta, declared Serializable, unlike the album wrappers.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.net.Meta
import java.io.Serializable

data class AudioLibEntity(val item: CategorysAndFiles, val meta: Meta?) : Serializable
