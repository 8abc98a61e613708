/*
 * Holds app-wide constants in one Kotlin object: intent extra keys, request codes, numeric and
 * string state codes, server file-type and sort strings, file-extension sets and default download
 * folders. Most members are const vals, which the compiler copies into each caller; the rest are
 * runtime vals and vars built when the object is first initialised. The folder paths among them
 * read MyApplication.context at that moment. Each group keeps its own numbering, so the same value
 * recurs with unrelated meanings, as 0 does in INDEX_FIRST, LAYOUT_MANAGER_SORT_GRIDLAYOUT and
 * BT_STATUS_STOP.
 */
package com.zh.thinnas.constant

import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.model.FastCategoryBean

/**
 * 常量
 */

object AppConstant {

    /**
     * Request codes for startActivityForResult. 257 and 258 are adjacent, so one onActivityResult
     * can tell the phone and NAS BT requests apart by this value alone.
     */
    const val ACTIVITY_REQUEST_CODE = 1
    /**
     * Its value 0 is the same number Android uses for Activity.RESULT_CANCELED, so the two can't
     * be told apart by value.
     */
    const val ACTIVITY_RESULT_CODE = 0
    const val ACTIVITY_REQUEST_CODE_PHONE_BT = 257
    const val ACTIVITY_REQUEST_CODE_NAS_BT = 258

    /**
     * Used as a FileProvider authority, so it has to equal the authorities attribute of the
     * provider declared in the manifest, or getUriForFile will not find it.
     */
    const val AUTHORITIES = "com.zh.thinnas.fileProvider"

    const val PATHS = "PATHS"
    const val INDEX = "INDEX"
    /**
     * The top-bar states are not in click order: cancel is 1 and more is 2, so code must compare
     * against the names, not assume a sequence.
     */
    const val TOP_NO_SHOW = 0
    const val TOP_CLICK_MORE = 2
    const val TOP_CLICK_CANCLE = 1
    const val BOTTOMSHOW = "BOTTOMSHOW"
    const val BOTTOM_NO_SHOW = 0
    const val BOTTOM_SHOW_COPY = 1
    const val BOTTOM_SHOW_MOVE = 2
    const val BOTTOM_SHOW = 3
    const val OFFLINE = "OFFLINE"
    const val CONNECT = "Connect"


    /**
     * INDEX_FIRST and INDEX_ALBUM number one set of tabs, while the INDEX_DOWNLOAD_* values number
     * another from 0, so equal values here do not clash.
     */
    const val INDEX_FIRST = 0      //文件
    const val INDEX_ALBUM = 1      //相册
    const val INDEX_DOWNLOAD_BOOK = 0      //下载·书签
    const val INDEX_DOWNLOAD_DISCOVER = 1     //下载·发现
    const val INDEX_DOWNLOAD_ING = 2  //下载·正在下载
    const val INDEX_DOWNLOAD_DONE = 3     //下载·已完成
    /**
     * The five download indexes 0 to 4 are positions in mDownloadTitles, for example
     * mDownloadTitles[INDEX_DOWNLOAD_NAS] is the fifth title; a new download tab needs both a
     * title and an index here.
     */
    const val INDEX_DOWNLOAD_NAS = 4   //下载·NAS下载



    const val INDEX_MINE = 5
    const val INDEX_FILE = 4
    const val INDEX_AUDIO = 6 //音频

    /**
     * An Array, so its elements can still be reassigned at runtime even though the reference is a
     * val.
     */
    val mDownloadTitles = arrayOf("书签", "发现", "BT下载任务", "BT已完成", "普通文件下载")
    const val LAYOUTMANAGER = "LAYOUTMANAGER"
    /**
     * Layout modes 0, 1 and 2, stored under the LAYOUTMANAGER key.
     */
    const val LAYOUT_MANAGER_SORT_GRIDLAYOUT = 0
    const val LAYOUT_MANAGER_SORT_LINEARLAYOUT = 1
    const val LAYOUT_MANAGER_SORT_TIMELAYOUT = 2

