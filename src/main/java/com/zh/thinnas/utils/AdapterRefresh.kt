/*
 * Keeps several in-memory views of the same files in step after a delete, move, rename, mark or
 * isCollected change, and passes those changes on through EventBus. A screen may hold a flat
 * FileBean list, album groups whose data lists hold files, and random groups whose items lists
 * hold files. Each method takes whichever of these it has and skips any that are null. The set
 * methods change the caller's lists, or for a move the moved files, and then post a
 * FileDeleteBusBean, FileRemoveBusBean or FileChangeBusBean. The subscribe methods apply such an
 * event to another screen's lists and post nothing. Group lists are changed inside synchronized
 * blocks on the list object, so other code touching them should lock that same object.
 */
package com.zh.thinnas.utils

import com.google.common.net.UrlEscapers
import com.zh.thinnas.R
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.model.FileChangeBusBean
import com.zh.thinnas.model.FileDeleteBusBean
import com.zh.thinnas.model.FileRemoveBusBean
import com.zh.thinnas.mvp.model.bean.AlbumPhotoEntity
import com.zh.thinnas.mvp.model.bean.FileRandoms
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import org.greenrobot.eventbus.EventBus

/**
 * Holds no state of its own: every method works only on the lists and beans passed in plus the
 * default EventBus instance.
 */
object AdapterRefresh {
    /**
     * Applies a received delete event: the flat list and every album group lose each file in
     * event.data, and the random groups are repacked by randomsSort.
     */
    fun subscribeDelete(
        datas: MutableList<FileBean>?,
        albumGroups: MutableList<AlbumPhotoEntity>?,
        randomGroups: MutableList<FileRandoms>?,
        event: FileDeleteBusBean
    ) {
        // All matching here and below goes through FileBean equality (removeAll, indexOf), so
        // which items count as the same file depends on how FileBean defines equals.
        datas?.removeAll(event.data)
        albumGroups?.apply {
            // Locking the group list lets iterator.remove run without another thread changing the
            // list at the same time, provided that code locks the same object.
            synchronized(this){

                val iterator = this.iterator()

                while (iterator.hasNext()){
                    // Groups with a null data list are skipped and kept as they are.
                    val iDatas = iterator.next().data ?: continue
                    // A group that was already empty is dropped even when the event does not touch
                    // it.
                    if (iDatas.size == 0) {
                        iterator.remove()
                        continue
                    }
                    // removeAll returns true only if something was removed, so this drops a group
                    // only when this event emptied it. For example, a group [a, b] with event.data
                    // [a, b, c] becomes empty and goes, while [a, d] becomes [d] and stays.
                    if (iDatas.removeAll(event.data) && iDatas.size == 0) {
                        iterator.remove()
                    }
                }
            }
        }
        randomGroups?.apply {
            // Random groups are not pruned in place; randomsSort removes the files and repacks the
            // remaining items into new groups.
            randomsSort(this,event.data)
        }
    }

    /**
     * Same steps as subscribeDelete, driven by a move event: moved files leave these lists exactly
     * as deleted ones do.
     */
    fun subscribeRemove(
        datas: MutableList<FileBean>?,
        albumGroups: MutableList<AlbumPhotoEntity>?,
        randomGroups: MutableList<FileRandoms>?,
        event: FileRemoveBusBean
    ) {
        datas?.removeAll(event.data)
        albumGroups?.apply {
            synchronized(this){

                val iterator = this.iterator()

                while (iterator.hasNext()){
                    val iDatas = iterator.next().data ?: continue
                    if (iDatas.size == 0) {
                        iterator.remove()
                        continue
                    }
                    if (iDatas.removeAll(event.data) && iDatas.size == 0) {
                        iterator.remove()
                    }
                }
            }
        }
        randomGroups?.apply {
            randomsSort(this,event.data)
        }
    }

