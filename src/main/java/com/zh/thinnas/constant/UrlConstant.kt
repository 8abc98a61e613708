/*
 * Holds the app's network addresses and some shared app state in one Kotlin object, so every
 * caller reads and writes the same single instance. BASE_URL and the two hotspot URLs are read
 * from JVM system properties, falling back to built-in defaults. The endpoint constants are
 * relative paths under "/majordom", and the help-page and share links are absolute URLs. The
 * MutableLiveData fields and plain vars hold process-wide state that any component can observe or
 * change. SHARE_NOT_GET collects selected paths into a list that callers can test a path against.
 */
package com.zh.thinnas.constant

import androidx.lifecycle.MutableLiveData
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus
import com.zh.thinnas.model.DeviceDiskInfo
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.UnBindDeviceStatus

object UrlConstant {
    /**
     * Because this is a getter and not a stored value, the property lookup runs on every access,
     * so changing "thinnas.baseUrl" at runtime affects later reads; if the property is unset, the
     * default URL is returned.
     */
    val BASE_URL: String get() = System.getProperty("thinnas.baseUrl", "https://api.vendor.example/")

    /**
     * Only INTERFACE2_LATELY_DOWNLOAD and INTERFACE2_LATELY_UPLOAD are built from this prefix; the
     * other paths spell "/majordom" out literally, so editing this value alone does not move them.
     */
    const val major = "/majordom"
    const val webDav = "/webdav"

    /**
     * As a const, this value is inlined at each use site when compiling, so changing it needs a
     * rebuild of every caller.
     */
    const val NoChangeDevice = true

    const val INTERFACE2_CHECK_NAS_PASSWORD = "/majordom/api/v1/confirm"

    const val INTERFACE2_PING = "/majordom/api/v1/ping"

    const val INTERFACE2_CREATE_DIR_BY_PATH = "/majordom/api/v1/dir/by_path"

    const val INTERFACE2_DIR_QUERY_MOVE = "/majordom/api/v1/dir/movie"
    const val INTERFACE2_DIR_QUERY = "/majordom/api/v3/dir"

    /**
     * The create, rename and delete constants here all hold "/majordom/api/v1/dir", so any lookup
     * keyed only by the path string, such as a contains test on SHARE_NOT_GET, cannot tell them
     * apart.
     */
    const val INTERFACE2_DIR_CREATE = "/majordom/api/v1/dir"
    const val INTERFACE2_DIR_RENAME = "/majordom/api/v1/dir"
    const val INTERFACE2_DIR_MOVE = "/majordom/api/v1/dir/move"
    const val INTERFACE2_DIR_DELETE = "/majordom/api/v1/dir"

    const val INTERFACE2_FILE_RANDOM = "/majordom/api/v2/banner/water"
    const val INTERFACE2_FILE_DELETE = "/majordom/api/v1/file"
    const val INTERFACE2_FILE_MOVE = "/majordom/api/v1/file/move"
    const val INTERFACE2_FILE_QUERY_MOVE = "/majordom/api/v1/file/movie"
    const val INTERFACE2_FILE_RENAME = "/majordom/api/v1/file"
    const val INTERFACE2_FILE_MARK_ADD = "/majordom/api/v1/mark"
    const val INTERFACE2_FILE_MARK_DELETE = "/majordom/api/v1/mark"
    const val INTERFACE2_FILE_QUERY = "/majordom/api/v2/file/all"
    const val INTERFACE2_FILE_QUERY_DELETE = "/majordom/api/v1/recycle"
    const val INTERFACE2_FILE_BATCH_DELETE_REAL = "/majordom/api/v1/recycle"
    const val INTERFACE2_FILE_BATCH_MOVE = "/majordom/api/v3/file/batch/move"
    const val INTERFACE2_FILE_BATCH_COPY = "/majordom/api/v3/file/batch/copy"
    const val INTERFACE2_FILE_BATCH_DELETE = "/majordom/api/v3/file/batch/delete"