    const val RESULT = "RESULT"

    const val TITLE = "TITLE"
    const val USERNAME = "USERNAME"
    const val PASSWORD = "PASSWORD"
    const val DATA = "DATA"
    const val REMOVE_CATEGORY_FLAG = "REMOVE_CATEGORY_FLAG"
    const val FLAG_TO_TV = "FlagToTV"
    const val QUERY = "QUERY"
    const val SORT = "SORT"

    const val FILE_TYPE_DEFAULT = ""
    const val FILE_TYPE_NO = ""
    const val FILE_TYPE_BANNER = "banner"
    const val FILE_TYPE_AD_IMAGE = "adpicture"
    const val FILE_TYPE_AD_VIDEO = "advideo"
    const val FILE_TYPE_FOLDER_VIDEO_DETAIL = "dir-video-detail"
    const val FILE_TYPE_FOLDER_VIDEO = "dir-video"
    /**
     * Comma-separated type lists, presumably sent as a filter; no spaces appear between entries.
     */
    const val FILE_TYPE_FORWARD = "dir-file,dir-picture,dir-video,dir-audio,video"
    const val FILE_TYPE_FILE_AND_FOLDER = "dir-file,dir-picture,dir-video,dir-audio,file"
    const val FILE_TYPE_FOLDER_PICTURE = "dir-picture"
    const val FILE_TYPE_FOLDER_AUDIO = "dir-audio"
    const val FILE_TYPE_FOLDER_FILE = "dir-file"
    const val FILE_TYPE_IMAGE = "picture"
    /**
     * "image" is a second spelling for pictures and does not appear in any of the combined type
     * lists built below.
     */
    const val FILE_TYPE_IMAGE2 = "image"

    const val FILE_TYPE_VIDEO = "video"
    const val FILE_TYPE_AUDIO = "audio"
    const val FILE_TYPE_FILE = "file"
    const val FILE_TYPE_EXCEL = "excel"
    const val FILE_TYPE_WORD = "word"
    const val FILE_TYPE_PPT = "ppt"
    const val FILE_TYPE_PDF = "pdf"
    const val FILE_TYPE_TXT = "txt"
    const val FILE_TYPE_PNG = "png"
    const val FILE_TYPE_JPG = "jpg"
    const val FILE_TYPE_JPEG = "jpeg"
    const val FILE_TYPE_GIF = "gif"
    const val FILE_TYPE_UNKNOW = "unknown"

    /**
     * The three names are declared above: an object initialiser may not read a property declared
     * further down, even a const one. If they became plain vals, the order would matter the same
     * way.
     */
    val FILE_TYPE_CLOUD = hashSetOf(FILE_TYPE_AD_VIDEO, FILE_TYPE_AD_IMAGE, FILE_TYPE_BANNER)
    const val CLOUD_SPACE_ID = "***"

    /**
     * Built by string templates from const vals, so the result is itself a compile-time constant;
     * it expands to the four folder types followed by picture, video, audio and file.
     */
    const val FILE_TYPE_All_AND_FOLDER = "$FILE_TYPE_FOLDER_FILE,$FILE_TYPE_FOLDER_PICTURE,$FILE_TYPE_FOLDER_VIDEO,$FILE_TYPE_FOLDER_AUDIO,$FILE_TYPE_FILE,$FILE_TYPE_IMAGE,$FILE_TYPE_VIDEO,$FILE_TYPE_AUDIO"
    const val FILE_TYPE_All_FILE = "$FILE_TYPE_IMAGE,$FILE_TYPE_VIDEO,$FILE_TYPE_AUDIO,$FILE_TYPE_FILE"
    const val FILE_TYPE_FOLDER_ALL = "$FILE_TYPE_FOLDER_FILE,$FILE_TYPE_FOLDER_PICTURE,$FILE_TYPE_FOLDER_VIDEO,$FILE_TYPE_FOLDER_AUDIO"
    /**
     * Expands to "picture,dir-picture"; each ADN pair below lists one item type with its folder
     * type in the same way.
     */
    const val FILE_TYPE_IMAGE_ADN_FOLDER = "$FILE_TYPE_IMAGE,$FILE_TYPE_FOLDER_PICTURE"
    const val FILE_TYPE_VIDEO_ADN_FOLDER = "$FILE_TYPE_VIDEO,$FILE_TYPE_FOLDER_VIDEO"
    const val FILE_TYPE_AUDIO_ADN_FOLDER = "$FILE_TYPE_AUDIO,$FILE_TYPE_FOLDER_AUDIO"
    const val FILE_TYPE_VIDEO_ADN_PICTURE = "$FILE_TYPE_IMAGE,$FILE_TYPE_VIDEO"
    const val FILE_TYPE_FILE_ADN_FOLDER = "$FILE_TYPE_FILE,$FILE_TYPE_FOLDER_FILE"