    /**
     * Variant for screens that hold only random groups; no flat or album list is involved.
     */
    fun subscribeDeleteRandom(
        randomGroups: MutableList<FileRandoms>?,
        event: FileDeleteBusBean
    ) {
        randomGroups?.apply {
            randomsSort(this,event.data)
        }
    }

    /**
     * Move-event counterpart of subscribeDeleteRandom, repacking only the random groups.
     */
    fun subscribeRemoveRandom(
        randomGroups: MutableList<FileRandoms>?,
        event: FileRemoveBusBean
    ) {
        randomGroups?.apply {
            randomsSort(this,event.data)
        }
    }

    // Drops the operated files and regroups the remaining items into groups of at most nine,
    // alternating the group type between 2 and 3.
    private fun randomsSort(randomGroups: MutableList<FileRandoms>?,operateDatas: List<FileBean>) {
        // A null list makes the whole call a no-op.
        randomGroups?.apply {
            synchronized(this){
                // nextRandom is the group currently being filled. It carries over from one old
                // group to the next, so old group boundaries are not kept.
                var nextRandom: FileRandoms? = null
                // New groups are built in a separate list and swapped in at the end, so adding
                // groups never disturbs the iterator over the old ones.
                val newXdata = mutableListOf<FileRandoms>()
                val iteratorRandom = this.iterator()
                while (iteratorRandom.hasNext()){
                    // Old groups with a null items list contribute nothing and, since the list is
                    // cleared below, are gone from the result.
                    val iDatas = iteratorRandom.next().items ?: continue
                    // This also edits the old group's own items list, which is thrown away
                    // afterwards.
                    iDatas.removeAll(operateDatas)

                    // length is read after removal; an old group emptied here has length 0, skips
                    // the loop and vanishes.
                    val length = iDatas.size
                    var i = 0

                    // Runs exactly length times: length never changes, i walks from 0 to length -
                    // 1, and the break ends the loop.
                    while (length > 0){
                        if (nextRandom != null){
                            // A full group of nine starts a new group with the other type, 2 then
                            // 3 then 2. For example, old groups of 9 and 9 with 2 files removed
                            // from the first leave 7 + 9 = 16 items. These become a type-2 group
                            // of 9 and a type-3 group of 7.
                            if (nextRandom.items.size >= 9){
                                nextRandom = FileRandoms(if (nextRandom.type ==2) 3 else 2,mutableListOf())
                                nextRandom.items.add(iDatas[i])
                                newXdata.add(nextRandom)
                            }else{
                                nextRandom.items.add(iDatas[i])
                            }
                        }else{
                            // The first kept item always opens a type-2 group, whatever type the
                            // old first group had.
                            nextRandom = FileRandoms(2,mutableListOf())
                            nextRandom.items.add(iDatas[i])
                            newXdata.add(nextRandom)
                        }

                        i += 1
                        if (i >= length){
                            break
                        }
                    }
                }
                // Clearing and refilling keeps the same list object the caller holds instead of
                // handing back a new one.
                this.clear()
                this.addAll(newXdata)
            }
        }
    }

