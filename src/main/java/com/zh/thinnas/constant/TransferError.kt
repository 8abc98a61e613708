/*
 * Fixed Chinese message strings that say how a transfer, upload, download or folder backup ended
 * or why it stopped. They cover network faults, cancel, pause, delete and restart, missing files
 * and folders, zero-size files, space state and login, and success. Each one is a read-only val on
 * a singleton object, so the text itself is the value that other code shows or compares.
 */
package com.zh.thinnas.constant

/**
 * The messages are not unique. TRANSFER_EROOR_SUCCESS and TRANSFER_EROOR_FILE_SIZE_NO_CONENT hold
 * the same text, and so do TRANSFER_EROOR_CATEGORY_NO_FOUND and TRANSFER_EROOR_CATEGORY_IO.
 * Comparing a stored message by equality therefore cannot tell those pairs apart. Because the
 * properties are val rather than const val, they are not compile-time constants: they cannot be
 * used as annotation arguments, and Java code reads them through getters on the object's INSTANCE.
 */
object TransferError {
    /**
     * 网络类型不匹配
     */
     val TRANSFER_EROOR_MISMATCH = "网络类型不匹配"

    /**
     * 空间网络异常
     */
     val TRANSFER_EROOR_NETWORK = "网络错误"

    /**
     * 空间网络超时
     */
     val TRANSFER_EROOR_NETWORK_TIMEOUT = "网络连接超时"

    /**
     * 下载已取消
     */
     val TRANSFER_EROOR_CANCLE = "已取消"

    /**
     * 下载暂停
     */
     val TRANSFER_EROOR_PAUSE = "已暂停"

    /**
     * 下载已删除
     */
     val TRANSFER_EROOR_DELETE = "已删除"

    /**
     * 重新开始下载
     */
     val TRANSFER_EROOR_RESTART = "重新开始下载"
    /**
     * 文件创建错误
     */
     val TRANSFER_EROOR_CREATE_FILE = "文件创建失败"
    /**
     * 文件夹没有父级文件夹
     */
     val TRANSFER_EROOR_NO_PARENT_CATEGORY = "没有父级文件夹"
    /**
     * 上传下载失败
     */
     val TRANSFER_EROOR_ERROR = "失败,请重试"

    /**
     * NAS内部数据库错误
     */
     val TRANSFER_EROOR_DATEBASE = "数据库错误"

    /**
     * 空间状态不正常
     */
     val TRANSFER_EROOR_ERROR_SPACE = "空间状态不正常,既不是我的硬盘也不是设备空间"

    /**
     * 请先选择空间
     */
     val TRANSFER_EROOR_ERROR_NO_CHOICE_SPACE = "请先选择空间"

    /**
     * 上传出错
     */
     val TRANSFER_EROOR_UPLOAD = "上传出错"

    /**
     * 下载出错
     */
     val TRANSFER_EROOR_DOWNLOAD = "下载出错"

    /**
     * 文件不存在
     */
     val TRANSFER_EROOR_NO_FILE = "文件不存在"

    /**
     * 文件夹不存在
     */
     val TRANSFER_EROOR_NO_CATEGORY = "文件夹不存在"

    /**
     * 文件下载流出错
     */
     val TRANSFER_EROOR_NO_STREAM = "文件下载流出错"

    /**
     * 文件传输成功
     */
     val TRANSFER_EROOR_SUCCESS = "成功"

    /**
     * 取消网络请求
     */
     val TRANSFER_EROOR_CANCEL_REQUEST = "取消网络请求"

    /**
     * 文件大小不为0
     */
     val TRANSFER_EROOR_FILE_SIZE_NO_CONENT = "成功"


    /**
     * 创建的文件大小为0
     */
     val TRANSFER_EROOR_CREATE_FILE_NO_CONENT = "文件大小为0"

    /**
     * 文件夹中存在大小为0的文件
     */
     val TRANSFER_EROOR_CREATE_CATEGORY_FILE_NO_CONENT = "文件夹中存在文件大小为0"
    /**
     * 文件夹没有找到
     */
     val TRANSFER_EROOR_CATEGORY_NO_FOUND = "文件夹备份出错"
    /**
     * 文件夹读写异常
     */
     val TRANSFER_EROOR_CATEGORY_IO = "文件夹备份出错"
    /**
     * 文件没有找到
     */
     val TRANSFER_EROOR_FILE_NO_FOUND = "文件没有找到"

    /**
     * 文件流异常
     */
     val TRANSFER_EROOR_FILE_IO = "文件流异常"

    /**
     * 文件夹备份太多了
     */
     val TRANSFER_EROOR_CATOGORY_ERROR_COUNT = "文件备份数量"

    /**
     * 七牛创建临时文件失败
     */
     val TRANSFER_EROOR_CREATE_FILE_QINIU_TEMP = "七牛创建临时目录失败"

    /**
     * 4g网络禁止自动备份
     */
     val TRANSFER_EROOR_CREATE_BACKUP_4G = "网络为4g"

    /**
     * 文件夹里面文件丢失
     */
     val TRANSFER_EROOR_CATEGORY_FILE_NO_EXIT = "文件夹中文件没有找到不存在"

    /**
     * 文件夹里面没有文件
     */
     val TRANSFER_EROOR_CATEGORY_NO_COUNT = "文件夹下面没有文件"

    /**
     * 没有开启同步功能
     */
     val TRANSFER_EROOR_CATEGORY_BACKUP_NO_SYNC = "没有开启同步功能"

    /**
     * 网络不可用
     */
     val TRANSFER_EROOR_CATEGORY_BACKUP_NO_NETWORK = "网络不可用"

    /**
     * 空间登录超时
     */
     val TRANSFER_EROOR_ERROR_SPACE_LOGIN_TIMEOUT = "空间登录过期,请重新登录"

    /**
     * 空间不足
     */
     val TRANSFER_EROOR_ERROR_NO_ENOUGH_SPACE = "空间不足"

    /**
     * 空间登录失败
     */
     val TRANSFER_EROOR_ERROR_SPACE_LOGIN_ERROR = "空间登录失败,请重新登录"

}