    const val INTERFACE2_FILE_QUERY_ALBUM = "/majordom/api/v1/dir/picture"
    const val INTERFACE2_FILE_QUERY_AUDIO = "/majordom/api/v1/dir/audio"
    const val INTERFACE2_FILE_QUERY_DOCUMENT = "/majordom/api/v1/dir/all"
    const val INTERFACE2_FILE_LATELY = "/majordom/api/v1/file/lately"
    const val INTERFACE2_FILE_COLLECTION_DELETE = "/majordom/api/v1/collect"
    const val INTERFACE2_FILE_COLLECTION_ADD = "/majordom/api/v1/collect"
    const val INTERFACE2_FILE_QUERY_COLLECTION = "/majordom/api/v2/collect"

    const val INTERFACE2_DOWNLOAD_TO_NAS_LIST = "/majordom/api/v1/download"
    const val INTERFACE2_DOWNLOAD_TO_NAS_ADD = "/majordom/api/v1/download/add"
    const val INTERFACE2_DOWNLOAD_TO_NAS_CONTROL = "/majordom/api/v1/download/control"
    const val INTERFACE2_DOWNLOAD_TO_NAS_CANCEL = "/majordom/api/v1/download/cancel"
    const val INTERFACE2_DOWNLOAD_TO_NAS_DELETE = "/majordom/api/v1/download/delete"

    const val INTERFACE2_FILE_SHARE = "/majordom/api/v1/file/share"
    const val INTERFACE2_FILE_QUERY_SHARE = "/majordom/api/v1/file/share"

    const val INTERFACE2_FILE_RESTORE = "/majordom/api/v1/recycle/restore"

    const val INTERFACE2_RAID = "/majordom/api/v1/raid"
    const val INTERFACE2_RAID_FORMAT = "/majordom/api/v1/device/format_raid"
    const val INTERFACE2_RAID_RESET = "/majordom/api/v1/raid/reset"
    const val INTERFACE2_RAID_PROGRESS = "/majordom/api/v1/raid/progress"
    const val INTERFACE2_RAID_CANDIDATES = "/majordom/api/v1/raid/candidates"
    /**
     * This holds the same string as INTERFACE2_DEVICE_RESTART, so listing it in SHARE_NOT_GET also
     * matches the restart path.
     */
    const val INTERFACE2_RAID_DELETE = "/majordom/api/v1/device/reboot"

    const val INTERFACE2_RENAME_RAID = "/majordom/api/v1/device/rename_raid"
    const val INTERFACE2_RENAME_DEVICE = "/majordom/api/v1/device/rename_dev"
    const val INTERFACE2_UNMOUNT_DISK = "/majordom/api/v1/device/umount_disk"
    const val INTERFACE2_MOUNT_DISK = "/majordom/api/v1/device/mount_disk"
    const val INTERFACE2_PARTITION_DISK = "/majordom/api/v1/device/partition_disk"
    const val INTERFACE2_FORMART_DISK = "/majordom/api/v1/device/format_disk"
    const val INTERFACE2_DEVICE_TURN_OFF = "/majordom/api/v1/device/poweroff"
    const val INTERFACE2_DEVICE_RESTART = "/majordom/api/v1/device/reboot"

    const val INTERFACE2_QUERY = "/majordom/api/v1/file/query"
    /**
     * This shares its value with INTERFACE2_DEVICE_INFO, which is listed in SHARE_NOT_GET, so a
     * membership test on that list also matches this constant's path.
     */
    const val INTERFACE2_SPACE_RUN = "/majordom/api/v1/device/device_info"
    const val INTERFACE2_BIND_SPACE = "/majordom/api/v1/device/bind_space"
    const val INTERFACE2_SPACE_UNBIND = "/majordom/api/v1/device/unbind_space"
    const val INTERFACE2_RENAME_SPACE = "/majordom/api/v1/device/rename_space"
    const val INTERFACE2_DEVICE_UNBIND = "/majordom/api/v1/device/unbind_device"
    const val INTERFACE2_BIND = "/majordom/api/v1/device/bind"
    const val INTERFACE2_LOGIN = "/majordom/api/v1/login"
    const val INTERFACE2_REFRESH_TOKEN = "/majordom/api/v1/refresh_token"

