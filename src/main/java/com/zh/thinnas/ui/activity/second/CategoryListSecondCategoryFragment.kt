/*
 * Shows one level of a category's files in a grid, and lets the user open subfolders and step back
 * out through the path stack mPaths. initView registers with EventBus, binds the views and seeds
 * mPaths with mCurrentFile. lazyLoad then sets the type filter and loads the first page through
 * firstData. Tapping a folder pushes it onto mPaths and reloads, while tapping a file hands it to
 * a video, picture or generic opener. onBackPressed pops mPaths until only the root is left, and
 * onDestroy undoes the EventBus registration made in initView.
 */
package com.zh.thinnas.ui.activity.second

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.classic.common.MultipleStatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseOperationFragment
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.ui.activity.FileTypeFilterUtils
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.CategoryAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.ui.adapter.bean.OperationEntity
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileTypeSortUtils
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.PreviewNetworkUtils
import com.zh.thinnas.utils.VideoNetworkUtils
import com.zh.thinnas.view.recyclerview.SlidingItemMenuRecyclerView
import org.greenrobot.eventbus.EventBus

/**
 * @描述 分类文件列表:二级分类:Fragment
 */
class CategoryListSecondCategoryFragment : BaseOperationFragment(), BaseContract.View {


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so the bus stops holding this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    // Presenter:MVP
    init {
        // Runs at construction, before any view exists, so the presenter already has its view when
        // lazyLoad starts loading.
        mPresenter.attachView(this)
    }

    override fun initView() {
        EventBus.getDefault().register(this)

        mLayoutStatusView = view!!.findViewById<MultipleStatusView>(R.id.multipleStatusView)
        mSmartRefreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        mRecyclerView = view!!.findViewById<SlidingItemMenuRecyclerView>(R.id.mRecyclerView_album)

        // The starting folder becomes the bottom of the path stack, and onBackPressed never
        // removes this entry.
        mPaths.add(mCurrentFile)
        initRefreshLayout()

    }

    override fun lazyLoad() {
        // Resets the type filter to 1 on every lazy load, before the first page is fetched.
        mFileTypeFilter = 1
        firstData()
    }

    // RecyclerView:点击事件
    override fun initCommonAdapterItemListener() {
        super.initCommonAdapterItemListener()
        if (activity is AppCompatActivity) {
            val activity = activity as AppCompatActivity
            // The adapter is built over mDatas itself, so later changes to that list appear after
            // notifyDataSetChanged.
            mCommonAdapter = CategoryAdapter(activity, mDatas)!!
            val recyclerView = view!!.findViewById<SlidingItemMenuRecyclerView>(R.id.mRecyclerView_album)
            recyclerView.layoutManager = mLayoutManagerGrid
            (mCommonAdapter as? CategoryAdapter)?.setOnItemClickListener(object : CategoryAdapter.ItemClickListener {
                override fun onDelete(fileBean: FileBean, i: Int) {
                    operateDelete(activity, fileBean, i)
                }

                override fun onMore(fileBean: FileBean, i: Int) {
                    // The file's existing labels are passed in so the operation sheet can show
                    // them and offer to delete them.
                    val markList = MarkUtils.splitMark(fileBean)
                    // The tapped file is sent as a one-element selection with no callback, and the
                    // chosen OperationEntity decides what operateAll does.
                    OperationUtil.showCategoryOperation(activity,//Activity
                            CheckFileType.checkIsDir(fileBean),
                            fileBean.getIsCollected(),
                            markList,
                            { labelADD: BottomLabelEntity, adapter: BottomLableAdapter ->  //添加标签
                                operateAddLabel(fileBean, adapter)
                            }, { labelDel: BottomLabelEntity, adapter: BottomLableAdapter ->  //删除标签
                                operateDeleteLabel(fileBean, labelDel, adapter)
                            }, { it1: OperationEntity ->
                        operateAll(it1, activity, //Activity
                                fileBean,
                                i,
                                "dir-file",
                                null,//无回调
                                true,
                                arrayListOf(fileBean),//选择单个
                                false,
                                0
                        )
                    },
                            true)
                }

                override fun onItemClick(data: FileBean, position: Int) {
                    if (CheckFileType.checkIsDir(data)) {
                        if (mPaths != null && mPaths.size > 0) {
                            // A tap on the folder already at the top of the stack is ignored, so
                            // the same folder is never pushed twice in a row.
                            if (mPaths[mPaths.size - 1].getFileId() != data.getFileId()) {
                                //添加到路径列表
                                mPaths.add(data)
                                //赋值当前目录
                                mCurrentFile = data
                                // Reloads from the first page, now for the newly pushed folder.
                                firstData()
                            }
                        }
                    } else {
                        // Only video and picture get the whole mDatas list with the position, so
                        // their viewers can page through the neighbouring items; any other type
                        // opens alone.
                        when (data.fileType) {
                            "video" -> {
                                VideoNetworkUtils.sendDatas(activity, mDatas, position, true, data);
                            }
                            "picture" -> {
                                PreviewNetworkUtils.sendDatas(activity, mDatas, position, true, data);
                            }
                            else -> FileUtils.openSingleFile(activity, data, position)
                        }
                    }
                }
            })
        }
    }

    override fun operateSetting() {
        super.operateSetting()
        // The chosen sort arrives as sort, and mDatas is reordered inside coroutineHandData. Its
        // second block then stores the sort and refreshes the adapter.
        FileTypeSortUtils.sort_batch_hide_name_time_size_type(activity as Activity?, mFileTypeSort, mDatas) { sort ->
            coroutineHandData({
                FileTypeSortUtils.handle_batch_hide_name_time_size_type(sort, mDatas, mCommonAdapter)
            }, {
                mFileTypeSort = sort
                // Choosing sort value 5 also sets mLoadingMore to true.
                if (sort == 5) {
                    mLoadingMore = true
                }
                mCommonAdapter?.notifyDataSetChanged()
            })
        }
    }

    override fun operateFileTypeFilter() {
        super.operateFileTypeFilter()
        FileTypeFilterUtils.filter_category_all_image_video_audio_file(
                activity as Activity?,
                mFileTypeFilter,
                resources!!
        ) { fileTypeFilter ->
            mFileTypeFilter = fileTypeFilter
            // A filter of 0 is stored but does not trigger a reload.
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
        // The title is set only when the host is CategoryListSecondActivity, and a null file name
        // falls back to a fixed label.
        if (activity is CategoryListSecondActivity) {
            val activity = activity as CategoryListSecondActivity?
            activity!!.setTitle(if (mCurrentFile!!.fileName == null) "文件" else mCurrentFile!!.fileName)
        }
    }

    override fun onBackPressed(): Boolean {
        // For example, with the stack [root, A, B], back removes B, makes A current and reloads.
        // With only [root], the method returns true and the host handles back.
        if (mPaths.size > 1) {
            mPaths.removeAt(mPaths.size - 1)
            mCurrentFile = mPaths.last()
            firstData()
            return false//优先处理内部逻辑,必须返回false
        }
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_album_list_category
    }

}
