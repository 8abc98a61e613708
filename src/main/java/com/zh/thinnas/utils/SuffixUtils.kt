/*
 * Maps file names and file records to name parts, lowercase extensions, a coarse media category
 * and the drawable resource shown as their icon. The string helpers suffix(String) and ext strip
 * any path before the last slash and split at the last dot. The TransferItemData branches get
 * their extension from ext, while the FileBean branches read the stored ext field. Most icon
 * choices test CheckFileType.checkIsDir first, then the record's fileType, then the extension. The
 * TransferItemData overload of surffixPicure also starts an asynchronous Coil load for picture
 * files and tags the view so that late results for another file are ignored.
 */
package com.zh.thinnas.utils

import java.lang.ref.WeakReference
import android.content.Context
import android.widget.ImageView
import android.graphics.drawable.Drawable
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import com.zh.thinnas.R
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import java.util.Locale

/**
 * 文件类型统一工具类
 */
object SuffixUtils {

    /** 获取文件名称，后缀 */
    fun suffix(data: FileBean): Pair<String, String> {
        // Directories keep the whole name and an empty suffix. For files the split is at the last
        // dot and the suffix keeps the dot, so "a.b.txt" gives ("a.b", ".txt").
        var name = ""
        var suffix = ""
        if (!CheckFileType.checkIsDir(data)) {
            val index = data.fileName.lastIndexOf(".")
            // index > 0 keeps a name whose only dot is its first character whole: ".nomedia" has
            // index 0, so name is ".nomedia" and suffix stays empty. A name with no dot (index -1)
            // also stays whole, and a trailing dot as in "a." gives ("a", ".").
            if (index > 0 && index < data.fileName.length) {
                name = data.fileName.substring(0, index)
                suffix = data.fileName.substring(index, data.fileName.length)
            } else {
                name = data.fileName
            }
        } else {
            name = data.fileName
        }
        return name to suffix
    }

    /** 取文件名（去掉路径和后缀名） */
    fun suffix(fileName: String): String {
        var afterSubName = fileName
        // Only the text after the last slash is kept, so "dir/a.tar.gz" becomes "a.tar.gz" and the
        // last dot then cuts it to "a.tar". With no slash, lastIndexOf gives -1 and the whole
        // string is used.
        val filenameIndex = fileName.lastIndexOf("/")
        if (filenameIndex >= 0 && filenameIndex < fileName.length) {
            afterSubName = fileName.substring(filenameIndex + 1, fileName.length)
        }
        val index = afterSubName.lastIndexOf(".")
        // A dot at index 0 is not treated as a separator, so ".hidden" is returned unchanged.
        if (index > 0) {
            afterSubName = afterSubName.substring(0, index)
        }
        return afterSubName
    }

    /** 取后缀名---小写 */
    fun ext(fileName: String): String {
        var afterSubName = fileName
        // The path is stripped the same way as in suffix(String), then the text after the last dot
        // is kept and lowercased with the default locale: "dir/Photo.JPG" gives "jpg".
        val filenameIndex = fileName.lastIndexOf("/")
        if (filenameIndex >= 0 && filenameIndex < fileName.length) {
            afterSubName = fileName.substring(filenameIndex + 1, fileName.length)
        }
        val index = afterSubName.lastIndexOf(".")
        // When there is no dot past index 0 nothing is cut, so "README" returns "readme" and
        // ".hidden" returns ".hidden" rather than an empty string. Neither matches any extension
        // branch in this object.
        if (index > 0 && index < afterSubName.length) {
            afterSubName = afterSubName.substring(index + 1)
        }
        return afterSubName.lowercase(Locale.getDefault())
    }

    /** 根据后缀名。确定文件类型[video/audio/picture/file] */
    fun fileTypeByFileName(suffix: String): String {
        // Audio is checked first, then video, then picture, so an extension found in more than one
        // AppConstant set gets the first category. The lowercased input is compared with the sets
        // as they are stored, and anything unmatched is "file".
        return when {
            AppConstant.SUFFER_AUDIO.contains(suffix.lowercase(Locale.getDefault())) -> {
                "audio"
            }
            AppConstant.SUFFER_VIDEO.contains(suffix.lowercase(Locale.getDefault())) -> {
                "video"
            }
            AppConstant.SUFFER_PICTURE.contains(suffix.lowercase(Locale.getDefault())) -> {
                "picture"
            }
            else -> {
                "file"
            }
        }
    }

