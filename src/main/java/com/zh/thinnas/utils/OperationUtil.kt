/*
 * Builds the bottom-sheet menus of file, folder, batch and offline operations, each shown through
 * DialogPlus with a vertical RecyclerView of BottomOperationEntity rows. The lists held in this
 * object are the menu contents: each show method picks one and wraps it in a
 * BottomOperationAdapter, and the file and folder menus first rewrite entry 0 to match the item's
 * collected state. A row tap only records the chosen OperationEntity and dismisses the sheet. The
 * caller's clickListener then runs from the dismiss listener, so it never fires while the sheet is
 * showing, and nothing fires when the sheet closes without a choice. Because the lists are shared,
 * the collected state written by one call stays until the next call overwrites it.
 */
package com.zh.thinnas.utils

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.BottomOperationAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.ui.adapter.bean.BottomOperationEntity
import com.zh.thinnas.ui.adapter.bean.OperationEntity
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

object OperationUtil {
    /**
     * Menu for a single file. Index 0 must stay the Collect entry, because showCategoryOperation
     * and showFileOperation overwrite its name and icon in place on every call.
     */
    val arrayFileListOf = arrayListOf(
        BottomOperationEntity(OperationEntity.Collect, R.mipmap.icon_collect, "收藏"),
        BottomOperationEntity(OperationEntity.SHARE, R.mipmap.icon_share, "分享"),
        BottomOperationEntity(OperationEntity.Download, R.mipmap.icon_down, "下载"),
        BottomOperationEntity(OperationEntity.MoveToDic, R.mipmap.icon_move, "移动到文件夹"),
        BottomOperationEntity(OperationEntity.ReName, R.mipmap.icon_rename, "重命名"),
        BottomOperationEntity(OperationEntity.Delete, R.mipmap.icon_delete2, "删除")
        )
    /**
     * Folder menu for showCategoryOperation; like arrayFileListOf, its index 0 Collect entry is
     * rewritten in place on each call.
     */
    val arrayCategoryListOf = arrayListOf(
        BottomOperationEntity(OperationEntity.Collect, R.mipmap.icon_collect, "收藏"),
        BottomOperationEntity(OperationEntity.MoveToDic, R.mipmap.icon_move, "移动到文件夹"),
        BottomOperationEntity(OperationEntity.ReName, R.mipmap.icon_rename, "重命名"),
        BottomOperationEntity(OperationEntity.Delete, R.mipmap.icon_delete2, "删除")
    )
    /**
     * Same entries as arrayCategoryListOf without MoveToDic.
     */
    val arrayAlbumCategoryListOf = arrayListOf(
        BottomOperationEntity(OperationEntity.Collect, R.mipmap.icon_collect, "收藏"),
        BottomOperationEntity(OperationEntity.ReName, R.mipmap.icon_rename, "重命名"),
        BottomOperationEntity(OperationEntity.Delete, R.mipmap.icon_delete2, "删除")
    )

    /**
     * Batch menu used by showFileBranchOperation; it has neither Collect nor ReName, so no
     * collected-state rewrite touches it.
     */
    val arrayNoRenameListOf = arrayListOf(
        BottomOperationEntity(OperationEntity.Download, R.mipmap.icon_down, "下载"),
        BottomOperationEntity(OperationEntity.MoveToDic, R.mipmap.icon_move, "移动到文件夹"),
        BottomOperationEntity(OperationEntity.Delete, R.mipmap.icon_delete2, "删除")
    )
    /**
     * Used by showOfflineCategoryOperation; it has no Collect entry and is never modified here.
     */
    val arrayOfflineCategoryListOf = arrayListOf(
        BottomOperationEntity(OperationEntity.ReName, R.mipmap.icon_rename, "重命名"),
        BottomOperationEntity(OperationEntity.Delete, R.mipmap.icon_delete2, "删除")
    )
    /**
     * Used by showOfflineFileOperation; like the offline category list, it is shown as is.
     */
    val arrayOfflineFileListOf = arrayListOf(
        BottomOperationEntity(OperationEntity.MoveToDic, R.mipmap.icon_move, "移动到文件夹"),
        BottomOperationEntity(OperationEntity.ReName, R.mipmap.icon_rename, "重命名"),
        BottomOperationEntity(OperationEntity.Delete, R.mipmap.icon_delete2, "删除")
    )