    /**
     * Each sort value is a field name plus asc or desc, separated by one space, for example "size
     * desc".
     */
    const val SORT_FILE_NAME_ASC = "file_name asc"
    const val SORT_FILE_SIZE_ASC = "size asc"
    const val SORT_FILE_TIME_ASC = "created_at asc"
    const val SORT_FILE_UPDATE_TIME_ASC = "updated_at asc"
    const val SORT_FILE_TYPE_ASC = "file_type asc"

    const val SORT_FILE_NAME_DESC = "file_name desc"
    const val SORT_FILE_SIZE_DESC = "size desc"
    const val SORT_FILE_TIME_DESC = "created_at desc"
    const val SORT_FILE_UPDATE_TIME_DESC = "updated_at desc"
    /**
     * Unlike the other sort values, the default and hide-category entries do not follow the
     * field-plus-direction form.
     */
    const val SORT_FILE_DEFAULT = "defult"
    const val SORT_FILE_HIDE_CATEGORY = "hide category"
    const val SORT_FILE_TYPE_DESC = "file_type desc"


    const val CATEGORY_DELETE_ALL = "CATEGORY_DELETE_ALL"
    const val CATEGORY_DELETE_ONLY = "CATEGORY_DELETE_ONLY"
    /**
     * Where a category was opened from, numbered 0 to 3.
     */
    const val CATEGORY_FORM_DOCUMENT = 0
    const val CATEGORY_FORM_DOWNLOAD = 1
    const val CATEGORY_FORM_UPLOAD = 2
    const val CATEGORY_FORM_SHARE =3

    const val BT_TYPE_MAGNETIC = "magnetic-link"
    const val BT_TYPE_NORMAL = "normal-link"
    const val BT_TYPE_FILE = "bt-local-file"
    const val BT_TYPE_LOCAL_FILE = "bt-file"
    /**
     * BT task states 1 to 6, with 0 for stopped and 7 kept private; the comma-separated lists
     * below repeat these codes as written digits.
     */
    const val BT_STATUS_CHECKING = 1
    const val BT_STATUS_CHECKED = 2
    const val BT_STATUS_DOWNLOAD_SATRT = 3
    const val BT_STATUS_DOWNLOAD_ING = 4
    const val BT_STATUS_DOWNLOAD_END = 5
    const val BT_STATUS_DOWNLOAD_ENDING = 6
    private const val BT_STATUS_NOT_FIND_ = 7
    /**
     * These lists are literal text, not built from the constants above, so renumbering a status
     * means editing them by hand. DOING {1,3,4,5} and DONE {0,2,6} share no code and together
     * cover 0 to 6, while 7 appears only in NOT_STOP.
     */
    const val BT_STATUS_DOING = "1,3,4,5"
    const val BT_STATUS_DONE = "0,2,6"
    const val BT_STATUS_NOT_STOP = "0,1,3,4,5,7"
    const val BT_STATUS_STOP = 0

