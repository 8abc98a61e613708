/*
 * Shows bottom-sheet sort menus for a file list and reorders a list of FileBean by the key the
 * user picked. Each sort_* method builds a DialogPlus from a layout and preselects the row that
 * matches the current key. It then wires each row so that a tap on an unselected row clears the
 * other rows, selects itself, passes its key string to the listener, and dismisses the dialog. The
 * matching handle_* method takes that same key string and sorts the caller's mutable list in
 * place, with directories ahead of files in every sort branch; the hide variant can instead drop
 * directories. The key strings are the only link between the dialogs and the sorting, so a new key
 * must be added to the row wiring, the preselection when, and the handle branch together.
 */
package com.zh.thinnas.utils

import android.app.Activity
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.utils.CheckFileType.checkIsDir
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

/**
 * Holds no state of its own: selection state lives in the dialog's views and the data lives in the
 * caller's list, so calls from different screens do not interfere.
 */
object FileTypeSortUtils {
    /**
     * 名称-时间-大小-类型 排序
     */
    fun sort_name_time_size_type(
        activity: Activity?,
        mFileTypeSort: String,
        mDatas: MutableList<FileBean>,
        listener: (String) -> Unit
    ) {
        // A null activity, or one that is not an AppCompatActivity, makes the safe cast yield
        // null; then no dialog appears and the listener is never called.
        val act = activity as? AppCompatActivity
        if (act != null) {
            // Width -1 and height -2 are the Android layout constants MATCH_PARENT and
            // WRAP_CONTENT, so the sheet spans the screen width and is only as tall as its rows,
            // anchored to the bottom.
            val dialogPlus = DialogPlus.newDialog(act)
                .setContentHolder(ViewHolder(R.layout.dialog_sort))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(-1)
                .setContentHeight(-2)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            // Each lookup may return null, and every later use goes through ?., so a row id that
            // is absent from the layout is skipped rather than crashing.
            val cl_sort_name = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_name)
            val cl_sort_time = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_time)
            val cl_sort_size = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_size)
            val cl_sort_type = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_type)
            // Each row carries a fixed key string; that exact string is what
            // handle_name_time_size_type later matches on, so the two must stay spelled alike.
            cl_sort_name?.setOnClickListener {
                setSelectType_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "file_name desc",
                    listener
                )
                // Dismissal runs whether or not the listener fired, so tapping the row that is
                // already selected just closes the sheet without reporting anything.
                dialogPlus.dismiss()
            }
            cl_sort_time?.setOnClickListener {
                setSelectType_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "created_at desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            cl_sort_size?.setOnClickListener {
                setSelectType_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "size desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            cl_sort_type?.setOnClickListener {
                setSelectType_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "file_type desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            // Marking the current key's row as selected is what makes a re-tap of that row a no-op
            // in setSelectType_name_time_size_type; a key with no branch here leaves all rows
            // unselected, so any tap will report.
            when (mFileTypeSort) {
                "file_name desc" -> cl_sort_name?.isSelected = true
                "created_at desc" -> cl_sort_time?.isSelected = true
                "size desc" -> cl_sort_size?.isSelected = true
                "file_type desc" -> cl_sort_type?.isSelected = true
            }
            // Shown only after all listeners and the initial selection are set, so the first frame
            // already reflects the current key.
            dialogPlus.show()
        }
    }

    /**
     * 名称-时间-大小-类型 处理旧数据
     */
    fun handle_name_time_size_type(
        mFileTypeSort: String,
        mDatas: MutableList<FileBean>,
        mCommonAdapter: CommonAdapter<FileBean>?
    ) {
        // Reorders mDatas in place, so any holder of the same list sees the new order; a key that
        // matches no branch leaves the list as it was.
        when (mFileTypeSort) {
            "file_name desc" -> {
                // Pairs of the same kind are ordered by fileName, and a mixed pair puts the
                // directory first. For example, [file "c", dir "b", file "a", dir "a"] becomes
                // [dir "a", dir "b", file "a", file "c"], assuming fileName compares as text.
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            // Maps the compareTo result onto -1, 0 or 1; only the sign matters to
                            // sortWith, so the order is the field's natural order, smaller values
                            // first.
                            o1.fileName.compareTo(o2.fileName) > 0 -> 1
                            o1.fileName.compareTo(o2.fileName) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        // A directory sorts before a non-directory, so directories come first.
                        -1
                    } else if (checkIsDir(o2)) {
                        // A file against a directory returns a positive value, which is the mirror
                        // of the branch above and keeps the comparator consistent in both argument
                        // orders.
                        1
                    } else {
                        // Two files use the same key comparison as two directories, so within each
                        // group the order follows the same rule.
                        when {
                            o1.fileName.compareTo(o2.fileName) > 0 -> 1
                            o1.fileName.compareTo(o2.fileName) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
            "created_at desc" -> {
                // The "created_at desc" key sorts on updateTime, with smaller values first inside
                // the directory group and inside the file group.
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            // sortWith is stable on the JVM, so entries with equal updateTime keep
                            // the relative order they had before the sort.
                            o1.updateTime.compareTo(o2.updateTime) > 0 -> 1
                            o1.updateTime.compareTo(o2.updateTime) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.updateTime.compareTo(o2.updateTime) > 0 -> 1
                            o1.updateTime.compareTo(o2.updateTime) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
            "size desc" -> {
                // Compares fileSize with directories kept first. For example, [file 30, dir 10,
                // file 5] becomes [dir 10, file 5, file 30]: the directory leads regardless of
                // size, and then the files run from small to large.
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.fileSize.compareTo(o2.fileSize) > 0 -> 1
                            o1.fileSize.compareTo(o2.fileSize) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.fileSize.compareTo(o2.fileSize) > 0 -> 1
                            o1.fileSize.compareTo(o2.fileSize) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
            "file_type desc" -> {
                // Groups entries by fileType within each kind; entries with equal fileType stay in
                // their previous order because the sort is stable.
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.fileType.compareTo(o2.fileType) > 0 -> 1
                            o1.fileType.compareTo(o2.fileType) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.fileType.compareTo(o2.fileType) > 0 -> 1
                            o1.fileType.compareTo(o2.fileType) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
        }
    }

    /**
     * 名称-时间-大小-类型 点击切换
     */
    private fun setSelectType_name_time_size_type(
        view: View,
        rootView: View?,
        mFileTypeSort: String,
        listener: (String) -> Unit
    ) {
        // Guards against re-selecting the active row, so the listener fires at most once per tap
        // and only when the choice changes.
        if (!view.isSelected) {
            // Clears every row before marking the tapped one, so at most one of the four rows
            // shows as selected at any time.
            closeAllType_name_time_size_type(rootView, mFileTypeSort)
            view.isSelected = true
            // The listener runs before the dialog is dismissed by the caller's click handler, and
            // receives the raw key string to feed into handle_name_time_size_type.
            listener.invoke(mFileTypeSort)
        }
    }

    /**
     * Looks the rows up again through the holder view instead of capturing them; with a null
     * rootView nothing is cleared.
     */
    private fun closeAllType_name_time_size_type(rootView: View?, mFileTypeSort: String) {
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_name)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_time)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_size)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_type)?.isSelected = false
    }

    /**
     * 批量-隐藏-名称-时间-大小-类型 管理
     */
    fun sort_batch_hide_name_time_size_type(
        activity: Activity?,
        mFileTypeSort: String,
        mDatas: MutableList<FileBean>,
        isShowBatch: Boolean = true,
        listener: (String) -> Unit
    ) {
        // Same guard as the plain sort menu: without an AppCompatActivity the call does nothing.
        val act = activity as? AppCompatActivity
        if (act != null) {
            // Uses the album manager layout, which adds a batch row and a hide-category row to the
            // four sort rows.
            val dialogPlus = DialogPlus.newDialog(act)
                .setContentHolder(ViewHolder(R.layout.dialog_album_manager_album))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(-1)
                .setContentHeight(-2)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            val cl_all_manager = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_all_manager)
            // isShowBatch defaults to true; passing false removes the batch row from the layout
            // with GONE so it takes no space.
            cl_all_manager?.visibility = if (isShowBatch) View.VISIBLE else View.GONE
            // The batch row bypasses the selection helper and the listener: it only marks itself,
            // hands the current list to BatchManagerUtils.sendDatas with the flag true, and closes
            // the sheet.
            cl_all_manager?.setOnClickListener {
                it.isSelected = true
                BatchManagerUtils.sendDatas(act, mDatas, true)
                dialogPlus.dismiss()
            }
            val cl_sort_name = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_name)
            val cl_sort_time = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_time)
            val cl_sort_size = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_size)
            val cl_sort_type = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_type)
            // The hide-category row is wired like a sort row, so it is mutually exclusive with the
            // four sort rows.
            val cl_hide_category =
                dialogPlus.findViewById<ConstraintLayout>(R.id.cl_hide_category)
            cl_sort_name?.setOnClickListener {
                setSelectType_batch_hide_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "file_name desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            cl_sort_time?.setOnClickListener {
                setSelectType_batch_hide_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "created_at desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            cl_sort_size?.setOnClickListener {
                setSelectType_batch_hide_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "size desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            cl_sort_type?.setOnClickListener {
                setSelectType_batch_hide_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "file_type desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            // Reports "hide category", which handle_batch_hide_name_time_size_type treats as a
            // filter rather than an ordering.
            cl_hide_category?.setOnClickListener {
                setSelectType_batch_hide_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "hide category",
                    listener
                )
                dialogPlus.dismiss()
            }
            // There is no branch for "hide category", so when that is the current key no row
            // starts selected, and tapping hide category again reports the key again.
            when (mFileTypeSort) {
                "file_name desc" -> cl_sort_name?.isSelected = true
                "created_at desc" -> cl_sort_time?.isSelected = true
                "size desc" -> cl_sort_size?.isSelected = true
                "file_type desc" -> cl_sort_type?.isSelected = true
            }
            dialogPlus.show()
        }
    }

    /**
     * 批量-隐藏-名称-时间-大小-类型 点击切换
     */
    private fun setSelectType_batch_hide_name_time_size_type(
        view: View,
        rootView: View?,
        mFileTypeSort: String,
        listener: (String) -> Unit
    ) {
        // The same change-only guard as the other menus, but its clear step also covers the
        // hide-category row, keeping all five rows exclusive.
        if (!view.isSelected) {
            closeAllType_batch_hide_name_time_size_type(rootView, mFileTypeSort)
            view.isSelected = true
            listener.invoke(mFileTypeSort)
        }
    }

    /**
     * 批量-隐藏-名称-时间-大小-类型 处理旧数据
     */
    fun handle_batch_hide_name_time_size_type(
        mFileTypeSort: String,
        mDatas: MutableList<FileBean>,
        mCommonAdapter: CommonAdapter<FileBean>?
    ) {
        // Accepts the four sort keys plus "hide category"; any other key leaves mDatas untouched.
        when (mFileTypeSort) {
            "file_name desc" -> {
                // Same directory-first, name-ordered comparator as in handle_name_time_size_type;
                // both must change together to keep the menus consistent.
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.fileName.compareTo(o2.fileName) > 0 -> 1
                            o1.fileName.compareTo(o2.fileName) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.fileName.compareTo(o2.fileName) > 0 -> 1
                            o1.fileName.compareTo(o2.fileName) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
            "created_at desc" -> {
                // Orders by updateTime for the "created_at desc" key, directories first.
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.updateTime.compareTo(o2.updateTime) > 0 -> 1
                            o1.updateTime.compareTo(o2.updateTime) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.updateTime.compareTo(o2.updateTime) > 0 -> 1
                            o1.updateTime.compareTo(o2.updateTime) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
            "size desc" -> {
                // Orders by fileSize with directories first; for example, sizes [dir 4, file 9,
                // dir 2] become [dir 2, dir 4, file 9].
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.fileSize.compareTo(o2.fileSize) > 0 -> 1
                            o1.fileSize.compareTo(o2.fileSize) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.fileSize.compareTo(o2.fileSize) > 0 -> 1
                            o1.fileSize.compareTo(o2.fileSize) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
            "file_type desc" -> {
                // Orders by fileType, directories first, ties stable.
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.fileType.compareTo(o2.fileType) > 0 -> 1
                            o1.fileType.compareTo(o2.fileType) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.fileType.compareTo(o2.fileType) > 0 -> 1
                            o1.fileType.compareTo(o2.fileType) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
            "hide category" -> {
                // Collects only entries that checkIsDir rejects. For example, [dir A, file b, dir
                // C, file d] becomes [file b, file d], keeping the files' original order.
                val tempList = mutableListOf<FileBean>()
                mDatas.forEach {
                    if (!checkIsDir(it)) {
                        tempList.add(it)
                    }
                }
                // Clearing and refilling the same list, rather than assigning a new one, lets
                // callers holding this MutableList reference see the filtered result; the
                // temporary copy avoids modifying mDatas while forEach is iterating over it.
                mDatas.clear()
                mDatas.addAll(tempList)
            }
        }
    }

    /**
     * Resets all five rows, including cl_hide_category, so a sort choice also deselects the hide
     * row and the reverse.
     */
    private fun closeAllType_batch_hide_name_time_size_type(rootView: View?, mFileTypeSort: String) {
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_name)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_time)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_size)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_type)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_hide_category)?.isSelected = false
    }

    /**
     * 批量-名称-时间-大小-类型 管理
     */
    fun sort_batch_name_time_size_type(
        activity: Activity?,
        mFileTypeSort: String,
        mDatas: MutableList<FileBean>,
        listener: (String) -> Unit
    ) {
        // Same activity guard: without an AppCompatActivity the call is a no-op.
        val act = activity as? AppCompatActivity
        if (act != null) {
            // Uses the image manager layout, with the batch row always left at the layout's own
            // visibility and four sort rows.
            val dialogPlus = DialogPlus.newDialog(act)
                .setContentHolder(ViewHolder(R.layout.dialog_album_manager_image))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(-1)
                .setContentHeight(-2)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            val cl_all_manager = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_all_manager)
            // The batch row passes false to BatchManagerUtils.sendDatas, unlike the album and
            // audio menus, which pass true.
            cl_all_manager?.setOnClickListener {
                it.isSelected = true
                BatchManagerUtils.sendDatas(act, mDatas, false)
                dialogPlus.dismiss()
            }
            // The four sort rows are wired exactly as in the plain menu, through this menu's own
            // selection helper.
            val cl_sort_name = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_name)
            val cl_sort_time = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_time)
            val cl_sort_size = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_size)
            val cl_sort_type = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_type)
            cl_sort_name?.setOnClickListener {
                setSelectType_batch_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "file_name desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            cl_sort_time?.setOnClickListener {
                setSelectType_batch_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "created_at desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            cl_sort_size?.setOnClickListener {
                setSelectType_batch_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "size desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            cl_sort_type?.setOnClickListener {
                setSelectType_batch_name_time_size_type(
                    it,
                    dialogPlus.holderView,
                    "file_type desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            // Preselects the current key's row; a key outside these four leaves none selected.
            when (mFileTypeSort) {
                "file_name desc" -> cl_sort_name?.isSelected = true
                "created_at desc" -> cl_sort_time?.isSelected = true
                "size desc" -> cl_sort_size?.isSelected = true
                "file_type desc" -> cl_sort_type?.isSelected = true
            }
            dialogPlus.show()
        }
    }

    /**
     * 批量-名称-时间-大小-类型 点击切换
     */
    private fun setSelectType_batch_name_time_size_type(
        view: View,
        rootView: View?,
        mFileTypeSort: String,
        listener: (String) -> Unit
    ) {
        // Reports only a change of choice; a tap on the selected row falls through to dismissal
        // alone.
        if (!view.isSelected) {
            closeAllType_batch_name_time_size_type(rootView, mFileTypeSort)
            view.isSelected = true
            listener.invoke(mFileTypeSort)
        }
    }

    /**
     * 批量-名称-时间-大小-类型 处理旧数据
     */
    fun handle_batch_name_time_size_type(
        mFileTypeSort: String,
        mDatas: MutableList<FileBean>,
        mCommonAdapter: CommonAdapter<FileBean>?
    ) {
        // Same four sort keys as handle_name_time_size_type, with the same in-place,
        // directory-first ordering.
        when (mFileTypeSort) {
            "file_name desc" -> {
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.fileName.compareTo(o2.fileName) > 0 -> 1
                            o1.fileName.compareTo(o2.fileName) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.fileName.compareTo(o2.fileName) > 0 -> 1
                            o1.fileName.compareTo(o2.fileName) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
            "created_at desc" -> {
                // Uses updateTime for the "created_at desc" key, ascending within each group.
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.updateTime.compareTo(o2.updateTime) > 0 -> 1
                            o1.updateTime.compareTo(o2.updateTime) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.updateTime.compareTo(o2.updateTime) > 0 -> 1
                            o1.updateTime.compareTo(o2.updateTime) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
            "size desc" -> {
                // Compares fileSize; sortWith keeps equal sizes in their prior order.
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.fileSize.compareTo(o2.fileSize) > 0 -> 1
                            o1.fileSize.compareTo(o2.fileSize) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.fileSize.compareTo(o2.fileSize) > 0 -> 1
                            o1.fileSize.compareTo(o2.fileSize) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
            "file_type desc" -> {
                // Compares fileType with directories leading.
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.fileType.compareTo(o2.fileType) > 0 -> 1
                            o1.fileType.compareTo(o2.fileType) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.fileType.compareTo(o2.fileType) > 0 -> 1
                            o1.fileType.compareTo(o2.fileType) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the four sort rows and cl_hide_category; each lookup that returns null is skipped.
     */
    private fun closeAllType_batch_name_time_size_type(rootView: View?, mFileTypeSort: String) {
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_name)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_time)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_size)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_type)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_hide_category)?.isSelected = false
    }

    /**
     * 批量-名称-时间-大小 管理
     */
    fun sort_batch_name_time_size(
        activity: Activity?,
        mFileTypeSort: String,
        mDatas: MutableList<FileBean>,
        listener: (String) -> Unit
    ) {
        // Same activity guard; a non-AppCompat or null activity shows nothing.
        val act = activity as? AppCompatActivity
        if (act != null) {
            // Uses the audio manager layout, which offers name, time and size but no type row.
            val dialogPlus = DialogPlus.newDialog(act)
                .setContentHolder(ViewHolder(R.layout.dialog_audio_manager))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(-1)
                .setContentHeight(-2)
                .setContentBackgroundResource(R.color.transparent)
                .create()
            // The batch row here sends the list with the flag true and does not notify the
            // listener.
            val cl_all_manager = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_all_manager)
            cl_all_manager?.setOnClickListener {
                it.isSelected = true
                BatchManagerUtils.sendDatas(act, mDatas, true)
                dialogPlus.dismiss()
            }
            // Only three sort rows are looked up, so the "file_type desc" key has no row in this
            // menu.
            val cl_sort_name = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_name)
            val cl_sort_time = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_time)
            val cl_sort_size = dialogPlus.findViewById<ConstraintLayout>(R.id.cl_sort_size)
            cl_sort_name?.setOnClickListener {
                setSelectType_batch_name_time_size(
                    it,
                    dialogPlus.holderView,
                    "file_name desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            cl_sort_time?.setOnClickListener {
                setSelectType_batch_name_time_size(
                    it,
                    dialogPlus.holderView,
                    "created_at desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            cl_sort_size?.setOnClickListener {
                setSelectType_batch_name_time_size(
                    it,
                    dialogPlus.holderView,
                    "size desc",
                    listener
                )
                dialogPlus.dismiss()
            }
            // Only three keys preselect a row; "file_type desc" or any other value leaves every
            // row unselected.
            when (mFileTypeSort) {
                "file_name desc" -> cl_sort_name?.isSelected = true
                "created_at desc" -> cl_sort_time?.isSelected = true
                "size desc" -> cl_sort_size?.isSelected = true
            }
            dialogPlus.show()
        }
    }

    /**
     * 批量-名称-时间-大小 点击切换
     */
    private fun setSelectType_batch_name_time_size(
        view: View,
        rootView: View?,
        mFileTypeSort: String,
        listener: (String) -> Unit
    ) {
        // Change-only guard across the three sort rows of the audio menu.
        if (!view.isSelected) {
            closeAllType_batch_name_time_size(rootView, mFileTypeSort)
            view.isSelected = true
            listener.invoke(mFileTypeSort)
        }
    }

    /**
     * 批量-名称-时间-大小 处理旧数据
     */
    fun handle_batch_name_time_size(
        mFileTypeSort: String,
        mDatas: MutableList<FileBean>,
        mCommonAdapter: CommonAdapter<FileBean>?
    ) {
        // Handles only the three keys this menu can report; "file_type desc" or "hide category"
        // leaves mDatas unchanged here.
        when (mFileTypeSort) {
            "file_name desc" -> {
                // Same comparator scheme: same-kind pairs by fileName, directories before
                // files.
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.fileName.compareTo(o2.fileName) > 0 -> 1
                            o1.fileName.compareTo(o2.fileName) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.fileName.compareTo(o2.fileName) > 0 -> 1
                            o1.fileName.compareTo(o2.fileName) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
            "created_at desc" -> {
                // Orders by updateTime for the "created_at desc" key, directories first.
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.updateTime.compareTo(o2.updateTime) > 0 -> 1
                            o1.updateTime.compareTo(o2.updateTime) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.updateTime.compareTo(o2.updateTime) > 0 -> 1
                            o1.updateTime.compareTo(o2.updateTime) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
            "size desc" -> {
                // Orders by fileSize, directories first; for example, [file 7, file 3] becomes
                // [file 3, file 7].
                mDatas.sortWith { o1, o2 ->
                    if (checkIsDir(o1) && checkIsDir(o2)) {
                        when {
                            o1.fileSize.compareTo(o2.fileSize) > 0 -> 1
                            o1.fileSize.compareTo(o2.fileSize) < 0 -> -1
                            else -> 0
                        }
                    } else if (checkIsDir(o1)) {
                        -1
                    } else if (checkIsDir(o2)) {
                        1
                    } else {
                        when {
                            o1.fileSize.compareTo(o2.fileSize) > 0 -> 1
                            o1.fileSize.compareTo(o2.fileSize) < 0 -> -1
                            else -> 0
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears only the three rows this menu wires.
     */
    private fun closeAllType_batch_name_time_size(rootView: View?, mFileTypeSort: String) {
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_name)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_time)?.isSelected = false
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_size)?.isSelected = false
    }
}
