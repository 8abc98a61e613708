/*
 * Builds an audio playlist from file lists and opens one of two audio detail screens with it. Each
 * method starts the screen and posts a sticky EventBus event holding the list and a start index,
 * so the new screen can read the event after it subscribes. Where the list must be filtered or
 * flattened, the caller must be a BaseActivity, and the work is split between the two
 * coroutineHandData blocks. The second block reads the list that the first block fills, so it
 * depends on running after it.
 */
package com.zh.thinnas.utils

import android.app.Activity
import android.content.Intent
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.FileAudioDatasBean
import com.zh.thinnas.model.FileAudioDatasLocalBean
import com.zh.thinnas.mvp.model.bean.AlbumPhotoLocalEntity
import com.zh.thinnas.mvp.model.bean.FileRandoms
import com.zh.thinnas.ui.activity.second.AVAudioDetailLocalSecondActivity
import com.zh.thinnas.ui.activity.second.AVAudioDetailSecondActivity
import org.greenrobot.eventbus.EventBus

/**
 * 音频播放
 * 涉及到工作线程和主线程的交互
 */
object AudioNetworkUtils {

    /**
     * @param urlToFilePath 是否将url赋值给路径
     *
     * 过滤出音频文件后跳转详情
     */
    fun sendDatas(
        activity: Activity,
        datas: List<FileBean>,
        position: Int,
        isFilterCategory: Boolean,
        currentFileBean: FileBean,
        urlToFilePath: Boolean = false
    ) {
        // runCatching drops any exception thrown directly in this call, so a failure here shows no
        // error to the user.
        runCatching {
            if (isFilterCategory) {
                var filter: List<FileBean> = mutableListOf()
                // If the activity is not a BaseActivity, this branch does nothing: no screen opens
                // and no toast appears.
                if (activity is BaseActivity) {
                    activity.coroutineHandData(activity, {
                        filter = datas.filter {
                            if (urlToFilePath) {
                                // The caller's own FileBean objects are changed here, and for
                                // every item, not just audio ones, because the assignment runs
                                // before the type check.
                                it.filePath = it.url
                            }
                            CheckFileType.checkIsAudio(it)
                        }
                    }, {
                        if (filter.isNotEmpty()) {
                            // The screen starts before the event is posted; because the event is
                            // sticky, the screen still receives it when it registers later.
                            activity.startActivity(Intent(activity, AVAudioDetailSecondActivity::class.java))
                            currentFileBean?.let {
                                // The index is looked up in the filtered list, because position
                                // counts items in the unfiltered datas. For example, with datas
                                // [image, a1, a2] and a2 current, position is 2 but the index is
                                // 1. indexOf compares items with equals.
                                var index = filter.indexOf(currentFileBean)
                                // A current item that isn't in the playlist falls back to the
                                // first track.
                                if (index == -1) {
                                    index = 0
                                }
                                // as? gives null instead of throwing if the list is not a
                                // MutableList.
                                EventBus.getDefault().postSticky(FileAudioDatasBean(filter as? MutableList<FileBean>, index))
                            } ?: run {
                                EventBus.getDefault().postSticky(FileAudioDatasBean(filter as? MutableList<FileBean>, position))
                            }
                        } else {
                            activity.showToast("没有文件可选择")
                        }
                    })
                }
            } else {
                // Without filtering, position is passed as it is, so it must index into datas.
                activity.startActivity(Intent(activity, AVAudioDetailSecondActivity::class.java))
                EventBus.getDefault().postSticky(FileAudioDatasBean(datas as? MutableList<FileBean>, position))
            }
        }
    }


    /**
     * Merges the data lists of every entity into one local playlist, without filtering by type,
     * and starts at the current item.
     */
    fun sendDatasLocalTime(
        activity: Activity,
        datas: MutableList<AlbumPhotoLocalEntity>,
        currentFileBean: TransferItemData
    ) {
        runCatching {
            val filter = mutableListOf<TransferItemData>()
            if (activity is BaseActivity) {
                activity.coroutineHandData(activity, {
                    for (i in datas){
                        // Entities whose data is null add nothing.
                        i.data?.let {
                            filter.addAll(it)
                        }
                    }
                }, {
                    if (filter.isNotEmpty()) {
                        activity.startActivity(Intent(activity, AVAudioDetailLocalSecondActivity::class.java))
                        currentFileBean?.let {
                            var index = filter.indexOf(currentFileBean)
                            if (index == -1) {
                                index = 0
                            }
                            EventBus.getDefault().postSticky(FileAudioDatasLocalBean(filter, index))
                        } ?: run {
                            EventBus.getDefault().postSticky(FileAudioDatasLocalBean(filter, 0))
                        }
                    } else {
                        activity.showToast("没有文件可选择")
                    }
                })
            }
        }
    }


