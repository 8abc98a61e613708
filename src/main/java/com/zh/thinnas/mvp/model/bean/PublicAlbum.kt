package com.zh.thinnas.mvp.model.bean

/**
 * The album list (video library) as the old presenter reads it: the same item/meta list as VideoListEntity.
 */
typealias PublicAlbum = VideoListEntity