    /**
     * 根据文件类型  获取要加载的默认图片
     */
    fun loadHolderPath(data: FileBean): Int {
        return when {
            // Directories are decided before fileType is read. A directory whose fileType is not
            // one of the three dir- kinds therefore gets the generic category icon, never a file
            // icon.
            CheckFileType.checkIsDir(data) -> {
                when (data.fileType) {//分类
                    "dir-audio" -> {
                        R.mipmap.icon_category_audio
                    }
                    "dir-picture" -> {
                        R.mipmap.icon_category_image
                    }
                    "dir-video" -> {
                        R.mipmap.icon_category_video
                    }
                    else -> {
                        R.mipmap.icon_category
                    }
                }
            }
            else -> {
                // fileType takes priority over the extension. Only an empty or "file" type looks
                // at data.ext, which is matched exactly as stored. Any other unlisted type goes
                // straight to icon_know.
                when (data.fileType) {
                    "video" -> {
                        R.mipmap.icon_video
                    }
                    "picture" -> {
                        R.mipmap.icon_image
                    }
                    "banner" -> {
                        R.mipmap.icon_image
                    }
                    "adpicture" -> {
                        R.mipmap.icon_image
                    }
                    "advideo" -> {
                        R.mipmap.icon_video
                    }
                    "audio" -> {
                        R.mipmap.icon_upload_music
                    }
                    "", "file" ->
                        when (data.ext) {
                            "zip" -> R.mipmap.icon_zip
                            "pdf" -> R.mipmap.icon_pdf
                            "doc" -> R.mipmap.icon_word
                            "txt" -> R.mipmap.icon_txt
                            "word" -> R.mipmap.icon_word
                            "apk" -> R.mipmap.icon_apk
                            "excel" -> R.mipmap.icon_excel
                            "ppt" -> R.mipmap.icon_ppt
                            else -> {
                                R.mipmap.icon_know
                            }
                        }
                    else -> {
                        R.mipmap.icon_know
                    }
                }
            }
        }
    }

    /**
     * 根据文件名 获取要加载的默认图片
     */
    fun loadHolderPath(data: TransferItemData): Int {
        // This follows the same decision tree as the FileBean overload, but the extension comes
        // from ext(fileName), so it is lowercased and has no path, e.g. "docs/Report.PDF" picks
        // icon_pdf.
        return when {
            CheckFileType.checkIsDir(data) -> {
                when (data.fileType) {//分类
                    "dir-audio" -> {
                        R.mipmap.icon_category_audio
                    }
                    "dir-picture" -> {
                        R.mipmap.icon_category_image
                    }
                    "dir-video" -> {
                        R.mipmap.icon_category_video
                    }
                    else -> {
                        R.mipmap.icon_category
                    }
                }
            }
            else -> {
                when (data.fileType) {
                    "video" -> {
                        R.mipmap.icon_video
                    }
                    "picture" -> {
                        R.mipmap.icon_image
                    }
                    "banner" -> {
                        R.mipmap.icon_image
                    }
                    "adpicture" -> {
                        R.mipmap.icon_image
                    }
                    "advideo" -> {
                        R.mipmap.icon_video
                    }
                    "audio" -> {
                        R.mipmap.icon_upload_music
                    }
                    "", "file" -> {
                        when (ext(data.fileName)) {
                            "zip" -> R.mipmap.icon_zip
                            "pdf" -> R.mipmap.icon_pdf
                            "doc" -> R.mipmap.icon_word
                            "txt" -> R.mipmap.icon_txt
                            "word" -> R.mipmap.icon_word
                            "apk" -> R.mipmap.icon_apk
                            "excel" -> R.mipmap.icon_excel
                            "ppt" -> R.mipmap.icon_ppt
                            else -> {
                                R.mipmap.icon_know
                            }
                        }
                    }
                    else -> {
                        R.mipmap.icon_know
                    }
                }
            }
        }
    }