    /**
     * Being const false, any branch that tests it is decided at compile time.
     */
    const val IS_OPEN_CACHE = false
    /**
     * Cache kinds are digit strings "0" to "5", not ints.
     */
    const val CACHE_TYPE_FILE = "0"
    const val CACHE_TYPE_ALBUM = "1"
    const val CACHE_TYPE_VIDEO = "2"
    const val CACHE_TYPE_AUDIO = "3"
    const val CACHE_TYPE_COLLECTION = "4"
    const val CACHE_TYPE_SHARE = "5"


    /**
     * Upper bound on kept search history entries.
     */
    const val SEARCH_HISTORY_MAX_SIZE = 6
    const val SPACE_BIND = 0
    const val SPACE_UNBIND = 1
    /**
     * Visibility flags as strings "0" to "2".
     */
    const val DEFAULT = "0"
    const val SHOW = "1"
    const val HIDE = "2"
    const val SHOWDEFAULT = "SHOWDEFAULT"
    const val TOURIST_USER_ID = "47231dcf8c0947b0baace15c4d21ad11"

    const val MY_NAS = "我的NAS"
    const val SPACE_NAS = "nas"
    const val SPACE_CLOUE = "cloud"

    const val AVDETAIL_REMOVE_FILE = "removeFile"
    const val REQUEST_CODE_SCAN_GALLERY = 256
    const val HEADER_REQUEST_CODE_CHOOSE = 256

    const val TIP_AUTO_BACK_UP = "backup"
    const val TIP_RECYCLE = "tiprecycle"
    const val TRANSFER_UPLOAD = "1"
    const val TRANSFER_DOWN = "2"
    const val REQUEST_CODE = "REQUEST_CODE"
    const val TIME_OUT = "TIMEOUT"

    const val SELECT_FILE_TYPE = "SELECT_FILE_TYPE"
    const val PHONE_NUM = "phoneNum"
    /**
     * A Long constant, not an Int.
     */
    const val USER_TYPE_STATISTICS = 300000L

    const val IS_SCENE = "isScene"

    const val LOGIN_SUCCESS_ITEM = "item"

    const val MOB_MOMENTS = "monents"
    const val MOB_WX = "wx"
    const val MOB_QRCODE = "qrcode"
    const val MOB_COLLECTION = "collection"
    const val MOB_COPY = "copy"
    const val MOB_TO_NAS = "tonas"
    const val MOB_TO_SAVE_LOCAL = "save_local"


    /**
     * Fixed path of the primary shared storage root; the paths in FIRST_CATEGORY_NAMES are written
     * out with the same prefix rather than built from this value.
     */
    const val lSDCard = "/storage/emulated/0"
    /**
     * Both refresh constants are 1000 and can be changed independently.
     */
    const val DEFAULT_REFRESH_TIME = 1000
    const val DEFAULT_REFRESH_TIME_1000 = 1000

    const val HTTP_INTRANET = "http://192.168"

    const val RECYCLERVIEW_ITEM_REFRESH_ATTRIBUTE = "refresh"

    const val dbPerCount = 50
    const val OBTAIN_SPACE = "OBTAIN_SPACE"

    /**
     * The version pair and the boolean pair map the strings oppositely: "0" is TRUE_VERSION but
     * FALSE, so callers must use the matching pair.
     */
    const val TRUE_VERSION = "0"
    const val FALSE_VERSION = "1"
    const val TRUE = "1"
    const val FALSE = "0"


    /**
     * Playback states 1 to 5, with the prepared state added later as 6.
     */
    const val AUDIO_PLAY_STATUS_INIT = 1
    const val AUDIO_PLAY_STATUS_PLAYING = 2
    const val AUDIO_PLAY_STATUS_PAUSE = 3
    const val AUDIO_PLAY_STATUS_STOP = 4
    const val AUDIO_PLAY_STATUS_ERROR = 5
    /**
     * Playback order modes, stored as strings.
     */
    const val AUDIO_PLAY_SORT_ORDER = "order"
    const val AUDIO_PLAY_SORT_ONLYONE = "onlyone"
    const val AUDIO_PLAY_SORT_RANDOM = "random"
    const val AUDIO_PLAY_SORT_RECYCLE = "recycle"
    const val AUDIO_PLAY_STATUS_PREPERED = 6


