/*
 * Sorts FileBean and TransferItemData records into kinds by exact string comparison of their
 * fileType against fixed literals, with one overload per record type using the same literals. The
 * sets overlap: "adpicture" and "banner" count both as backstage and as image, and "advideo"
 * counts both as backstage and as video. checkHasLoadPath and checkImageAndAudioHasLoadPath build
 * on the single-kind checks, adding a non-empty fileSnapshot requirement for some kinds. The SVG
 * checks may write ext back into the record they are given.
 */
package com.zh.thinnas.utils

import android.text.TextUtils
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData

object CheckFileType {
    fun checkIsDir(data:FileBean):Boolean{
        return data.fileType== "dir-picture"
                || data.fileType== "dir-file"
                || data.fileType== "dir-video"
                || data.fileType== "dir-audio"
    }
    fun checkIsDir(data:TransferItemData):Boolean{
        return data.fileType== "dir-picture"
                || data.fileType== "dir-file"
                || data.fileType== "dir-video"
                || data.fileType== "dir-audio"
    }
    fun checkIsBackstage(data:FileBean):Boolean{
        return data.fileType== "advideo"
                || data.fileType== "adpicture"
                || data.fileType== "banner"
    }
    fun checkIsBackstage(data:TransferItemData):Boolean{
        return data.fileType== "advideo"
                || data.fileType== "adpicture"
                || data.fileType== "banner"
    }
    fun checkIsImage(data:FileBean):Boolean{
        return data.fileType== "picture"
                || data.fileType== "adpicture"
                || data.fileType== "banner"
    }
    fun checkIsImage(data:TransferItemData):Boolean{
        return data.fileType== "picture"
                || data.fileType== "adpicture"
                || data.fileType== "banner"
    }

    fun checkIsVideo(data:FileBean):Boolean{
        return data.fileType== "video"
                ||  data.fileType== "advideo"
    }
    fun checkIsVideo(data:TransferItemData):Boolean{
        return data.fileType== "video"
                ||  data.fileType== "advideo"
    }
    fun checkIsAudio(data:TransferItemData):Boolean{
        return data.fileType== "audio"
    }
    fun checkIsAudio(data:FileBean):Boolean{
        return data.fileType== "audio"
    }

    /**
     * Images pass regardless of snapshot; video and audio pass only with a non-empty fileSnapshot,
     * e.g. fileType "video" with an empty snapshot gives false.
     */
    fun checkHasLoadPath(data:FileBean):Boolean{

        return (checkIsVideo(data)
                && !TextUtils.isEmpty(data.fileSnapshot))
                || checkIsImage(data)
                || (checkIsAudio(data) && !TextUtils.isEmpty(data.fileSnapshot))
    }

    /**
     * Unlike checkHasLoadPath, video never passes here, while a record with an empty fileType but
     * a non-empty fileSnapshot does.
     */
    fun checkImageAndAudioHasLoadPath(data:FileBean):Boolean{
        return checkIsImage(data)
                || (checkIsAudio(data) && !TextUtils.isEmpty(data.fileSnapshot))
                ||(TextUtils.isEmpty(data.fileType) && !TextUtils.isEmpty(data.fileSnapshot))
    }
    fun checkImageIsSvg(data:FileBean):Boolean{
        // Fills ext from fileName only when it is null and leaves it on the record, so later calls
        // reuse that value; the test against "svg" is an exact, case-sensitive match.
        if(data.ext == null){
            data.ext = SuffixUtils.ext(data.fileName)
        }
        if ("svg"==data.ext){
            return true
        }
        return false
    }

    fun checkImageIsSvg(data:TransferItemData):Boolean{
        if(data.ext == null){
            data.ext = SuffixUtils.ext(data.fileName)
        }
        if ("svg"==data.ext){
            return true
        }
        return false
    }


}