    /**
     * 根据文件类型  获取要加载的默认图片 (分类)
     */
    fun loadHolderPathCategory(data: FileBean): Int {
        // Only fileType is read, with no directory check. Any value other than the three dir-
        // kinds returns the generic category icon, even a file type such as "video".
        when (data.fileType) {
            "dir-audio" -> {
                return R.mipmap.icon_category_audio
            }
            "dir-picture" -> {
                return R.mipmap.icon_category_image
            }
            "dir-video" -> {
                return R.mipmap.icon_category_video
            }
            else -> {
                return R.mipmap.icon_category
            }
        }
    }

    /**
     * 根据文件类型 获取要加载的默认图片
     */
    fun surffixPicure(context: Context?, fileBean: FileBean, iv_header: ImageView) {
        // This writes into the view instead of returning an id. Unlike loadHolderPath, every
        // fileType not listed here, not only "" and "file", falls through to the ext lookup.
        when {
            CheckFileType.checkIsDir(fileBean) -> {
                when (fileBean.fileType) {
                    "dir-audio" -> {
                        iv_header.setImageResource(R.mipmap.icon_category_audio)
                    }
                    "dir-picture" -> {
                        iv_header.setImageResource(R.mipmap.icon_category_image)
                    }
                    "dir-video" -> {
                        iv_header.setImageResource(R.mipmap.icon_category_video)
                    }
                    else -> {
                        iv_header.setImageResource(R.mipmap.icon_category)
                    }
                }
            }
            fileBean.fileType == "video" -> {
                iv_header.setImageResource(R.mipmap.icon_video)
            }
            fileBean.fileType == "advideo" -> {
                iv_header.setImageResource(R.mipmap.icon_video)
            }
            fileBean.fileType == "picture" -> {
                iv_header.setImageResource(R.mipmap.icon_image)
            }
            fileBean.fileType == "adpicture" -> {
                iv_header.setImageResource(R.mipmap.icon_image)
            }
            fileBean.fileType == "banner" -> {
                iv_header.setImageResource(R.mipmap.icon_image)
            }
            fileBean.fileType == "audio" -> {
                iv_header.setImageResource(R.mipmap.icon_upload_music)
            }
            else -> {
                // fileBean.ext is compared as stored, without lowercasing, and unknown values show
                // icon_know.
                when (fileBean.ext) {
                    "zip" -> iv_header.setImageResource(R.mipmap.icon_zip)
                    "pdf" -> iv_header.setImageResource(R.mipmap.icon_pdf)
                    "doc" -> iv_header.setImageResource(R.mipmap.icon_word)
                    "txt" -> iv_header.setImageResource(R.mipmap.icon_txt)
                    "word" -> iv_header.setImageResource(R.mipmap.icon_word)
                    "apk" -> iv_header.setImageResource(R.mipmap.icon_apk)
                    "excel" -> iv_header.setImageResource(R.mipmap.icon_excel)
                    "ppt" -> iv_header.setImageResource(R.mipmap.icon_ppt)
                    else ->
                        iv_header.setImageResource(R.mipmap.icon_know)
                }
            }
        }
    }

