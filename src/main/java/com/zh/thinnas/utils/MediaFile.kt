package com.zh.thinnas.utils

import com.zh.thinnas.constant.AppConstant

/**
 * Media kind of a local file, judged by the extension of its path or name.
 */
object MediaFile {

    fun isImageFileType(path: String?): Boolean =
        path != null && AppConstant.SUFFER_PICTURE.contains(SuffixUtils.ext(path))

    fun isVideoFileType(path: String?): Boolean =
        path != null && AppConstant.SUFFER_VIDEO.contains(SuffixUtils.ext(path))

    fun isAudioFileType(path: String?): Boolean =
        path != null && AppConstant.SUFFER_AUDIO.contains(SuffixUtils.ext(path))

    /** A BitTorrent seed (.torrent) file. */
    fun isBtFileType(path: String?): Boolean =
        path != null && AppConstant.SUFFER_TORRENT.contains(SuffixUtils.ext(path))
}
