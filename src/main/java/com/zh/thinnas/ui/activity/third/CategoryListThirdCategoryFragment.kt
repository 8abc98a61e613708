/*
 * Shows one folder level of the "File" category browser and drives copy, move, share, sort,
 * rename, collect and download on the selected entries. initView reads the Bundle built by
 * getInstance into base-class state, hands its views to base-class fields, registers the folder
 * under the "File" key of the shared path map and wires every button. Selection state lives in the
 * activity's shared view model: mSelectDatas holds the picked files, and mShowBottomType decides
 * the bottom bar (3 opens choice mode, 2 and 1 show the move or copy target bar, 0 closes choice
 * mode). Tapping a folder pushes a new instance of this fragment, and onResume sets mResume when
 * this folder is the last entry of the path.
 */
package com.zh.thinnas.ui.activity.third

import com.zh.thinnas.utils.findViewById
import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseOperationFragment
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.ui.adapter.CategoryAdapter
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.ColorUtils
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.OpenFileByFileTypeUtils
import com.zh.thinnas.utils.ShareUtil
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView

import java.lang.ref.WeakReference

/**
 * description 三级目录具体页面
 */
class CategoryListThirdCategoryFragment : BaseOperationFragment() {
    /**
     * Every view field is lateinit and filled only in initView, so the observers and click
     * handlers below depend on initView having run first.
     */
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView_album: RecyclerView
    private lateinit var tv_sort: TextView
    private lateinit var tv_all_dir: TextView
    private lateinit var ll_copy: LinearLayout
    private lateinit var ll_move: LinearLayout
    private lateinit var ll_delete: LinearLayout
    private lateinit var ll_more: LinearLayout
    private lateinit var ll_copy_ope: LinearLayout
    private lateinit var ll_move_ope: LinearLayout
    private lateinit var ll_back_fast: LinearLayout
    private lateinit var ll_share: LinearLayout
    private lateinit var ll_sort: LinearLayout
    private lateinit var fl_bottom_move_copy: FlexboxLayout
    private lateinit var iv_share: ImageView
    private lateinit var fl_bottom: FlexboxLayout
    private lateinit var iv_create_category: ImageView
    private lateinit var iv_random_sort: ImageView
    override fun initView(view: View) {
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        mRecyclerView_album = view.findViewById(R.id.mRecyclerView_album)
        tv_sort = view.findViewById(R.id.tv_sort)
        tv_all_dir = view.findViewById(R.id.tv_all_dir)
        iv_create_category = view.findViewById(R.id.iv_create_category)
        iv_random_sort = view.findViewById(R.id.iv_random_sort)
        ll_copy = view.findViewById(R.id.ll_copy)
        ll_move = view.findViewById(R.id.ll_move)
        ll_delete = view.findViewById(R.id.ll_delete)
        ll_more = view.findViewById(R.id.ll_more)
        ll_copy_ope = view.findViewById(R.id.ll_copy_ope)
        ll_move_ope = view.findViewById(R.id.ll_move_ope)
        ll_back_fast = view.findViewById(R.id.ll_back_fast)
        ll_share = view.findViewById(R.id.ll_share)
        ll_sort = view.findViewById(R.id.ll_sort)
        fl_bottom_move_copy = view.findViewById(R.id.fl_bottom_move_copy)
        iv_share = view.findViewById(R.id.iv_share)
        fl_bottom = view.findViewById(R.id.fl_bottom)
        // DATA is read before TITLE on purpose: TITLE overwrites the fileName of whatever
        // mCurrentFile holds at that point, so the title lands on the file passed in DATA.
        if (arguments != null) {
            if (arguments?.containsKey("DATA")!!) {
                arguments?.getParcelable<FileBean>("DATA")?.let {
                    mCurrentFile = it
                }
            }
            if (arguments?.containsKey("SORT")!!) {
                arguments?.getString("SORT")?.let {
                    mQuerySort = it
                }
            }
            if (arguments?.containsKey("LAYOUTMANAGER")!!) {
                mLayoutManagerSort = arguments?.getInt("LAYOUTMANAGER")!!
            }
            if (arguments?.containsKey("TITLE")!!) {
                arguments?.getString("TITLE")?.let {
                    mDefaultTitle = it
                    mCurrentFile.fileName = mDefaultTitle
                }
            }
            // Applies the current bottom type right away, so a child folder opened while a copy or
            // move is pending shows the same target bar; this is safe here because the views were
            // bound just above.
            mActivityCommonViewModel?.let {
                mActivityCommonViewModel?.mShowBottomType?.value?.let {
                    initBottomType(it)
                }
            }
            if (arguments?.containsKey("SHOWDEFAULT")!!) {
                mIsShowTileDefaultValue = arguments?.getBoolean("SHOWDEFAULT")!!
            }
            if (arguments?.containsKey("FROMTYPE")!!) {
                mFromType = arguments?.getInt("FROMTYPE")!!
            }
            if (arguments?.containsKey("QUERY")!!) {
                arguments?.getString("QUERY")?.let {
                    mQueryType = it
                }
            }
        }
        // Hands this layout's views to the base-class fields; this happens before categoryPathAdd
        // and initRefreshLayout are called.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mRecyclerView = mRecyclerView_album
        mTvFileSort = tv_sort
        mTvCategory = tv_all_dir
        // The "File" key registered here is the same key that the sort, jump-back, folder-click
        // and onResume code look up.
        categoryPathAdd(mCurrentFile, "File")
        initRefreshLayout()
        //新建文件夹
        iv_create_category.setOnClickListener {
            // The name is limited to 20 characters; on confirm a "dir-file" entry is created under
            // mCurrentFile's fileId, and cancel does nothing.
            DialogTipUtil.showTipInputDialog(
                activity as Activity?,
                "新建文件夹",
                "输入文件夹名(最多20个字)",
                20,
                "取消",
                "确定",
                object : TipInterface {
                    override fun sureClick(value: String) {
                        mFileOperateViewModel.doCreateCategory(
                            mCurrentFile.fileId,
                            value,
                            "dir-file"
                        )
                    }

                    override fun cancelClick() {

                    }
                })
        }

        // The icon is selected for every layout value except 1. A click turns 0 into 1
        // (unselected) and any other value into 0 (selected); for example, a start value of 2
        // shows selected and a click gives 0, still selected.
        iv_random_sort .isSelected = mLayoutManagerSort!=1
        iv_random_sort .setOnClickListener {
            //切换矩阵排序
            if (mLayoutManagerSort==0) {
                iv_random_sort .isSelected = false
                mLayoutManagerSort=1
            }else {
                iv_random_sort .isSelected = true
                mLayoutManagerSort=0
            }
            operateLayoutManagerSort()
        }

        //操作按钮事件
        ll_share.setOnClickListener {
            //分享
            mActivityCommonViewModel?.let {viewModel->
                mActivityCommonViewModel?.mSelectDatas?.let {selectDatas ->
                    if (selectDatas.size == 0) {
                    showToast("请先选择文件")
                    } else if (selectDatas.size == 1){
                        // Only a selection of exactly one entry is shared; with two or more this
                        // handler does nothing, and onItemSelect also makes the button unclickable
                        // in that case.
                        ShareUtil.operateShare(activity as Activity,
                            WeakReference(mFileOperateViewModel ),selectDatas[0])
                    }
                }
            }
        }
        // Sorting is applied by the fragment of the last entry in the "File" path, not necessarily
        // by this instance.
        ll_sort.setOnClickListener {
            //排序
            mActivityCommonViewModel?.let {viewModel->
                mActivityCommonViewModel?.mCategoryPathMap?.get("File")?.let {list->
                    list.lastOrNull()?.fragment?.operateFileTypeSort()
                }
            }
        }
        ll_copy.setOnClickListener { copy() }
        ll_move.setOnClickListener { move() }
        ll_delete.setOnClickListener {
            operateDelete()
        }
        ll_more.setOnClickListener { showMore(it) }
        ll_copy_ope.setOnClickListener{
            operateCopyOpe("File")
        }
        ll_move_ope.setOnClickListener{
            operateMoveOpe("File")
        }
        // Jumps straight back to the root folder, list[0], by handing the whole path list to
        // categoryClick.
        ll_back_fast.setOnClickListener{
            mActivityCommonViewModel?.mCategoryPathMap?.get("File")?.let {list->
                if (list.size > 0) {
                    categoryClick(list[0].fileBean,list)
                }
            }
        }
        observeViewModel()
    }
    /**
     * Both observers use this fragment as lifecycle owner. For mSelectAllStatusClick, 2 selects
     * all, 1 clears all and other values are ignored.
     */
    private fun observeViewModel() {
        mActivityCommonViewModel?.let {viewModel ->
            viewModel.mSelectAllStatusClick.observe(this, Observer {
                if (it == 2) {
                    operateChoiceOpenAllSelect()
                } else if (it == 1) {
                    operateChoiceOpenAllCancel()
                }
            })
            viewModel.mShowBottomType.observe(this, Observer {
                if (it == 3) {
                    // For mShowBottomType, 3 enters choice mode. 2 and 1 leave choice mode, show
                    // the move or copy target bar and restore the title from the view model's
                    // current file. 0 closes choice mode and re-enables the header controls that
                    // operateChoiceOpen disabled; other values change nothing.
                    operateChoiceOpen()
                } else if (it == 2) {
                    operateChoiceClose()
                    initBottomType(2)
                    initActivityTitle(viewModel.mCurrentFile.fileName)
                } else if (it == 1) {
                    operateChoiceClose()
                    initBottomType(1)
                    initActivityTitle(viewModel.mCurrentFile.fileName)
                } else if (it == 0) {

                    tv_all_dir.isClickable = true
                    iv_create_category.isClickable = true
                    ll_sort.isClickable =true
                    iv_random_sort.isClickable =true
                    operateChoiceClose()
                }
            })
        }
    }