    /**
     * Applies a change event by putting the event's instance in place of every equal item in all
     * three kinds of lists, so later reads see the event's field values.
     */
    fun subscribeChange(
        datas: MutableList<FileBean>?,
        albumGroups: MutableList<AlbumPhotoEntity>?,
        randomGroups: MutableList<FileRandoms>?,
        event: FileChangeBusBean
    ) {
        datas?.apply {
            synchronized(this) {
                // The size check is needed because do-while runs its body once before testing, and
                // this[0] on an empty list would throw.
                if (this.size > 0) {
                    val length = this.size
                    var j = 0
                    do {
                        // With duplicates in event.data, indexOf picks the first equal entry. The
                        // cost is list size times event size for each list.
                        val index = event.data.indexOf(this[j])
                        if (index > -1) {
                            // The element itself is replaced, not its fields copied, so the list
                            // ends up holding the exact object from the event.
                            this[j] = event.data[index]
                        }
                    } while (++j < length)
                }
            }
        }
        albumGroups?.apply {
            synchronized(this) {
                // Album groups are only updated in place and never removed, because a change does
                // not alter which files they hold.
                val iterator = this.iterator()
                while (iterator.hasNext()) {

                    val iDatas2 = iterator.next().data
                    if (iDatas2 == null) {
                        continue
                    }
                    if (iDatas2.size > 0) {
                        val length = iDatas2.size
                        var j = 0
                        do {
                            val index = event.data.indexOf(iDatas2[j])
                            if (index > -1) {
                                iDatas2[j] = event.data[index]
                            }
                        } while (++j < length)
                    }
                }
            }
        }
        randomGroups?.apply {
            synchronized(this){
                // Random groups keep their layout; only elements are swapped, so no repacking is
                // needed.
                val iteratorRandom = this.iterator()
                while (iteratorRandom.hasNext()){
                    val iRandom = iteratorRandom.next().items
                    if (iRandom == null) {
                        continue
                    }
                    if (iRandom.size > 0) {
                        val length = iRandom.size
                        var j = 0
                        do {
                            val index = event.data.indexOf(iRandom[j])
                            if (index > -1) {
                                iRandom[j] = event.data[index]
                            }
                        } while (++j < length)
                    }
                }

            }
        }
    }

    /**
     * Puts the renamed fileBean into every list slot holding an equal item, then posts a
     * FileChangeBusBean carrying it, which subscribeChange can apply to other lists.
     */
    fun setRename(
        datas: MutableList<FileBean>?,
        albumGroups: MutableList<AlbumPhotoEntity>?,
        randomGroups: MutableList<FileRandoms>?,
        fileBean: FileBean
    ) {
        val busBean: FileChangeBusBean =
            FileChangeBusBean(arrayListOf())
        datas?.apply {
            synchronized(this) {
                // Finding the old entry needs the renamed bean to compare equal to it, so equality
                // must not depend on the name; if nothing matches, the event is still posted with
                // no data.
                val index = this.indexOf(fileBean)
                if (index > -1) {
                    this[index] = fileBean
                    busBean.data.add(fileBean)
                }
            }
        }
        albumGroups?.apply {
            synchronized(this) {
                val iterator = this.iterator()
                while (iterator.hasNext()) {

                    val iDatas2 = iterator.next().data
                    if (iDatas2 == null) {
                        continue
                    }
                    val index = iDatas2.indexOf(fileBean)
                    if (index > -1) {
                        iDatas2[index] = fileBean
                        // busBean.data gets the bean once per list or group that held it, so it
                        // can contain the same bean several times.
                        busBean.data.add(fileBean)
                    }
                }
            }
        }
        randomGroups?.apply {
            synchronized(this){
                val iteratorRandom = this.iterator()

                while (iteratorRandom.hasNext()){
                    val iDatas3 = iteratorRandom.next().items
                    if (iDatas3 == null) {
                        continue
                    }
                    val index = iDatas3.indexOf(fileBean)
                    if (index > -1) {
                        iDatas3[index] = fileBean
                        busBean.data.add(fileBean)
                    }
                }
            }
        }
        // Posted even when no list matched.
        EventBus.getDefault().post(busBean)
    }

    /**
     * Deletes fileBeans from all three kinds of lists here, then posts the whole fileBeans list as
     * a FileDeleteBusBean, whether or not each file was found locally.
     */
    fun setDeleteFile(
        datas: MutableList<FileBean>?,
        albumGroups: MutableList<AlbumPhotoEntity>?,
        randomGroups: MutableList<FileRandoms>?,
        fileBeans: List<FileBean>
    ) {
        datas?.removeAll(fileBeans)
        albumGroups?.apply {
            synchronized(this){

                val iterator = this.iterator()

                while (iterator.hasNext()){
                    val iDatas = iterator.next().data ?: continue
                    // Same pruning as subscribeDelete: groups that were already empty and groups
                    // emptied by this removal are dropped.
                    if (iDatas.size == 0) {
                        iterator.remove()
                        continue
                    }
                    if (iDatas.removeAll(fileBeans) && iDatas.size == 0) {
                        iterator.remove()
                    }
                }

            }
        }
        randomGroups?.apply {
            randomsSort(this,fileBeans)
        }
        val busBean =
            FileDeleteBusBean(fileBeans)
        EventBus.getDefault().post(busBean)
    }