    /**
     * isDir picks the folder menu and hides the label section; otherwise the file menu and the
     * caller's labels are shown. isCollected counts as collected only when it equals 1, so 0 and 2
     * both give the plain collect entry.
     */
    @SuppressLint("CheckResult")
    fun showCategoryOperation(
        context: AppCompatActivity?,
        isDir: Boolean,
        isCollected: Int,
        labelList: List<BottomLabelEntity>,
        labelAddListener: ((entity: BottomLabelEntity, labelAdapter: BottomLableAdapter) -> Unit),
        labelDelListener: ((entity: BottomLabelEntity, labelAdapter: BottomLableAdapter) -> Unit),
        clickListener: ((operate: OperationEntity) -> Unit),
        isAlbumCategory: Boolean = false
    ) {
        // A null activity makes the call a no-op: no dialog and no callback.
        context ?: return
        // The adapter is given the shared list itself; entry 0 is rewritten after this line but
        // before show() puts the sheet on screen.
        val operationAdapter = BottomOperationAdapter(context, if (isDir) arrayCategoryListOf else arrayFileListOf)
        if (!isDir) {
            // Both branches write entry 0, because the previous call may have left it in the
            // collected state. For example, isCollected 1 sets icon_collectied, and a later call
            // with 0 restores icon_collect.
            if (isCollected == 1) {
                arrayFileListOf[0].name = "已收藏"
                arrayFileListOf[0].resId = R.mipmap.icon_collectied

            } else {
                arrayFileListOf[0].name = "收藏"
                arrayFileListOf[0].resId = R.mipmap.icon_collect
            }
        } else {
            if (isCollected == 1) {
                arrayCategoryListOf[0].name = "已收藏"
                arrayCategoryListOf[0].resId = R.mipmap.icon_collectied
            } else {
                arrayCategoryListOf[0].name = "收藏"
                arrayCategoryListOf[0].resId = R.mipmap.icon_collect
            }
        }

        // Wraps the caller's labelList. The caller changes that list and refreshes through the
        // adapter it receives in the add and delete callbacks.
        val labelAdapter = BottomLableAdapter(context, labelList)
        //通过 FlexboxLayoutManager 实现流式布局；实例化其对象
        val layoutManager = FlexboxLayoutManager(context)
        //这里设置是否换行
        layoutManager.flexWrap = FlexWrap.WRAP
        //这里设置主轴方向；是从左到右，还是从上到下
        layoutManager.flexDirection = FlexDirection.ROW //主轴为水平方向，起点在左端。
        layoutManager.alignItems = AlignItems.CENTER //定义项目在侧轴轴上如何对齐
        // Rows start at the left edge, so a short last row is neither centered nor spread out.
        layoutManager.justifyContent = JustifyContent.FLEX_START

        //dialogPlus框
        var chosen: OperationEntity? = null
        // Set by the label add event and read in the dismiss listener, after any chosen operation
        // has run.
        var labelToAdd: BottomLabelEntity? = null
        // The sheet sits at the bottom, fills the width and is as tall as its content; both
        // dismiss paths, a row tap and a label add, end in the listener set below.
        val dialogPlus = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.tip_bottom))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            // DialogPlus shows one dialog at a time: the chosen operation (e.g. the rename or label input) runs once this sheet is gone
            .setOnDismissListener { chosen?.let(clickListener); labelToAdd?.let { labelAddListener.invoke(it, labelAdapter) } }
            .create()

        //选择按钮列表
        (dialogPlus.findViewById(R.id.operation_recyclerView) as RecyclerView?)?.apply {
            // findViewById is cast to a nullable type, so if the layout lacks this view, the ?.
            // chain quietly skips both the layout manager and the adapter setup.
            this.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }?.adapter = operationAdapter

        // Each tap picks an operation and closes the sheet; the operation runs once it is gone.
        operationAdapter.setOnItemClickListener { it1 ->
            chosen = it1.operate
            // chosen must be assigned before this call, since dismissal runs the listener that
            // reads it.
            dialogPlus.dismiss()

        }


        // The label section is wired only for files; for folders its whole container is hidden.
        if (!isDir) {
            //标签列表
            (dialogPlus.findViewById(R.id.label_recyclerView) as RecyclerView?)?.apply {
                // Inside apply, the unqualified layoutManager on the right is the local
                // FlexboxLayoutManager, because a local variable takes priority over the
                // RecyclerView's member; this.layoutManager is the RecyclerView property.
                this.layoutManager = layoutManager  //实现流式布局显示
            }?.adapter = labelAdapter

            // The adapter is handed back with each event so the caller can change labelList and
            // refresh it; adding a label closes the sheet first, for the input dialog.
            labelAdapter.setOnItemAddListener { labelToAdd = it; dialogPlus.dismiss() }

            // Unlike add, delete does not dismiss, so this callback runs while the sheet is still
            // showing.
            labelAdapter.setOnItemDeleteListener { it1 -> labelDelListener.invoke(it1, labelAdapter) }
        } else {
            (dialogPlus.findViewById(R.id.ll_label) as LinearLayout?)?.visibility = View.GONE
        }
        // Shown only after every adapter and listener is attached, so no tap can arrive before
        // chosen or labelToAdd can be recorded.
        dialogPlus.show()
    }

    /**
     * Shows the single-file menu under a title header. It applies the same collected-state rewrite
     * as the file branch of showCategoryOperation, without labels.
     */
    @SuppressLint("CheckResult")
    fun showFileOperation(
        context: AppCompatActivity?, isCollected: Int,
        clickListener: ((operate: OperationEntity) -> Unit)
    ) {
        // A null activity returns without showing anything.
        context ?: return
        val operationAdapter = BottomOperationAdapter(context, arrayFileListOf)
        // Only a value of exactly 1 selects the collected text and icon; every other value resets
        // entry 0 to the default.
        if (isCollected == 1) {
            arrayFileListOf[0].name = "已收藏"
            arrayFileListOf[0].resId = R.mipmap.icon_collectied

        } else {
            arrayFileListOf[0].name = "收藏"
            arrayFileListOf[0].resId = R.mipmap.icon_collect

        }
        //dialogPlus框

        var chosen: OperationEntity? = null
        // Uses dialog_bottom_operation, whose operation TextView is filled with a title just
        // below.
        val dialogPlus = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_bottom_operation))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            // DialogPlus shows one dialog at a time: the chosen operation (e.g. the rename input) runs once this sheet is gone
            .setOnDismissListener { chosen?.let(clickListener) }
            .create()

        //选择按钮列表

        (dialogPlus.findViewById(R.id.operation) as TextView?)?.text = "更多操作"
        (dialogPlus.findViewById(R.id.operation_recyclerView) as RecyclerView?)?.apply {
            this.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }?.adapter = operationAdapter

        // Records the choice and dismisses; the dismiss listener above then hands it to
        // clickListener.
        operationAdapter.setOnItemClickListener { it1 ->
            chosen = it1.operate
            dialogPlus.dismiss()
        }


        // Called last, after the adapter and the click handler are in place.
        dialogPlus.show()
    }

    /**
     * Shows the batch menu from arrayNoRenameListOf under a title; it takes no collected state, as
     * that list has no Collect entry.
     */
    @SuppressLint("CheckResult")
    fun showFileBranchOperation(
        context: AppCompatActivity?,
        clickListener: ((operate: OperationEntity) -> Unit)
    ) {
        context ?: return
        // Uses a shared list that no method here modifies, so every call shows the same rows.
        val operationAdapter = BottomOperationAdapter(context, arrayNoRenameListOf)
        //dialogPlus框
        var chosen: OperationEntity? = null
        // Built like the sheet in showFileOperation; only the list and the title text differ.
        val dialogPlus = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_bottom_operation))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            // DialogPlus shows one dialog at a time: the chosen operation (e.g. the rename input) runs once this sheet is gone
            .setOnDismissListener { chosen?.let(clickListener) }
            .create()

        //选择按钮列表

        (dialogPlus.findViewById(R.id.operation) as TextView?)?.text = "批量操作"
        (dialogPlus.findViewById(R.id.operation_recyclerView) as RecyclerView?)?.apply {
            this.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }?.adapter = operationAdapter

        // Tapping a row stores its operation and closes the sheet; a dismissal without a tap
        // leaves chosen null, and clickListener is not called.
        operationAdapter.setOnItemClickListener { it1 ->
            chosen = it1.operate
            dialogPlus.dismiss()
        }


        dialogPlus.show()
    }

    /**
     * Shows the offline folder menu with the title view hidden, so the sheet shows only the
     * operation rows.
     */
    @SuppressLint("CheckResult")
    fun showOfflineCategoryOperation(
        context: AppCompatActivity?,
        clickListener: ((operate: OperationEntity) -> Unit)
    ) {
        context ?: return
        // Reads arrayOfflineCategoryListOf without changing it.
        val operationAdapter = BottomOperationAdapter(context, arrayOfflineCategoryListOf)
        var chosen: OperationEntity? = null
        //dialogPlus框
        val dialogPlus = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_bottom_operation))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            // DialogPlus shows one dialog at a time: the chosen operation (e.g. the rename input) runs once this sheet is gone
            .setOnDismissListener { chosen?.let(clickListener) }
            .create()

        //选择按钮列表

        (dialogPlus.findViewById(R.id.operation) as TextView?)?.visibility = View.GONE
        (dialogPlus.findViewById(R.id.operation_recyclerView) as RecyclerView?)?.apply {
            // As in the other menus, a missing RecyclerView makes this setup a silent no-op.
            this.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)

        }?.adapter = operationAdapter

        operationAdapter.setOnItemClickListener { it1 ->
            chosen = it1.operate
            dialogPlus.dismiss()
        }


        // Displays the sheet once everything is wired.
        dialogPlus.show()
    }

    /**
     * Shows the offline file menu. It is built like showOfflineCategoryOperation, with MoveToDic
     * as an extra row.
     */
    @SuppressLint("CheckResult")
    fun showOfflineFileOperation(
        context: AppCompatActivity?,
        clickListener: ((operate: OperationEntity) -> Unit)
    ) {
        context ?: return
        // Reads arrayOfflineFileListOf without changing it.
        val operationAdapter = BottomOperationAdapter(context, arrayOfflineFileListOf)
        var chosen: OperationEntity? = null
        //dialogPlus框
        val dialogPlus = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_bottom_operation))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            // DialogPlus shows one dialog at a time: the chosen operation (e.g. the rename input) runs once this sheet is gone
            .setOnDismissListener { chosen?.let(clickListener) }
            .create()

        //选择按钮列表

        (dialogPlus.findViewById(R.id.operation) as TextView?)?.visibility = View.GONE
        (dialogPlus.findViewById(R.id.operation_recyclerView) as RecyclerView?)?.apply {
            this.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)

        }?.adapter = operationAdapter

        // The same record-then-dismiss order applies: chosen is set before dismiss() triggers the
        // listener.
        operationAdapter.setOnItemClickListener { it1 ->
            chosen = it1.operate
            dialogPlus.dismiss()
        }


        // Displays the sheet once the adapter and click handler are attached.
        dialogPlus.show()
    }

}
