/*
 * Same list-plus-position shape as FileAudioDatasBean, but over TransferItemData entries.
 */
package com.zh.thinnas.model

import com.zh.thinnas.db.bean.TransferItemData

data class FileAudioDatasLocalBean(val mDatas: List<TransferItemData>?, val position: Int)