    /**
     * Page names stored as plain strings for comparison, not derived from class names, so renaming
     * a class does not change them.
     */
    const val PAGE_NAME_CATEGORY_ACTIVITY = "CategoryListThirdActivity"
    const val PAGE_NAME_AVAUDIOSECOND_ACTIVITY = "AVAudioSecondActivity"
    const val PAGE_NAME_FRAGMENT_FILE2 = "HomeFragment"
    const val PAGE_NAME_File = "File"
    const val PAGE_NAME_Album = "Album"
    const val PAGE_NAME_Video = "Video"
    const val PAGE_NAME_Collection = "Collection"
    const val PAGE_NAME_Share = "Share"
    const val PAGE_NAME_FRAGMENT_VIDEO_SMALL = "AVVideoListSecondSmallVideoFragment"
    const val PAGE_NAME_FRAGMENT_VIDEO_ALL = "AVVideoListSecondAllVideoFragment"
    /**
     * Share modes: 1 without and 2 with a secret.
     */
    const val  SHARE_NO_SECRECT=1
    const val SHARE_SECRECT=2




    //////////////通知相关的参数
    const val KEY_MESSAGE = "message"
    /**
     * Keys for reading notification payload extras; the n_-prefixed group is a separate set from
     * message, extras and title above.
     */
    const val KEY_EXTRAS = "extras"
    const val KEY_TITLE = "title"

    const val KEY_CONTENT_NOTIFICATION = "n_content"
    const val KEY_EXTRAS_NOTIFICATION = "n_extras"
    const val KEY_MSGID_NOTIFICATION = "msg_id"
    const val KEY_WHICH_PUSH_SDK_NOTIFICATION = "rom_type"
    const val KEY_TITLE_NOTIFICATION = "n_title"


    /**
     * Two delay values, 5000 and 1000, for the refresh widget.
     */
    const val SMART_REFRESH_DELAY_TIME = 5000
    const val SMART_REFRESH_DELAY_TIME_DEFAULT = 1000

    const val FROMTYPE = "FROMTYPE"

    const val FLAG_ADD_USER = "FLAG_ADD_USER"

    /**
     * Action strings compared against incoming results; FORMAT holds the same string as DELETE.
     */
    const val LOGIN_SUCCESS_DELETE = "delete"
    const val LOGIN_SUCCESS_LOGOUT = "logout"
    const val LOGIN_SUCCESS_RENAME = "rename"
    const val LOGIN_SUCCESS_TURN_OFF = "turn_off"
    const val LOGIN_SUCCESS_FORMAT = "delete"
    const val LOGIN_SUCCESS_RESTART = "restart"
    const val LOGIN_SUCCESS_LOGOUT_ORTHER = "logout_orther"
    const val LOGIN_SUCCESS_MANAGER = "manager"

    const val URL_NO_OPERATE = 999999


    const val REFRESHUPLOAD = "REFRESHUPLOAD"
    const val REFRESH_API = 5000L

    /**
     * NAS connection state, numbered 0 to 3.
     */
    const val NAS_STATUS_DEFAULT = 0
    const val NAS_STATUS_SUCCESS = 1
    const val NAS_STATUS_LOADING = 2

    const val NAS_STATUS_ERROR = 3

    /**
     * RAID states are strings, unlike the numeric NAS states above.
     */
    const val NAS_STATUS_RAID_RUNNING = "running"

    const val NAS_STATUS_RAID_BUILDING = "building"

    const val NAS_STATUS_RAID_PENDING = "pending"

    const val NAS_STATUS_RAID_ERROR = "error"

    const val BOARDCAST_BIND_DEVICE = "device"

    const val BOARDCAST_BIND_SPACE = "space"

    /**
     * The load-path modes are not ordered by name: both-shown is 0.
     */
    const val LOAD_PATH_SHOWDEFAULT_NOSHOWLOAD = 1
    const val LOAD_PATH_NOSHOWDEFAULT_SHOWLOAD = 2
    const val LOAD_PATH_SHOWDEFAULT_SHOWLOAD = 0

