/*
 * Wraps one CategorysAndFiles value with optional Meta, and is not declared Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.net.Meta

data class AlbumCustomPhotoListEntity(val item: CategorysAndFiles, val meta: Meta?)
