package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.ShareEntity
import com.zh.thinnas.model.MobBean

/**
 * @param data 分享实体
 * @param fileBean 文件bean
 */
data class Share(
    val data: ShareEntity, val fileBean: FileBean, val mobBean: MobBean,
    val isShowBottom: Boolean//是否弹出窗口
)