    /**
     * Log phases 0, 1 and 2.
     */
    const val LOG_FISRT = 0
    const val LOG_USEING = 1
    const val LOG_END = 2


    /**
     * These vars are evaluated when the object is first initialised, which happens on first access
     * to a non-const member (const reads are inlined and don't trigger it). MyApplication.context
     * must therefore be usable before that access. Each path sits under the app's private internal
     * files directory, and other code may reassign them.
     */
    var FILE_DOWN_PATH_FILE = MyApplication.context.filesDir.path + "/文件"
    var FILE_DOWN_PATH_PIC = MyApplication.context.filesDir.path + "/图片"
    var FILE_DOWN_PATH_VIDEO = MyApplication.context.filesDir.path + "/视频"
    /**
     * A subfolder of FILE_DOWN_PATH_VIDEO. The leading dot follows the hidden-folder naming
     * convention, which some file browsers and media scanners honour.
     */
    var FILE_DOWN_PATH_VIDEO_THUNBNAIL = MyApplication.context.filesDir.path + "/视频/.thumbnails"
    var FILE_DOWN_PATH_AUDIO = MyApplication.context.filesDir.path + "/音乐"
    var FILE_DEFAULT_SD_PATH = MyApplication.context.filesDir.path

    const val DOWNLOAD_FLAG = "DOWNLOAD_FLAG"
    const val BT = "BT"
    const val DISK_IS_ACTIVITY = "active"
    const val UPLOAD_CONTENT_SPAN_SIZE = 5
    const val SPACE_CHANGE = 2

    /**
     * Holds every entry of SUFFER_VIDEO followed by every entry of SUFFER_AUDIO, written out again
     * rather than built from them, so an extension added to either set must also be added here.
     * Entries are lowercase without a dot and HashSet lookup is case-sensitive, so "MP4" or ".mp4"
     * will not match unless the caller strips and lowercases the suffix.
     */
    val SUFFER_VIDEO_AUDIO = hashSetOf("3g2",
            "3gp",
            "3gp2",
            "3gpp",
            "amv",
            "asf",
            "avi",
            "divx",
            "drc",
            "dv",
            "f4v",
            "flv",
            "gvi",
            "gxf",
            "h264",
            "ismv",
            "iso",
            "m1v",
            "m2v",
            "m2t",
            "m2ts",
            "m4v",
            "mkv",
            "mov",
            "mp2",
            "mp2v",
            "mp4",
            "mp4v",
            "mpe",
            "mpeg",
            "mpeg1",
            "mpeg2",
            "mpeg4",
            "mpg",
            "mpv2",
            "mts",
            "mtv",
            "mxf",
            "mxg",
            "nsv",
            "nut",
            "nuv",
            "ogm",
            "ogv",
            "ogx",
            "ps",
            "rec",
            "rm",
            "rmvb",
            "tod",
            "ts",
            "tts",
            "vob",
            "vro",
            "webm",
            "wm",
            "wmv",
            "wtv",
            "xesc",
            "3ga",
            "a52",
            "aac",
            "ac3",
            "adt",
            "adts",
            "aif",
            "aifc",
            "aiff",
            "alac",
            "amr",
            "aob",
            "ape",
            "awb",
            "caf",
            "dts",
            "flac",
            "it",
            "m4a",
            "m4b",
            "m4p",
            "mid",
            "mka",
            "mlp",
            "mod",
            "mpa",
            "mp1",
            "mp2",
            "mp3",
            "mpc",
            "mpga",
            "oga",
            "ogg",
            "oma",
            "opus",
            "ra",
            "ram",
            "rmi",
            "s3m",
            "spx",
            "tta",
            "voc",
            "vqf",
            "w64",
            "wav",
            "wma",
            "wv",
            "xa",
            "xm")