    /**
     * For screens holding only random groups: repacks them without the deleted files and posts the
     * delete.
     */
    fun setDeleteFileRandom(
        randomGroups: MutableList<FileRandoms>?,
        fileBeans: List<FileBean>
    ) {
        randomGroups?.apply {
            randomsSort(this,fileBeans)
        }
        val busBean =
            FileDeleteBusBean(fileBeans)
        EventBus.getDefault().post(busBean)
    }

    /**
     * Prepares files for a move into parentFileBean and posts them. It changes no list itself, so
     * taking the files out of lists is left to whatever handles the FileRemoveBusBean, such as
     * subscribeRemove.
     */
    fun setRemoveFile(
        fileBeans: List<FileBean>,
        parentFileBean: FileBean
    ) {
        // The kind of the current device space decides how moved files are rewritten. With no
        // space set or an unmatched kind, no fields change, but the event below is still posted.
        val deviceSpaceBean = UrlConstant.deviceSpaceNas.value

        if (deviceSpaceBean != null){
            when (deviceSpaceBean.is_cloud_space) {
                "nas" -> {
                    fileBeans.forEach {
                        // Files with canOperate false are left untouched here and are also left
                        // out of the event.
                        if (it.canOperate) {
                            // The old parentId is saved in fileIdOrigin before being overwritten,
                            // so the source folder is still known after the move.
                            it.fileIdOrigin = it.parentId
                            it.parentId = parentFileBean.fileId
                            // The new path is the parent path, a percent-encoded slash and the
                            // escaped name, so the path stays in encoded form. For example, parent
                            // "a%2Fb" and name "my file" give "a%2Fb%2Fmy%20file".
                            it.filePath =
                                parentFileBean.filePath + "%2F" + UrlEscapers.urlFragmentEscaper()
                                    .escape(it.fileName.toString())
                            LoggerUtils.d("编码后的文件路径：" + it.filePath)
                        }
                    }
                }
                "cloud" -> {
                    // For cloud space only the ids change; filePath is left as it was.
                    fileBeans.forEach {
                        if (it.canOperate) {
                            it.fileIdOrigin = it.parentId
                            it.parentId = parentFileBean.fileId
                        }
                    }
                }
                else -> {
                }
            }
        }
        // Only operable files are posted, so receivers act on exactly the files that passed the
        // canOperate check above.
        val filterFile = mutableListOf<FileBean>()
        fileBeans.forEach {
            if (it.canOperate) {
                filterFile.add(it)
            }
        }
        val busBean =
            FileRemoveBusBean(filterFile)
        EventBus.getDefault().post(busBean)
    }

    /**
     * Removes and posts exactly as the full setDeleteFile does: flat list, album pruning, random
     * repacking, then a FileDeleteBusBean with all of fileBeans.
     */
    fun setDeleteCategory(
        datas: MutableList<FileBean>?,
        albumGroups: MutableList<AlbumPhotoEntity>?,
        randomGroups: MutableList<FileRandoms>?,
        fileBeans: List<FileBean>,
        deleteAllContentFlag: String
    ) {
        datas?.removeAll(fileBeans)
        albumGroups?.apply {
            synchronized(this){

                val iterator = this.iterator()

                while (iterator.hasNext()){
                    val iDatas = iterator.next().data ?: continue
                    if (iDatas.size == 0) {
                        iterator.remove()
                        continue
                    }
                    if (iDatas.removeAll(fileBeans) && iDatas.size == 0) {
                        iterator.remove()
                    }
                }
            }
        }
        randomGroups?.apply {
            randomsSort(this,fileBeans)
        }
        val busBean =
            FileDeleteBusBean(fileBeans)
        EventBus.getDefault().post(busBean)
    }

