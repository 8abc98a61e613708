/*
 * Pairs a nullable FileBean audio list with the index of one entry.
 */
package com.zh.thinnas.model

import com.zh.thinnas.db.bean.FileBean

data class FileAudioDatasBean(val mDatas: List<FileBean>?, val position: Int)
