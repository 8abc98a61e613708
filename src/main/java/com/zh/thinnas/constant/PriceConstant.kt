/*
 * Sequential integer constants, one for each coin-related user action: registering, signing in,
 * sharing, inviting, publishing, commenting, uploading, downloading and buying devices.
 */
package com.zh.thinnas.constant

/**
 * Values run 0 through 20, then 22 and 23, and no constant is set to 21. Every value is distinct,
 * so a new action needs a number that no other constant here uses; reusing a number would make two
 * actions indistinguishable wherever only the value is kept.
 */
object PriceConstant {
    //注册
    const val COIN_VALUE_REGISTER = 0

    //签到
    const val COIN_VALUE_SIGN = 1

    //微信分享
    const val COIN_VALUE_WECHAT_SHARE = 2

    //邀请别人注册成功
    const val COIN_VALUE_INVITE_ORTHER_REGISTER = 3

    //邀请别人购买商品
    const val COIN_VALUE_INVITE_ORTHER_SHOP = 4

    //成为家庭组长
    const val COIN_VALUE_NEW_LEADER = 5

    //发布小视频
    const val COIN_VALUE_PUBLISH = 6
    //提炼视频
    const val COIN_VALUE_REFINING = 7

    //被别人点赞
    const val COIN_VALUE_ORHTER_PUBLISH = 8

    //登录
    const val COIN_VALUE_LOGIN = 9

    //在圈播放别人的视频
    const val COIN_VALUE_PLAY_FRIENDS_VIDEO = 10

    //在圈微信分享视频给朋友
    const val COIN_VALUE_WECHAT_FRIENDS_PLAY_VIDEO = 11

    //在圈评论别人的视频
    const val COIN_VALUE_COMMENT_FRIENDS_VIDEO = 12
    //被别人评论
    const val COIN_VALUE_FRIENDS_COMMENT_VIDEO = 13

    //上传视频
    const val COIN_VALUE_UPLOAD_VIDEO = 14

    //下载视频
    const val COIN_VALUE_DOWNLOAD_VIDEO = 15

    //购买设备
    const val COIN_VALUE_BUY_DEVICES = 16

    //邀请通讯录朋友
    const val COIN_VALUE_INVITE_CONTACTS_FRIENDS = 17

    //邀请下载及使用App
    const val COIN_VALUE_INVITE_DOWN_APP_FRIENDS = 18

    //转发别人的视频
    const val COIN_VALUE_FORWARD_FRIENDS_VIDEO = 19

    //朋友转发 视频
    const val COIN_VALUE_FRIENDS_FORWARD_VIDEO = 20

    //邀请好友ThinNas购买
    const val COIN_VALUE_INVITE_BUY_DEVICES = 22

    //WebOS上传
    const val COIN_VALUE_WEBOS_UPLOAD = 23



}
