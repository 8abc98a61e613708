package com.zh.thinnas.mvp.model.bean

/**
 * The songs of an album as the old presenter reads it: the same item/meta list as VideoListEntity.
 */
typealias AudioItem = VideoListEntity