    /**
     * 根据文件类型 获取要加载的默认图片
     */
    fun surffixPicure(context: Context?, transferItemData: TransferItemData, iv_header: ImageView) {
        // The tag names the file the view shows now, so a late preview for an earlier row is dropped.
        iv_header.tag = transferItemData.filePath
        // Only the directory, "video", "picture" and "audio" types are decided by fileType here.
        // Every other type, ad and banner types included, is decided by the extension of the file
        // name.
        when {
            CheckFileType.checkIsDir(transferItemData) -> {
                when (transferItemData.fileType) {
                    "dir-audio" -> {
                        iv_header.setImageResource(R.mipmap.icon_category_audio)
                    }
                    "dir-picture" -> {
                        iv_header.setImageResource(R.mipmap.icon_category_image)
                    }
                    "dir-video" -> {
                        iv_header.setImageResource(R.mipmap.icon_category_video)
                    }
                    else -> {
                        iv_header.setImageResource(R.mipmap.icon_category)
                    }
                }
            }
            transferItemData.fileType == "video" -> {
                iv_header.setImageResource(R.mipmap.icon_video)
            }
            transferItemData.fileType == "picture" -> {
                iv_header.setImageResource(R.mipmap.icon_image)
            }
            transferItemData.fileType == "audio" -> {
                iv_header.setImageResource(R.mipmap.icon_upload_music)
            }
            else -> {
                // Document extensions are checked first. The nested when then tries the
                // AppConstant picture set, "zip", the video set and the audio set in that order,
                // so the first match decides.
                when (ext(transferItemData.fileName)) {
                    "apk" -> iv_header.setImageResource(R.mipmap.icon_apk)
                    "doc" -> iv_header.setImageResource(R.mipmap.icon_word)
                    "txt" -> iv_header.setImageResource(R.mipmap.icon_txt)
                    "word" -> iv_header.setImageResource(R.mipmap.icon_word)
                    "ppt" -> iv_header.setImageResource(R.mipmap.icon_ppt)
                    "excel" -> iv_header.setImageResource(R.mipmap.icon_excel)
                    "pdf" -> iv_header.setImageResource(R.mipmap.icon_pdf)
                    else -> when {
                        AppConstant.SUFFER_PICTURE.contains(ext(transferItemData.fileName).lowercase(Locale.getDefault())) -> {
                            // The static image icon is set at once, so a reused view drops its old
                            // picture before the asynchronous load finishes.
                            iv_header.setImageResource(R.mipmap.icon_image)
                            //加载图片
                            val request = ImageRequest.Builder(iv_header.context)
                                .data(transferItemData.filePath)
                                .target(
                                    object : Target {
                                        override fun onStart(placeholder: Drawable?) {
                                            // Each of the three callbacks repeats the tag check
                                            // because the view can be rebound between enqueue and
                                            // that call. A null placeholder leaves the icon_image
                                            // set above in place.
                                            if (iv_header.tag != transferItemData.filePath) return
                                            placeholder?.let {
                                                iv_header.setImageDrawable(it)
                                            }
                                        }

                                        override fun onError(error: Drawable?) {
                                            // error carries the icon_error_default drawable
                                            // configured below. A null leaves the current image in
                                            // place.
                                            if (iv_header.tag != transferItemData.filePath) return
                                            error?.let {
                                                iv_header.setImageDrawable(it)
                                            }
                                        }

                                        override fun onSuccess(result: Drawable) {
                                            if (iv_header.tag != transferItemData.filePath) return
                                            iv_header.setImageDrawable(result)
                                        }
                                    }
                                )
                                .placeholder(R.mipmap.icon_image)
                                .error(R.mipmap.icon_error_default)
                                .build()
                            // enqueue returns at once, and the Target above later receives the
                            // placeholder and then the success or error drawable. The loader is
                            // taken from the view's own context.
                            Coil.imageLoader(iv_header.context).enqueue(request)

                        }
                        ext(transferItemData.fileName).lowercase(Locale.getDefault()) == "zip" -> {
                            iv_header.setImageResource(R.mipmap.icon_zip)
                        }
                        AppConstant.SUFFER_VIDEO.contains(ext(transferItemData.fileName).lowercase(Locale.getDefault())) -> {
                            iv_header.setImageResource(R.mipmap.icon_video)
                        }
                        AppConstant.SUFFER_AUDIO.contains(ext(transferItemData.fileName).lowercase(Locale.getDefault())) -> {
                            iv_header.setImageResource(R.mipmap.icon_upload_music)
                        }
                        else -> {
                            iv_header.setImageResource(R.mipmap.icon_know)
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts the random-grid default image of fileBean into iv_header.
     */
    fun surffixPicureRandom(context: WeakReference<Context>?, fileBean: FileBean, iv_header: ImageView) {
        // This delegates to the Int-returning overload below, so both overloads share one mapping.
        iv_header.setImageResource(surffixPicureRandom(fileBean))
    }

    /**
     * 随机图
     */
    fun surffixPicureRandom(fileBean: FileBean): Int {
        // Directories are not checked. Only the media, ad and banner types get a random-default
        // image, and any other type, directory kinds included, gets icon_know.
        return when (fileBean.fileType) {
            "video" -> {
                R.mipmap.icon_random_video_default
            }
            "picture" -> {
                R.mipmap.icon_random_image_default
            }
            "audio" -> {
                R.mipmap.icon_random_audio_default
            }
            "advideo" -> {
                R.mipmap.icon_random_video_default
            }
            "adpicture" -> {
                R.mipmap.icon_random_image_default
            }
            "banner" -> {
                R.mipmap.icon_random_image_default
            }
            else -> {
                R.mipmap.icon_know
            }
        }
    }
}