    /**
     * Sets user_mark to allMark on every item in any list that equals one of fileBeans, and posts
     * those items as a change event.
     */
    fun setUserMark(
        datas: MutableList<FileBean>?,
        albumGroups: MutableList<AlbumPhotoEntity>?,
        randomGroups: MutableList<FileRandoms>?,
        fileBeans: List<FileBean>,
        allMark: String?,
        mark: String
    ) {
        val busBean: FileChangeBusBean =
            FileChangeBusBean(arrayListOf())
        datas?.apply {
            synchronized(this) {
                if (this.size > 0) {
                    val length = this.size
                    var j = 0
                    do {
                        // The field is set on the list's own instance, not replaced by the
                        // fileBeans entry, so the event carries the objects these lists hold.
                        if (fileBeans.indexOf(this[j]) > -1) {
                            // allMark becomes the whole new mark value and may be null.
                            this[j].user_mark = allMark
                            busBean.data.add(this[j])
                        }
                    } while (++j < length)
                }
            }
        }
        albumGroups?.apply {
            synchronized(this) {
                val iterator = this.iterator()
                while (iterator.hasNext()) {

                    val iDatas2 = iterator.next().data
                    if (iDatas2 == null) {
                        continue
                    }
                    if (iDatas2.size > 0) {
                        val length = iDatas2.size
                        var j = 0
                        do {
                            // An object shared by several lists gets the same value again and is
                            // added to the event once per list that holds it.
                            if (fileBeans.indexOf(iDatas2[j]) > -1) {
                                iDatas2[j].user_mark = allMark
                                busBean.data.add(iDatas2[j])
                            }
                        } while (++j < length)
                    }
                }
            }
        }
        randomGroups?.apply {
            synchronized(this){
                val iteratorRandom = this.iterator()
                while (iteratorRandom.hasNext()){
                    val iRandom = iteratorRandom.next().items
                    if (iRandom == null) {
                        continue
                    }
                    if (iRandom.size > 0) {
                        val length = iRandom.size
                        var j = 0
                        do {
                            if (fileBeans.indexOf(iRandom[j]) > -1) {
                                iRandom[j].user_mark = allMark
                                busBean.data.add(iRandom[j])
                            }
                        } while (++j < length)
                    }
                }

            }
        }
        EventBus.getDefault().post(busBean)
    }

