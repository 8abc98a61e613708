package com.zh.thinnas.mvp.model.bean

//   1 表示选择  2 表示取消  3 表示分享出去
data class ChoiceBean(
    val shareDes: String,
    //选择 取消 分享了
    val position: Int,
    //分享了给那个用户的id
    var code: Int? = null,
    //该分享是否设置密码
    var secret: Int = 0
)
