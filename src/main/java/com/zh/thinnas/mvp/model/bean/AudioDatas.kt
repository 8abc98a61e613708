package com.zh.thinnas.mvp.model.bean

/**
 * The audio albums as the old presenter reads it: the same item/meta list as VideoListEntity.
 */
typealias AudioDatas = VideoListEntity