    /**
     * Like setUserMark, but for each matched file it also removes the labels named in mark from
     * the bottom label adapter's data.
     */
    fun setClearUserMark(
        datas: MutableList<FileBean>?, albumGroups: MutableList<AlbumPhotoEntity>?,
        randomGroups: MutableList<FileRandoms>?, bottomLableAdapterDelete: BottomLableAdapter?,
        fileBeans: List<FileBean>, allMark: String?,
        mark: String
    ) {
        val busBean: FileChangeBusBean =
            FileChangeBusBean(arrayListOf())
        datas?.apply {
            synchronized(this) {
                if (this.size > 0) {
                    val length = this.size
                    var j = 0
                    do {
                        if (fileBeans.indexOf(this[j]) > -1) {
                            this[j].user_mark = allMark
                            busBean.data.add(this[j])
                            // This block runs once per matched file, but its filter depends only
                            // on mark, so later passes in the same call repeat the work on an
                            // already pruned list. If no file matches, the adapter data is not
                            // touched.
                            bottomLableAdapterDelete?.run {

                                this.mData?.run {

                                    // mark is split on commas with no trimming: "a,b" gives [a, b]
                                    // and removes labels named exactly a or b, while "a, b" would
                                    // look for " b".
                                    val marks = mark.split(",")

                                    val removeLables = this.filter {

                                        marks.contains(it.labelName)

                                    }

                                    // The filter builds a separate list, so removeAll here deletes
                                    // those labels from mData itself.
                                    this.removeAll(removeLables)

                                    // When no labels remain, one placeholder entry with the
                                    // add-mark icon is put in, so the data is not left empty after
                                    // pruning.
                                    if (this.size == 0) {

                                        this.add(
                                            BottomLabelEntity(
                                                R.mipmap.icon_mark_add, "添加", "909399",
                                                1
                                            )
                                        )

                                    }

                                }

                            }

                        }
                    } while (++j < length)
                }
            }
        }
        albumGroups?.apply {
            synchronized(this) {
                val iterator = this.iterator()
                while (iterator.hasNext()) {

                    val iDatas2 = iterator.next().data
                    if (iDatas2 == null) {
                        continue
                    }
                    if (iDatas2.size > 0) {
                        val length = iDatas2.size
                        var j = 0
                        do {
                            if (fileBeans.indexOf(iDatas2[j]) > -1) {
                                iDatas2[j].user_mark = allMark
                                busBean.data.add(iDatas2[j])
                                // Same label pruning as for the flat list, run again for each
                                // matched album item.
                                bottomLableAdapterDelete?.run {

                                    this.mData?.run {

                                        val marks = mark.split(",")

                                        val removeLables = this.filter {

                                            marks.contains(it.labelName)

                                        }

                                        this.removeAll(removeLables)

                                        if (this.size == 0) {

                                            this.add(
                                                BottomLabelEntity(
                                                    R.mipmap.icon_mark_add,
                                                    "添加",
                                                    "909399",
                                                    1
                                                )
                                            )

                                        }

                                    }

                                }
                            }
                        } while (++j < length)
                    }
                }
            }
        }
        randomGroups?.apply {
            synchronized(this){
                val iteratorRandom = this.iterator()
                while (iteratorRandom.hasNext()){
                    val iRandom = iteratorRandom.next().items
                    if (iRandom == null) {
                        continue
                    }
                    if (iRandom.size > 0) {
                        val length = iRandom.size
                        var j = 0
                        do {
                            if (fileBeans.indexOf(iRandom[j]) > -1) {
                                iRandom[j].user_mark = allMark
                                busBean.data.add(iRandom[j])
                                // Same label pruning, run again for each matched random-group
                                // item.
                                bottomLableAdapterDelete?.run {

                                    this.mData?.run {

                                        val marks = mark.split(",")

                                        val removeLables = this.filter {

                                            marks.contains(it.labelName)

                                        }

                                        this.removeAll(removeLables)

                                        if (this.size == 0) {

                                            this.add(
                                                BottomLabelEntity(
                                                    R.mipmap.icon_mark_add,
                                                    "添加",
                                                    "909399",
                                                    1
                                                )
                                            )

                                        }

                                    }

                                }
                            }
                        } while (++j < length)
                    }
                }

            }
        }
        // Posts the changed items even if none matched.
        EventBus.getDefault().post(busBean)
    }