    /**
     * Type 2 shows the move-confirm button, type 1 the copy-confirm button and type 3 the
     * operation bar; any other value leaves visibility as it is.
     */
    private fun initBottomType(type:Int) {
        if (type == 2) {
            ll_copy_ope.visibility = View.GONE
            ll_move_ope.visibility = View.VISIBLE
            fl_bottom_move_copy.visibility = View.VISIBLE
        }else if (type == 1) {
            ll_copy_ope.visibility = View.VISIBLE
            ll_move_ope.visibility = View.GONE
            fl_bottom_move_copy.visibility = View.VISIBLE
        }else if (type == 3) {
            fl_bottom_move_copy.visibility = View.GONE
            fl_bottom.visibility = View.VISIBLE
        }
    }

    //移动
    private fun move() {
        // Sets type 2 only when at least one entry is selected; if mSelectDatas is null, nothing
        // happens and no toast appears.
        mActivityCommonViewModel?.mSelectDatas?.let {
            if (it.size > 0) {
                mActivityCommonViewModel?.mShowBottomType?.value = 2
            }else {
                showToast("请先选择文件")
            }
        }
    }

    //复制
    private fun copy() {
        // Same as move but sets type 1, which shows the copy-confirm button.
        mActivityCommonViewModel?.mSelectDatas?.let {
            if (it.size > 0) {
                mActivityCommonViewModel?.mShowBottomType?.value = 1
            }else {
                showToast("请先选择文件")
            }
        }

    }