    const val INTERFACE2_QINIU_FILE_DOWNLOAD_TOKEN = "/majordom/api/v1/qiniu/token/download"
    const val INTERFACE2_QINIU_FILE_UPLOAD_TOKEN = "/majordom/api/v1/qiniu/token/upload"

    const val INTERFACE2_QINIU_USED_SPACE = "/majordom/api/v1/qiniu/used_space"

    const val INTERFACE2_CREATE_SPACE = "/majordom/api/v1/device/create_space"
    const val INTERFACE2_FIRMWARE_VERSION = "/majordom/api/v1/device/get_version"
    const val INTERFACE2_FIRMWARE_UPGRADE = "/majordom/api/v1/device/upgrade"
    const val INTERFACE2_FIRMWARE_UPGRADE_PROGRESS = "/majordom/api/v1/device/get_upgrade"

    const val INTERFACE2_SPACE_INFO = "/majordom/api/v1/device/space_info"
    const val INTERFACE2_DEVICE_INFO = "/majordom/api/v1/device/device_info"

    const val INTERFACE2_LIST_SPACE = "/majordom/api/v1/device/list_space"
    const val INTERFACE2_BT_QUERY = "/majordom/api/v1/bt"
    const val INTERFACE2_BT_ADD = "/majordom/api/v1/bt"
    const val INTERFACE2_BT_DELETE = "/majordom/api/v1/bt/control/delete"
    const val INTERFACE2_BT_START = "/majordom/api/v1/bt/control/start"
    const val INTERFACE2_BT_STOP = "/majordom/api/v1/bt/control/stop"

    const val INTERFACE2_TUNNEL_NET = "/majordom/api/v1/tunne/set_tunnel"
    val INTERFACE2_DEVICE_WIFI_LIST: String get() = System.getProperty("thinnas.hotspotUrl", "http://10.5.5.1:5000") + "/getwifis"
    val INTERFACE2_DEVICE_WIFI_CONFIG: String get() = System.getProperty("thinnas.hotspotUrl", "http://10.5.5.1:5000") + "/setwifi"

    const val INTERFACE2_DEVICE_QRCODE = "/majordom/api/v1/qrcode"

    /**
     * Concatenating two consts is allowed in a const initializer, giving
     * "/majordom/api/v3/file/download" here and "/majordom/api/v3/dir" on the next line, the same
     * string as INTERFACE2_DIR_QUERY.
     */
    const val INTERFACE2_LATELY_DOWNLOAD = UrlConstant.major + "/api/v3/file/download"
    const val INTERFACE2_LATELY_UPLOAD = UrlConstant.major + "/api/v3/dir"

    /**
     * These LiveData holders start without a value, so observers are first called only after
     * something sets them. As with any MutableLiveData, setValue must run on the main thread,
     * while postValue can be called from others.
     */
    val deviceSpaceNas = MutableLiveData<DeviceSpaceBean>()
    val user = MutableLiveData<UserBean>()

    val deviceSpaceChange = MutableLiveData<BindSpaceOrUnBindSpaceStatus>()
    val deviceChange = MutableLiveData<UnBindDeviceStatus>()
    val deviceDiskInfo = MutableLiveData<DeviceDiskInfo>()
    /**
     * Unlike the holders above, these start at false, so an observer that becomes active receives
     * false at once, before any refresh is signalled.
     */
    val refreshDownload = MutableLiveData<Boolean>(false)
    val refreshUpload = MutableLiveData<Boolean>(false)
    val refreshShare = MutableLiveData<Boolean>(false)
    /**
     * Starts empty until assigned. Every reader shares this one field, and nothing here guards
     * concurrent access.
     */
    var TOKEN_CLOUD: String = ""