    /**
     * Sets isCollected to 0 on matching items in all three kinds of lists and posts them as a
     * FileChangeBusBean.
     */
    fun setRemoveCollected(
        datas: MutableList<FileBean>?,
        albumGroups: MutableList<AlbumPhotoEntity>?,
        randomGroups: MutableList<FileRandoms>?,
        fileBeans: List<FileBean>
    ) {
        val busBean: FileChangeBusBean =
            FileChangeBusBean(arrayListOf())
        datas?.apply {
            synchronized(this) {
                if (this.size > 0) {
                    val length = this.size
                    var j = 0
                    do {
                        if (fileBeans.indexOf(this[j]) > -1) {
                            // The flag is changed on the list's own object, and that same object
                            // is what goes into the event.
                            this[j].isCollected = 0
                            busBean.data.add(this[j])
                        }
                    } while (++j < length)
                }
            }
        }
        albumGroups?.apply {
            synchronized(this) {
                val iterator = this.iterator()
                while (iterator.hasNext()) {

                    val iDatas2 = iterator.next().data
                    if (iDatas2 == null) {
                        continue
                    }
                    if (iDatas2.size > 0) {
                        val length = iDatas2.size
                        var j = 0
                        do {
                            if (fileBeans.indexOf(iDatas2[j]) > -1) {
                                iDatas2[j].isCollected = 0
                                busBean.data.add(iDatas2[j])
                            }
                        } while (++j < length)
                    }
                }
            }
        }
        randomGroups?.apply {
            synchronized(this){
                val iteratorRandom = this.iterator()
                while (iteratorRandom.hasNext()){
                    val iRandom = iteratorRandom.next().items
                    if (iRandom == null) {
                        continue
                    }
                    if (iRandom.size > 0) {
                        val length = iRandom.size
                        var j = 0
                        do {
                            if (fileBeans.indexOf(iRandom[j]) > -1) {
                                iRandom[j].isCollected = 0
                                busBean.data.add(iRandom[j])
                            }
                        } while (++j < length)
                    }
                }

            }
        }
        EventBus.getDefault().post(busBean)
    }

    /**
     * Counterpart of setRemoveCollected that sets isCollected to 1, with the same matching and the
     * same event.
     */
    fun setCollected(
        datas: MutableList<FileBean>?,
        albumGroups: MutableList<AlbumPhotoEntity>?,
        randomGroups: MutableList<FileRandoms>?,
        fileBeans: List<FileBean>
    ) {
        val busBean: FileChangeBusBean =
            FileChangeBusBean(arrayListOf())
        datas?.apply {
            synchronized(this) {
                if (this.size > 0) {
                    val length = this.size
                    var j = 0
                    do {
                        if (fileBeans.indexOf(this[j]) > -1) {
                            this[j].isCollected = 1
                            busBean.data.add(this[j])
                        }
                    } while (++j < length)
                }
            }
        }
        albumGroups?.apply {
            synchronized(this) {
                val iterator = this.iterator()
                while (iterator.hasNext()) {

                    val iDatas2 = iterator.next().data
                    if (iDatas2 == null) {
                        continue
                    }
                    if (iDatas2.size > 0) {
                        val length = iDatas2.size
                        var j = 0
                        do {
                            if (fileBeans.indexOf(iDatas2[j]) > -1) {
                                iDatas2[j].isCollected = 1
                                busBean.data.add(iDatas2[j])
                            }
                        } while (++j < length)
                    }
                }
            }
        }
        randomGroups?.apply {
            synchronized(this){
                val iteratorRandom = this.iterator()
                while (iteratorRandom.hasNext()){
                    val iRandom = iteratorRandom.next().items
                    if (iRandom == null) {
                        continue
                    }
                    if (iRandom.size > 0) {
                        val length = iRandom.size
                        var j = 0
                        do {
                            if (fileBeans.indexOf(iRandom[j]) > -1) {
                                iRandom[j].isCollected = 1
                                busBean.data.add(iRandom[j])
                            }
                        } while (++j < length)
                    }
                }

            }
        }
        EventBus.getDefault().post(busBean)
    }

    /**
     * Flat-list-only overload: removes fileBeans and posts them as deleted, with no group pruning
     * or repacking.
     */
    fun setDeleteFile(
        datas: MutableList<FileBean>?,
        fileBeans: List<FileBean>
    ) {
        datas?.removeAll(fileBeans)

        val busBean =
            FileDeleteBusBean(fileBeans)
        EventBus.getDefault().post(busBean)
    }

