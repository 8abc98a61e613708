/*
 * Opens a video detail screen and hands it a playlist plus a starting index through sticky
 * EventBus events. Each method builds the list (keeping only items that pass
 * CheckFileType.checkIsVideo, or flattening grouped entries), works out the start index, starts
 * the activity, then posts the bean. FileBean lists go to AVVideoDetailActivity as
 * FileVideoDatasBean, and TransferItemData lists go to AVVideoDetailLocalActivity as
 * FileVideoDatasLocalBean. The coroutine variants need a BaseActivity and do nothing for other
 * Activity types. Each body is wrapped in runCatching, so any exception is dropped.
 */
package com.zh.thinnas.utils

import android.app.Activity
import android.content.Intent
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.FileVideoDatasBean
import com.zh.thinnas.model.FileVideoDatasLocalBean
import com.zh.thinnas.mvp.model.bean.AlbumPhotoLocalEntity
import com.zh.thinnas.mvp.model.bean.FileRandoms
import com.zh.thinnas.ui.activity.second.AVVideoDetailActivity
import com.zh.thinnas.ui.activity.second.AVVideoDetailLocalActivity
import org.greenrobot.eventbus.EventBus

/**
 * Stateless singleton: all state lives in per-call locals and in the posted events.
 */
object VideoNetworkUtils {

    /**
     * With isFilterCategory the list is reduced to videos and the start index is recomputed from
     * currentFileBean. Without it, datas and position are posted unchanged, so position must
     * already index into datas.
     */
    fun sendDatas(activity: Activity, datas: List<FileBean>, position: Int, isFilterCategory: Boolean, currentFileBean: FileBean, urlToFilePath: Boolean = false) {
        runCatching {
            if (isFilterCategory) {
                // Assigned inside the first coroutineHandData lambda and read in the second, so
                // the second lambda must run after the first; until then it holds the empty
                // default.
                var datas_: List<FileBean> = mutableListOf()
                val baseActivity = activity as? BaseActivity
                baseActivity?.coroutineHandData(baseActivity, {
                    datas_ = datas.filter {
                        // Mutates the caller's FileBean objects. Every item checked gets filePath
                        // overwritten by url before the type check, whether or not it passes.
                        if (urlToFilePath) it.filePath = it.url
                        return@filter CheckFileType.checkIsVideo(it)
                    }
                }) {
                    if (datas_.isNotEmpty()) {
                        with(activity) {
                            // The activity is started before the event is posted; a sticky event
                            // is kept by EventBus, so the new screen still receives it when it
                            // registers.
                            startActivity(Intent(this, AVVideoDetailActivity::class.java))
                            currentFileBean?.run {
                                // The index is looked up in the filtered list, not in datas. For
                                // datas = [image, vidA, vidB] and current = vidB, datas_ = [vidA,
                                // vidB] gives index 1; if current is the image, indexOf returns -1
                                // and playback starts at 0.
                                datas_.indexOf(this@run).let {
                                    EventBus.getDefault().postSticky(FileVideoDatasBean(datas_ as? MutableList<FileBean>, if (it == -1) 0 else it))
                                }
                            } ?: run {
                                EventBus.getDefault().postSticky(FileVideoDatasBean(datas_ as? MutableList<FileBean>, position))
                            }
                        }
                    } else {
                        // If nothing is left after filtering, no screen is opened and only a toast
                        // is shown.
                        activity.showToast("没有文件可选择")
                    }
                }
            } else {
                with(activity) {
                    startActivity(Intent(this, AVVideoDetailActivity::class.java))
                    EventBus.getDefault().postSticky(FileVideoDatasBean(datas as? MutableList<FileBean>, position))
                }
            }

        }
    }

    /**
     * Concatenates the non-null data lists of all entities, in order and with no type filter. The
     * start index is currentFileBean's position across the whole concatenated list, or 0 if it is
     * absent.
     */
    fun sendDatasLocalTime(activity: Activity, datas: List<AlbumPhotoLocalEntity>, currentFileBean: TransferItemData) {
        runCatching {
            var datas_ = mutableListOf<TransferItemData>()
            val baseActivity = activity as? BaseActivity
            baseActivity?.coroutineHandData(baseActivity, {
                datas.forEach {
                    it.data?.let { it1 -> datas_.addAll(it1) }
                }
            }) {
                if (datas_.isNotEmpty()) {
                    with(activity) {
                        startActivity(Intent(this, AVVideoDetailLocalActivity::class.java))
                        currentFileBean?.run {
                            datas_.indexOf(this@run).let {
                                EventBus.getDefault().postSticky(FileVideoDatasLocalBean(datas_, if (it == -1) 0 else it))
                            }
                        } ?: run {
                            EventBus.getDefault().postSticky(FileVideoDatasLocalBean(datas_, 0))
                        }
                    }
                } else {
                    activity.showToast("没有文件可选择")
                }
            }
        }
    }