    /**
     * "mp2" is in both this set and SUFFER_AUDIO, so for that extension the order in which a
     * caller checks the two sets decides the result.
     */
    val SUFFER_VIDEO = hashSetOf("3g2",
            "3gp",
            "3gp2",
            "3gpp",
            "amv",
            "asf",
            "avi",
            "divx",
            "drc",
            "dv",
            "f4v",
            "flv",
            "gvi",
            "gxf",
            "h264",
            "ismv",
            "iso",
            "m1v",
            "m2v",
            "m2t",
            "m2ts",
            "m4v",
            "mkv",
            "mov",
            "mp2",
            "mp2v",
            "mp4",
            "mp4v",
            "mpe",
            "mpeg",
            "mpeg1",
            "mpeg2",
            "mpeg4",
            "mpg",
            "mpv2",
            "mts",
            "mtv",
            "mxf",
            "mxg",
            "nsv",
            "nut",
            "nuv",
            "ogm",
            "ogv",
            "ogx",
            "ps",
            "rec",
            "rm",
            "rmvb",
            "tod",
            "ts",
            "tts",
            "vob",
            "vro",
            "webm",
            "wm",
            "wmv",
            "wtv",
            "xesc")

    val SUFFER_AUDIO = hashSetOf("3ga",
            "a52",
            "aac",
            "ac3",
            "adt",
            "adts",
            "aif",
            "aifc",
            "aiff",
            "alac",
            "amr",
            "aob",
            "ape",
            "awb",
            "caf",
            "dts",
            "flac",
            "it",
            "m4a",
            "m4b",
            "m4p",
            "mid",
            "mka",
            "mlp",
            "mod",
            "mpa",
            "mp1",
            "mp2",
            "mp3",
            "mpc",
            "mpga",
            "oga",
            "ogg",
            "oma",
            "opus",
            "ra",
            "ram",
            "rmi",
            "s3m",
            "spx",
            "tta",
            "voc",
            "vqf",
            "w64",
            "wav",
            "wma",
            "wv",
            "xa",
            "xm")

    /**
     * Also lowercase and dot-free; includes formats such as psd and svg alongside the raster
     * types.
     */
    val SUFFER_PICTURE = hashSetOf("bmp", "gif", "png", "jpeg", "jpg", "psd", "svg", "webp")
    val SUFFER_TORRENT = hashSetOf("torrent")

    /**
     * Suffix names, several of which repeat FILE_TYPE values above as separate constants.
     */
    const val FILE_SUFFIX_PDF = "pdf"
    const val FILE_SUFFIX_DOC = "doc"
    const val FILE_SUFFIX_EXCEL = "excel"
    const val FILE_SUFFIX_WORD = "word"
    const val FILE_SUFFIX_PPT = "ppt"
    const val FILE_SUFFIX_HTML = "html"
    const val FILE_SUFFIX_TXT = "txt"
    const val FILE_SUFFIX_PIC_GIF = "gif"
    const val FILE_SUFFIX_PIC_PNG = "png"
    const val FILE_SUFFIX_PIC_JPG = "jpg"
    const val FILE_SUFFIX_PIC_JPEG = "jpeg"
    const val FILE_SUFFIX_VIDEO_MP4 = "mp4"
    const val FILE_SUFFIX_APK = "apk"
    const val FILE_SUFFIX_ZIP = "zip"
    const val FILE_SUFFIX_SVG = "svg"


    /**
     * Six-digit hex strings without a leading #; the first and last entries are the same value.
     */
    val ALLCOLOR= arrayListOf("4169E1", "4119E1", "4139E1", "4149E1", "4169E1")

    /**
     * 自动备份分类显示
     */
    val FIRST_CATEGORY_NAMES = arrayListOf(FastCategoryBean("/storage/emulated/0/baidu", "百度", R.mipmap.icon_upload_baidu), FastCategoryBean("/storage/emulated/0/tencent", "微信", R.mipmap.icon_upload_wechat), FastCategoryBean("/storage/emulated/0/DingTalk", "钉钉", R.mipmap.icon_upload_dingding))


}