    /**
     * Built once when the object is first initialized. The entry from
     * INTERFACE2_DEVICE_WIFI_CONFIG therefore keeps the URL the property gave at that moment and
     * does not follow later property changes. Entries are compared as plain strings, so their
     * order does not matter for a contains check.
     */
    val SHARE_NOT_GET = listOf<String>(
        INTERFACE2_RAID,
        INTERFACE2_RENAME_RAID,
        INTERFACE2_RENAME_DEVICE,
        INTERFACE2_SPACE_UNBIND,
        INTERFACE2_RENAME_SPACE,
        INTERFACE2_CREATE_SPACE,
        INTERFACE2_LOGIN,
        INTERFACE2_BIND_SPACE,
        INTERFACE2_BIND,
        INTERFACE2_DEVICE_WIFI_CONFIG,
        INTERFACE2_QINIU_FILE_DOWNLOAD_TOKEN,

        INTERFACE2_DEVICE_INFO,

        INTERFACE2_CHECK_NAS_PASSWORD,
        INTERFACE2_RAID_RESET,
        INTERFACE2_RAID_FORMAT,
        INTERFACE2_RAID_DELETE
    )

    var CIRCLE_URL_HOME_TOURIST =
        "http://circle_test.vendor.example/main/choice?uid=YOUR_TOURIST_UID"
    /**
     * This ends in "uid=" with nothing after it, so a user id appended to the string becomes the
     * parameter value. Being a var, the whole address can also be replaced at runtime.
     */
    var CIRCLE_URL_HOME = "http://circle_test.vendor.example/main/choice?uid="
    const val CIRCLE_URL_KNOW = "http://circle_test.vendor.example/qa?n=1"

    const val SHARE_VIDEO_URL = "http://videoshared.vendor.example/video/"

    var INVITE_USER_URL = "http://circle_test.vendor.example/shared/invitereg/"

    const val USER_COIN = "http://circle_test.vendor.example/shared/gold/"

    /**
     * Process-wide flag that starts false. Because it lives in the object, it resets only when the
     * process restarts.
     */
    var isStartTickerLoop = false

    const val USER_SIGN = "http://circle_test.vendor.example/shared/signin/"

    const val YINGYONGBAO = "https://a.app.qq.com/o/simple.jsp?pkgname=com.zh.thinnas"

    /**
     * These help links are fixed strings on the default host and do not follow the
     * "thinnas.baseUrl" property that BASE_URL reads.
     */
    const val HOW_TO_REGISTER = "https://api.vendor.example/jqkj/fileupload/help/registrationGuide.html"
    const val HOW_TO_BIND_DEVICE = "https://api.vendor.example/jqkj/fileupload/help/bondedDevices.html"

    const val HOW_TO_SHARE = "https://api.vendor.example/jqkj/fileupload/help/shareFiles.html"

    const val CLOUD_AGREEMENT = "https://api.vendor.example/jqkj/fileupload/help/userAgreement.html"
    const val SECRITY_AGREEMENT = "https://api.vendor.example/jqkj/fileupload/help/privacyAgreement.html"

    const val CLOUD_FREE_SPACE = "https://api.vendor.example/jqkj/fileupload/help/freeCloudApplication.html"
    const val OREHER_TO_SHARE_SPACE = "https://api.vendor.example/jqkj/fileupload/help/otherUsersUhareSpace.html"
    const val ORTHER_SHARE_SPACE = "https://api.vendor.example/jqkj/fileupload/help/gainSharingSpace.html"

    const val PROMOTION_GUIDE = "https://api.vendor.example/jqkj/fileupload/help/promotionGuide.html "
    const val USER_AGREEMENT = "https://api.vendor.example/jqkj/fileupload/help/registerAgreement.html"


    /**
     * Kept only in memory: it is false again after every process start, however it was set before.
     */
    var checkUserIsSuccess = false
}