    /**
     * Uses datas directly with no coroutine step, but still requires a BaseActivity; for any other
     * Activity nothing happens.
     */
    fun sendDatasLocal(activity: Activity, datas: List<TransferItemData>, currentFileBean: TransferItemData) {
        runCatching {
            if (activity is BaseActivity) {
                if (datas.isNotEmpty()) {
                    with(activity) {
                        startActivity(Intent(this, AVVideoDetailLocalActivity::class.java))
                        datas.indexOf(currentFileBean).let {
                            EventBus.getDefault().postSticky(FileVideoDatasLocalBean(datas, if (it == -1) 0 else it))
                        }
                    }
                } else {
                    activity.showToast("没有文件可选择")
                }
            }
        }
    }

    fun sendLocalDatasFilter(activity: Activity, datas: List<TransferItemData>, position: Int, isFilterCategory: Boolean, isFilterSuccess: Boolean = false, currentFileBean: TransferItemData) {
        runCatching {
            if (isFilterCategory) {
                var datas_: List<TransferItemData> = mutableListOf()
                val baseActivity = activity as? BaseActivity
                baseActivity?.coroutineHandData(baseActivity, {
                    datas_ = datas.filter { CheckFileType.checkIsVideo(it) }
                    // When isFilterSuccess is set, entries whose status equals 2 are also removed.
                    // The current item may then be gone, in which case the start index falls back
                    // to 0.
                    if (isFilterSuccess)  datas_ = datas_.filter { it.status != 2}

                }) {
                    if (datas_.isNotEmpty()) {
                        with(activity) {
                            startActivity(Intent(this, AVVideoDetailLocalActivity::class.java))
                            currentFileBean?.run {
                                datas_.indexOf(this@run).let {
                                    EventBus.getDefault().postSticky(FileVideoDatasLocalBean(datas_ as? MutableList<TransferItemData>, if (it == -1) 0 else it))
                                }
                            } ?: run {
                                EventBus.getDefault().postSticky(FileVideoDatasLocalBean(datas_ as? MutableList<TransferItemData>, 0))
                            }
                        }
                    } else {
                        activity.showToast("没有文件可选择")
                    }
                }
            } else {
                // The unfiltered path has no emptiness check, so an empty list still opens the
                // screen.
                with(activity) {
                    startActivity(Intent(this, AVVideoDetailLocalActivity::class.java))
                    EventBus.getDefault().postSticky(FileVideoDatasLocalBean(datas as? MutableList<TransferItemData>, position))
                }
            }

        }
    }


    /**
     * Posts the list and index exactly as given. It needs no BaseActivity and does not check
     * position against the list size.
     */
    fun sendLocalDatas(activity: Activity, datas: List<TransferItemData>, position: Int) {
        runCatching {
            with(activity) {
                startActivity(Intent(this, AVVideoDetailLocalActivity::class.java))
                EventBus.getDefault().postSticky(FileVideoDatasLocalBean(datas as? MutableList<TransferItemData>, position))
            }
        }
    }

    /**
     * Flattens the items of each FileRandoms into one playlist for AVVideoDetailActivity, skipping
     * null groups and applying no type filter.
     */
    fun sendDatasRandom(activity: Activity, datas: List<FileRandoms>, currentFileBean: FileBean) {
        runCatching {
            var datas_ = mutableListOf<FileBean>()
            val baseActivity = activity as? BaseActivity
            baseActivity?.coroutineHandData(baseActivity, {
                datas.forEach {
                    it.items?.let { it1 ->
                        datas_.addAll(it1)
                    }
                }
            }) {
                // Resolved before the empty check; on an empty list it becomes -1 then 0 but is
                // never posted.
                var index = datas_.indexOf(currentFileBean)
                if (index == -1) index = 0
                if (datas_.isNotEmpty()) {
                    with(activity) {
                        startActivity(Intent(this, AVVideoDetailActivity::class.java))
                        EventBus.getDefault().postSticky(FileVideoDatasBean(datas_, index))
                    }
                } else {
                    activity.showToast("没有文件可选择")
                }
            }
        }
    }

    /**
     * Like sendDatasRandom, but only items passing checkIsVideo within each group are kept, so the
     * index counts videos only.
     */
    fun sendDatasRandomFilter(activity: Activity, datas: List<FileRandoms>, currentFileBean: FileBean) {
        runCatching {
            var datas_ = mutableListOf<FileBean>()
            val baseActivity = activity as? BaseActivity
            baseActivity?.coroutineHandData(baseActivity, {
                datas.forEach { data ->
                    data.items?.let {
                        datas_.addAll(it.filter { item -> CheckFileType.checkIsVideo(item) })
                    }
                }
            }) {
                var index = datas_.indexOf(currentFileBean)
                if (index == -1) index = 0
                if (datas_.isNotEmpty()) {
                    with(activity) {
                        startActivity(Intent(this, AVVideoDetailActivity::class.java))
                        EventBus.getDefault().postSticky(FileVideoDatasBean(datas_, index))
                    }
                } else {
                    activity.showToast("没有文件可选择")
                }
            }
        }
    }

}
