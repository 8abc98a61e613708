/*
 * Shows a category's files in a grid and lets the user go down into folders and back up again.
 * mPaths is the stack of visited folders, and these methods keep mCurrentFile equal to its last
 * entry. Each push or pop calls firstData to reload the list. Tapping an item opens a folder,
 * previews a picture or video, or opens the file; the more button opens a menu for label and other
 * operations. Sort and type-filter dialogs either re-sort the loaded data in place or trigger a
 * reload.
 */
package com.zh.thinnas.ui.activity.second

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseOperationFragment
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.ui.activity.FileTypeFilterUtils
import com.zh.thinnas.ui.adapter.CategoryAdapter
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileTypeSortUtils
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.PreviewNetworkUtils
import com.zh.thinnas.utils.VideoNetworkUtils
import kotlinx.android.synthetic.main.fragment_album_list_category.*
import org.greenrobot.eventbus.EventBus

/**
 * 次级分类界面（带后退按钮）
 * */
class CategoryListSecondFileFragment : BaseOperationFragment(), BaseContract.View {

    init {
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mRecyclerView = mRecyclerView_album
        // Seeds the stack with the starting folder, so onBackPressed has a root entry to stop at.
        mPaths.add(mCurrentFile)
        initRefreshLayout()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_album_list_category
    }


    override fun lazyLoad() {
        // The filter value is set before firstData, so the first load is made with it.
        mFileTypeFilter = 19
        firstData()
    }


    override fun initCommonAdapterItemListener() {
        super.initCommonAdapterItemListener()
        // Without an AppCompatActivity the adapter and listeners are never created.
        val actiity = activity as? AppCompatActivity ?: return
        mCommonAdapter = CategoryAdapter(actiity, mDatas)
        mRecyclerView_album.layoutManager = mLayoutManagerGrid
        (mCommonAdapter as? CategoryAdapter)?.let {
            it.setOnItemClickListener(object : CategoryAdapter.ItemClickListener {
                override fun onDelete(data: FileBean, position: Int) {
                    operateDelete(actiity, data, position)
                }

                override fun onMore(data: FileBean, position: Int) {
                    // 查询图片标签
                    val marks =MarkUtils.splitMark(data)
                    // The menu is built from whether the item is a folder, its collected flag and
                    // its parsed labels; the three lambdas handle adding a label, deleting a label
                    // and all other operations.
                    OperationUtil.showCategoryOperation(actiity, CheckFileType.checkIsDir(data) , data.isCollected,marks,
                        { _, adapter ->
                            operateAddLabel(data,adapter)
                        },{ labelDel, adapter ->
                            operateDeleteLabel(data, labelDel, adapter)
                        }, {
                            operateAll(it, actiity, data, position, "dir-file", null, true, arrayListOf(data))
                        }, true)
                }

                override fun onItemClick(data: FileBean, position: Int) {
                    if (CheckFileType.checkIsDir(data)) {
                        // Pushes only when the tapped folder's fileId differs from the top of the
                        // stack, so tapping the current folder again adds no duplicate entry.
                        if (mPaths != null && mPaths.size > 0 && mPaths[mPaths.size - 1].fileId != data.fileId){
                            mPaths.add(data)
                            mCurrentFile = data
                            firstData()
                        }
                    } else {
                        // For pictures and videos the whole mDatas list and the position are
                        // passed, so the viewer gets every loaded item along with the tapped one.
                        when (data.fileType) {
                            "picture" -> {
                                PreviewNetworkUtils.sendDatas(actiity, mDatas, position, true, data)
                            }
                            "video" -> {
                                VideoNetworkUtils.sendDatas(actiity, mDatas, position, true, data)
                            }
                            else -> {
                                FileUtils.openSingleFile(actiity, data, position)
                            }
                        }
                    }
                }
            })
        }
    }

    override fun operateSetting() {
        super.operateSetting()
        FileTypeSortUtils.sort_batch_hide_name_time_size_type(
            activity as Activity,
            mFileTypeSort,
            mDatas
        ) {
            // The first lambda applies the chosen sort to mDatas and the adapter; the second then
            // stores the sort type and refreshes the list.
            coroutineHandData({
                FileTypeSortUtils.handle_batch_hide_name_time_size_type(it, mDatas, mCommonAdapter)
            }) {
                mFileTypeSort = it
                //排序类型为5时先标记加载更多
                if (it == 5) {
                    mLoadingMore = true
                }
                mCommonAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun operateFileTypeFilter() {
        super.operateFileTypeFilter()
        FileTypeFilterUtils.filter_file_all_image_video_audio_file(activity as Activity, mFileTypeFilter, resources) {
            mFileTypeFilter = it
            // Choosing 0 still stores the value but does not reload.
            if (mFileTypeFilter != 0) {
                firstData()
            }
        }
    }

    override fun operateLayoutManagerSort() {
        super.operateLayoutManagerSort()
    }

    override fun initActivityTitle() {
        super.initActivityTitle()
        (activity as? CategoryListSecondActivity)?.let{
            // Falls back to "文件" when the file name is null.
            it.setTitle(mCurrentFile.fileName?:"文件")
        }
    }


    override fun onBackPressed(): Boolean {
        // With the stack [root, A, B], back removes B, makes A current, reloads and returns false;
        // once only root is left, it returns true and changes nothing.
        if (mPaths.size > 1) {
            mPaths.removeAt(mPaths.size - 1)
            mCurrentFile = mPaths.last()
            firstData()
            return false
        }
        return true
    }

}