    /**
     * 本地跳转详情
     * @param isFilterCategory 是否需要按类型过滤
     * @param isFilterSuccess 是否过滤掉状态为2的记录
     */
    fun sendLocalDatasFilter(
        activity: Activity,
        datas: List<TransferItemData>,
        position: Int,
        isFilterCategory: Boolean,
        isFilterSuccess: Boolean = false,
        currentFileBean: TransferItemData
    ) {
        // Works like sendDatas, but for transfer records, and it opens the local detail screen.
        runCatching {
            if (isFilterCategory) {
                var filter: List<TransferItemData> = mutableListOf()
                if (activity is BaseActivity) {
                    activity.coroutineHandData(activity, {
                        filter = datas.filter { CheckFileType.checkIsAudio(it) }
                        if (isFilterSuccess) {
                            // Records with status 2 are removed after the audio filter, so the
                            // index below is searched in this smaller list.
                            filter = filter.filter { it.status != 2 }
                        }
                    }, {
                        if (filter.isNotEmpty()) {
                            activity.startActivity(Intent(activity, AVAudioDetailLocalSecondActivity::class.java))
                            currentFileBean?.let {
                                var index = filter.indexOf(currentFileBean)
                                if (index == -1) {
                                    index = 0
                                }
                                EventBus.getDefault().postSticky(FileAudioDatasLocalBean(filter as? MutableList<TransferItemData>, index))
                            } ?: run {
                                EventBus.getDefault().postSticky(FileAudioDatasLocalBean(filter as? MutableList<TransferItemData>, 0))
                            }
                        } else {
                            activity.showToast("没有文件可选择")
                        }
                    })
                }
            } else {
                // In this branch isFilterSuccess has no effect, and position must index into the
                // unfiltered datas.
                activity.startActivity(Intent(activity, AVAudioDetailLocalSecondActivity::class.java))
                EventBus.getDefault().postSticky(FileAudioDatasLocalBean(datas as? MutableList<TransferItemData>, position))
            }
        }
    }


    /**
     * Opens the local screen with the list exactly as given; it needs no BaseActivity and does no
     * checks.
     */
    fun sendLocalDatas(
        activity: Activity,
        datas: List<TransferItemData>,
        position: Int
    ) {
        runCatching {
            activity.startActivity(Intent(activity, AVAudioDetailLocalSecondActivity::class.java))
            EventBus.getDefault().postSticky(FileAudioDatasLocalBean(datas as? MutableList<TransferItemData>, position))
        }
    }


    /**
     * Merges the items of every FileRandoms group into one playlist without checking the file
     * type.
     */
    fun sendDatasRandom(activity: Activity, datas: MutableList<FileRandoms>, currentFileBean: FileBean) {
        runCatching {
            val filter = mutableListOf<FileBean>()
            if (activity is BaseActivity) {
                activity.coroutineHandData(activity, {
                    for (i in datas) {
                        i.items?.let {
                            filter.addAll(it)
                        }
                    }
                }, {
                    // The index is computed before the empty check, but it is only used when the
                    // list has items.
                    var index = filter.indexOf(currentFileBean)
                    if (index == -1) {
                        index = 0
                    }
                    if (filter.isNotEmpty()) {
                        activity.startActivity(Intent(activity, AVAudioDetailSecondActivity::class.java))
                        EventBus.getDefault().postSticky(FileAudioDatasBean(filter, index))
                    } else {
                        activity.showToast("没有文件可选择")
                    }
                })
            }
        }
    }



    /**
     * Same as sendDatasRandom, except only items that pass the audio check join the playlist.
     */
    fun sendDatasRandomFilter(activity: Activity, datas: MutableList<FileRandoms>, currentFileBean: FileBean) {
        runCatching {
            val filter = mutableListOf<FileBean>()
            if (activity is BaseActivity) {
                activity.coroutineHandData(activity, {
                    for (i in datas){
                        i.items?.let {
                            // Each group is filtered by itself before adding, so the playlist
                            // keeps the group order.
                            filter.addAll(it.filter {
                                CheckFileType.checkIsAudio(it)
                            })
                        }
                    }
                }, {
                    // The current file can be missing from the playlist if it isn't audio; it then
                    // falls back to index 0.
                    var index = filter.indexOf(currentFileBean)
                    if (index == -1) {
                        index = 0
                    }
                    if (filter.isNotEmpty()) {
                        activity.startActivity(Intent(activity, AVAudioDetailSecondActivity::class.java))
                        EventBus.getDefault().postSticky(FileAudioDatasBean(filter, index))
                    } else {
                        activity.showToast("没有文件可选择")
                    }
                })
            }
        }
    }

}
