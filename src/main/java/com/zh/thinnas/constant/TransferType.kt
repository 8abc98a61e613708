/*
 * Transfer codes in four groups: integer states for a local transfer (not started, in progress,
 * success, error, pause, cancel, deleted, not synced), integer message kinds for adding, removing
 * or refreshing one list item, a Double percent that marks completion, and string status codes for
 * NAS-side queries.
 */
package com.zh.thinnas.constant

/**
 * The integer groups overlap. TRANSFER_MESSAGE_ADD, REMOVE and ITEM_CHANGE equal
 * TRANSFER_TYPE_TRANSFER, SUCCESS and ERROR (1, 2, 3), so a value only has meaning within its
 * group. The combined NAS codes list single codes separated by commas: ALL_DONE "2,3" joins done
 * and done-pass, and ALL_TRANSFER "0,1,4" joins pause, transfer and cancel.
 */
object TransferType {
    /**
     * 暂未下载
     */
    const val TRANSFER_TYPE_DEFUALT = 0

    /**
     * 传输中
     */
    const val TRANSFER_TYPE_TRANSFER = 1

    /**
     * 传输成功
     */
    const val TRANSFER_TYPE_SUCCESS = 2

    /**
     * 传输错误
     */
    const val TRANSFER_TYPE_ERROR = 3

    /**
     * 暂停
     */
    const val TRANSFER_TYPE_PAUSE = 4

    /**
     * 已经取消
     */
    const val TRANSFER_TYPE_CANCEL = 5

    /**
     * 本地已经删除
     */
    const val TRANSFER_TYPE_DELETE = 6

    /**
     * 未同步
     */
    const val TRANSFER_TYPE_NO_SYNC = 7


    /**
     * 单个列表添加
     */
    const val TRANSFER_MESSAGE_ADD = 1

    /**
     * 单个列表移除
     */
    const val TRANSFER_MESSAGE_REMOVE = 2

    /**
     * 单个列表刷新
     */
    const val TRANSFER_MESSAGE_ITEM_CHANGE = 3

    /**
     * 传输结束
     */
    const val TRANSFER_PERCENT_100 = 100.0

    /**
     * Nas本地查询传输中
     */
    const val NAS_STATUS_DOWNLOAD_TRANSFER = "1"

    /**
     * Nas本地查询传输已经完成
     */
    const val NAS_STATUS_DOWNLOAD_DONE = "2"

    /**
     * Nas本地查询传输已经完成
     */
    const val NAS_STATUS_DOWNLOAD_DONE_PASS = "3"

    /**
     * Nas本地查询传输暂停
     */
    const val NAS_STATUS_DOWNLOAD_PAUSE = "0"

    /**
     * Nas本地查询传输取消
     */
    const val NAS_STATUS_DOWNLOAD_CANCEL = "4"

    /**
     * Nas本地查询全部
     */
    const val NAS_STATUS_DOWNLOAD_ALL = ""


    /**
     * Nas本地查询全部结束
     */
    const val NAS_STATUS_DOWNLOAD_ALL_DONE = "2,3"

    /**
     * Nas本地查询全部传输中
     */
    const val NAS_STATUS_DOWNLOAD_ALL_TRANSFER = "0,1,4"
    /**
     * Nas本地错误
     */
    const val NAS_STATUS_DOWNLOAD_ERROR = "5"
}