    /**
     * Flat-list-only overload that sets isCollected to 0 on matching items and posts them.
     */
    fun setRemoveCollected(
        datas: MutableList<FileBean>?,
        fileBeans: List<FileBean>
    ) {
        val busBean: FileChangeBusBean =
            FileChangeBusBean(arrayListOf())
        datas?.apply {
            synchronized(this) {
                if (this.size > 0) {
                    val length = this.size
                    var j = 0
                    do {
                        if (fileBeans.indexOf(this[j]) > -1) {
                            this[j].isCollected = 0
                            busBean.data.add(this[j])
                        }
                    } while (++j < length)
                }
            }
        }
        EventBus.getDefault().post(busBean)
    }

    /**
     * Flat-list-only overload that sets isCollected to 1 on matching items and posts them.
     */
    fun setCollected(
        datas: MutableList<FileBean>?,
        fileBeans: List<FileBean>
    ) {
        val busBean: FileChangeBusBean =
            FileChangeBusBean(arrayListOf())
        datas?.apply {
            synchronized(this) {
                if (this.size > 0) {
                    val length = this.size
                    var j = 0
                    do {
                        if (fileBeans.indexOf(this[j]) > -1) {
                            this[j].isCollected = 1
                            busBean.data.add(this[j])
                        }
                    } while (++j < length)
                }
            }
        }
        EventBus.getDefault().post(busBean)
    }

    /**
     * Flat-list-only version of setClearUserMark, with the same comma-split label pruning and
     * placeholder.
     */
    fun setClearUserMark(
        datas: MutableList<FileBean>?, bottomLableAdapterDelete: BottomLableAdapter?,
        fileBeans: List<FileBean>, allMark: String?,
        mark: String
    ) {
        val busBean: FileChangeBusBean =
            FileChangeBusBean(arrayListOf())
        datas?.apply {
            synchronized(this) {
                if (this.size > 0) {
                    val length = this.size
                    var j = 0
                    do {
                        if (fileBeans.indexOf(this[j]) > -1) {
                            this[j].user_mark = allMark
                            busBean.data.add(this[j])
                            bottomLableAdapterDelete?.run {

                                this.mData?.run {

                                    val marks = mark.split(",")

                                    val removeLables = this.filter {

                                        marks.contains(it.labelName)

                                    }

                                    this.removeAll(removeLables)

                                    if (this.size == 0) {

                                        this.add(
                                            BottomLabelEntity(
                                                R.mipmap.icon_mark_add, "添加", "909399",
                                                1
                                            )
                                        )

                                    }

                                }

                            }

                        }
                    } while (++j < length)
                }
            }
        }
        EventBus.getDefault().post(busBean)
    }

    /**
     * Flat-list-only version of setUserMark: writes allMark to matching items and posts them.
     */
    fun setUserMark(
        datas: MutableList<FileBean>?,
        fileBeans: List<FileBean>,
        allMark: String?,
        mark: String
    ) {
        val busBean: FileChangeBusBean =
            FileChangeBusBean(arrayListOf())
        datas?.apply {
            synchronized(this) {
                if (this.size > 0) {
                    val length = this.size
                    var j = 0
                    do {
                        if (fileBeans.indexOf(this[j]) > -1) {
                            this[j].user_mark = allMark
                            busBean.data.add(this[j])
                        }
                    } while (++j < length)
                }
            }
        }
        EventBus.getDefault().post(busBean)
    }

    /**
     * Flat-list-only rename with the same equality rule as the overload above: the event holds the
     * bean once if found and is posted empty otherwise.
     */
    fun setRename(
        datas: MutableList<FileBean>?,
        fileBean: FileBean
    ) {
        val busBean = FileChangeBusBean(arrayListOf())
        datas?.apply {
            val index = this.indexOf(fileBean)
            if (index > -1) {
                this[index] = fileBean
                busBean.data.add(fileBean)
            }
        }
        EventBus.getDefault().post(busBean)
    }

}