    /**
     * 显示更多操作:
     * 0.重命名
     * 1.收藏
     * 2.下载
     */
    private fun showMore(view: View) {
        // The sheet opens only inside a BaseActivity, because rename and download take that
        // activity; in any other host the click does nothing.
        val act = activity
        if (act is BaseActivity) {
            mActivityCommonViewModel?.mSelectDatas?.let { selectDatas ->
                if (selectDatas.size > 0) {
                    //显示更多操作弹窗
                    var renameOnDismiss: (() -> Unit)? = null
                    val dialog: DialogPlus = DialogPlus.newDialog(act)
                        .setContentHolder(ViewHolder(R.layout.popwindow_category_more))
                        .setGravity(Gravity.BOTTOM or Gravity.RIGHT)
                        .setInAnimation(R.anim.vdieo_right_in)
                        .setOutAnimation(R.anim.vdieo_right_out)
                        .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)  // 或者 具体大小
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT) // 或者 具体大小
                        .setContentBackgroundResource(R.color.transparent)
                        // DialogPlus shows one dialog at a time: the rename input opens once this sheet is gone
                        .setOnDismissListener { renameOnDismiss?.invoke() }
                        .create()
                    val tv_rename = dialog.findViewById<TextView>(R.id.tv_rename)
                    val ll_rename = dialog.findViewById<LinearLayout>(R.id.ll_rename)
                    // Rename is shown enabled only for a single selection; with several entries it
                    // is greyed out.
                    if (selectDatas.size == 1) {
                        ll_rename?.isClickable = true
                        tv_rename?.setTextColor(ColorUtils.getColor(R.color.white))
                    }else {
                        ll_rename?.isClickable = false
                        tv_rename?.setTextColor(ColorUtils.getColor(R.color.color_666666))
                    }
                    ll_rename?.setOnClickListener {
                        // The click handler checks the count again, so a multi-selection never
                        // reaches operateRename.
                        if (selectDatas.size == 1) {
                            // The entry is taken at click time and run only by the dismiss
                            // listener; the collect and download buttons leave renameOnDismiss
                            // null, so closing the sheet through them triggers no rename.
                            renameOnDismiss = { operateRename(act,selectDatas[0],0) }
                        }
                        dialog.dismiss()
                    }
                    val tv_collection = dialog.findViewById<TextView>(R.id.tv_collection)
                    val ll_collection = dialog.findViewById<LinearLayout>(R.id.ll_collection)
                    if (selectDatas.size == 1) {
                        ll_collection?.isClickable = true
                        // The label shows "已收藏" when isCollected is 1 and "收藏" for any other
                        // value.
                        tv_collection?.text = if (selectDatas[0].isCollected == 1) "已收藏" else "收藏"
                        tv_collection?.setTextColor(ColorUtils.getColor(R.color.white))
                    }else {
                        ll_collection?.isClickable = false
                        tv_collection?.setTextColor(ColorUtils.getColor(R.color.color_666666))
                    }
                    ll_collection?.setOnClickListener {
                        if (selectDatas.size == 1) {
                            operateCollection(selectDatas[0])
                        }
                        dialog.dismiss()
                    }
                    val ll_download = dialog.findViewById<LinearLayout>(R.id.ll_download)
                    ll_download?.setOnClickListener {
                        // Unlike rename and collect, download is not tied to the selection count.
                        operateDownloadOpe(act)
                        dialog.dismiss()

                    }
                    dialog.show()
                }else {
                    showToast("请先选择文件")
                }
            }
        }
    }
    /**
     * The base setup runs first, then the adapter is replaced by a CategoryAdapter over mDatas;
     * outside a BaseActivity no adapter or listener is set here.
     */
    override fun initCommonAdapterItemListener() {
        super.initCommonAdapterItemListener()
        val act = activity
        if (act is BaseActivity) {
            mCommonAdapter = CategoryAdapter(act,mDatas)
            (mCommonAdapter as? CategoryAdapter)?.setOnItemClickListener(object : CategoryAdapter.ItemClickListener {
                override fun onDelete(data: FileBean, position: Int) {
                    operateDelete(act, data, position)
                }

                override fun onItemClick(data: FileBean, position: Int) {
                    if (CheckFileType.checkIsDir(data)) {//点击进入下一级文件夹
                        // A child keeps this folder's sort and layout, uses fromType 0 and the
                        // full type list, and turns off the default title. It is pushed only when
                        // the path is non-empty and its last entry has a different fileId, so a
                        // second tap on the folder just opened does not push it twice.
                        mActivityCommonViewModel?.mCategoryPathMap?.get("File")?.let { categoryPathDatas ->
                            val childFragment = getInstance(
                                data,
                                mQuerySort,
                                mLayoutManagerSort,
                                0,
                                "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio",
                                isShowTileDefaultValue = false
                            )
                            if (categoryPathDatas.size > 0) {
                                if (categoryPathDatas.lastOrNull()?.fileBean?.fileId != data.fileId ) {
                                    categoryFragmentAdd(R.id.fl_container,data,childFragment)
                                }
                            }
                        }
                    }else {//打开文件
                        // Files are opened with the whole list and the tapped position passed
                        // along.
                        OpenFileByFileTypeUtils.openFile( act, mDatas,
                            position,true,data)
                    }
                }

                override fun onMore(data: FileBean, position: Int) {
                    // Setting 3 makes the mShowBottomType observer switch into choice mode.
                    mActivityCommonViewModel?.mShowBottomType?.value = 3
                }

                override fun onItemSelect(data: FileBean, position: Int, view: View) {
                    mActivityCommonViewModel?.let {viewModel->
                        viewModel.mSelectDatas?.let {selectDatas->
                            if (!view.isSelected) {
                                if (selectDatas.size < 9) {
                                    view.isSelected = true
                                    data.select = true
                                    if (!selectDatas.contains(data)) {
                                        selectDatas.add(data)
                                    }
                                }else {
                                    this@CategoryListThirdCategoryFragment.showToast("最多选择9个")
                                }
                            }else {
                                view.isSelected = false
                                data.select = false
                                selectDatas.remove(data)
                            }
                            // The title shows the count after the change; for example, picking a
                            // third file gives "已选择3个文件".
                            mActivityCommonViewModel?.let { viewModel ->
                                viewModel.mTitle.value =
                                    "已选择"+selectDatas.size+"个文件"
                            }
                            //选中与否影响分享按钮的原因
                            if (selectDatas.size > 1) {
                                ll_share.isClickable = false
                                iv_share.setImageResource(R.mipmap.icon_share4_unselected)
                            }else if (selectDatas.size == 1) {
                                if (CheckFileType.checkIsDir(selectDatas[0])) {
                                    ll_share.isClickable = false
                                    iv_share.setImageResource(R.mipmap.icon_share4_unselected)
                                }else {
                                    ll_share.isClickable = true
                                    iv_share.setImageResource(R.mipmap.icon_share4_selected)
                                }
                            }else {
                                ll_share.isClickable = true
                                iv_share.setImageResource(R.mipmap.icon_share4_selected)
                            }
                        }
                    }
                }

            })
        }

    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_album_list_category_third
    }


    /**
     * Besides swapping the bars, choice mode makes the header controls unclickable; only the
     * type-0 branch of the observer makes them clickable again.
     */
    override fun operateChoiceOpen() {
        super.operateChoiceOpen()
        fl_bottom.visibility = View.VISIBLE
        fl_bottom_move_copy.visibility = View.GONE
        tv_all_dir.isClickable = false
        iv_create_category.isClickable = false
        ll_sort.isClickable =false
        iv_random_sort.isClickable =false
    }

    /**
     * Both bars are hidden here; the type 1 and 2 branches of the observer then call
     * initBottomType to show the copy or move bar again.
     */
    override fun operateChoiceClose() {
        super.operateChoiceClose()
        fl_bottom.visibility = View.GONE
        fl_bottom_move_copy.visibility = View.GONE
    }

    companion object {
        /**
         * Null arguments are left out of the Bundle, so initView keeps the fragment's existing
         * values for them; FROMTYPE and QUERY are always written. For example, the folder-click
         * call stores DATA, SORT, LAYOUTMANAGER, SHOWDEFAULT=false, FROMTYPE=0 and QUERY, with no
         * TITLE.
         */
        fun getInstance(
            fileBean: FileBean? = null,
            sort: String? = null,
            layoutSort: Int? = null,
            formType: Int = 0,
            queryType: String = "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio",
            title: String? = null,
            isShowTileDefaultValue: Boolean? = null,
        ): CategoryListThirdCategoryFragment {
            val fragment = CategoryListThirdCategoryFragment()
            val bundle = Bundle()
            fileBean?.let {
                bundle.putParcelable(
                    "DATA",
                    it
                )
            }

            sort?.let {
                bundle.putString("SORT", it)
            }

            layoutSort?.let {
                bundle.putInt(
                    "LAYOUTMANAGER",
                    it
                )
            }
            isShowTileDefaultValue?.let {
                bundle.putBoolean(
                    "SHOWDEFAULT",
                    it
                )
            }
            title?.let {
                bundle.putString("TITLE", it)
            }
            bundle.putInt("FROMTYPE", formType)
            bundle.putString(
                "QUERY",
                queryType
            )
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        mActivityCommonViewModel?.mCategoryPathMap?.let {map->
            map["File"]?.let {list->
                list.lastOrNull()?.let {
                    // mResume becomes true only when this folder, compared with ==, is the last
                    // entry of the "File" path; if the map, the list or the last entry is missing,
                    // mResume keeps its previous value.
                    mResume = it.fileBean == mCurrentFile
                }
            }
        }
    }
}
