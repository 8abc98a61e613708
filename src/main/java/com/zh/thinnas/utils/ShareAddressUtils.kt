/*
 * Builds a share link from the file's id, its owner's uid and the share's uuid, and logs it before
 * returning it.
 */
package com.zh.thinnas.utils

import com.zh.thinnas.mvp.model.bean.AddShareUrlBean

object ShareAddressUtils {
    fun shareUrl(data: AddShareUrlBean): String {
        LoggerUtils.d("分享地址:http://share.example/video/${data.fileBean.fileId}/${data.fileBean.uid}/${data.shareEntity.uuid}${if (data.shareEntity.isSecret == 1) "" else "/${data.shareEntity.code}"}")
        // A code segment is added at the end only when isSecret is not 1.
        return "http://share.example/video/${data.fileBean.fileId}/${data.fileBean.uid}/${data.shareEntity.uuid}${if (data.shareEntity.isSecret == 1) "" else "/${data.shareEntity.code}"}"
    }
}
