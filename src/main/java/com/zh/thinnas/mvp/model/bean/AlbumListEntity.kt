/*
 * Same shape as AlbumCustomPhotoListEntity: one CategorysAndFiles plus an optional Meta.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.net.Meta

data class AlbumListEntity(val item: CategorysAndFiles, val meta: Meta?)
