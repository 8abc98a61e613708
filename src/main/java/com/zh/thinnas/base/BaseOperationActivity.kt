/*
 * Drives the file browsing screens: it keeps a breadcrumb stack of folder levels, each paired with
 * its fragment, loads paged file lists through several ViewModels and runs file operations.
 * firstData and loadMoreData pick one query by a fixed priority of page flags (collection, share,
 * whole database, random, then mFromType). Results return through the LiveData observers
 * registered in onCreate, and page data is appended to mDatas by handlerData. categoryPathAdd,
 * categoryClick and categoryFragmentRemove change mCategoryPathList and mCurrentFile together,
 * then rebuild the clickable breadcrumb text and the title. EventBus subscribers patch the lists
 * after delete, move or change events and redraw every adapter, and Back leaves selection or
 * copy/move mode before it pops folder levels.
 */
package com.zh.thinnas.base

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.FileChangeBusBean
import com.zh.thinnas.model.FileDeleteBusBean
import com.zh.thinnas.model.FileRemoveBusBean
import com.zh.thinnas.mvp.model.bean.AlbumPhotoEntity
import com.zh.thinnas.mvp.model.bean.CategoryPathBean
import com.zh.thinnas.mvp.model.bean.FileRandoms
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.adapter.AlbumTimeListAdapter
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.ui.adapter.bean.OperationEntity
import com.zh.thinnas.ui.viewmodel.CollectionViewModel
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.ui.viewmodel.FileViewModel
import com.zh.thinnas.ui.viewmodel.LogViewModel
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.ui.viewmodel.ShareViewModel
import com.zh.thinnas.utils.AdapterRefresh
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.DeleteUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.NameUtils
import com.zh.thinnas.utils.RenameUtils
import com.zh.thinnas.utils.ShareUtil
import com.zh.thinnas.utils.ShowAddFilePopwindowUtils
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.TransferItemDataUtils
import com.zh.thinnas.view.WrapContentGridLayoutManager
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import com.zh.thinnas.mvvm.vmObserver
import java.lang.ref.WeakReference
import java.util.Collections
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base activity for file browsing pages: category path navigation, list layout switching,
 * paged queries and file operations.
 */
@Suppress("unchecked_cast")
abstract class BaseOperationActivity : BaseActivity() {

    /**
     * Main file list. mRecyclerViewTime and mRecyclerViewRandom below are wired by
     * initRefreshLayout only when a subclass has set them, so any of the three may stay null.
     */
    protected var mRecyclerView: RecyclerView? = null
    private var mRecyclerViewTime: RecyclerView? = null
    private var mRecyclerViewRandom: RecyclerView? = null
    /**
     * Adapter over mDatas. Subclasses assign it, and initRefreshLayout attaches it to
     * mRecyclerView.
     */
    var mCommonAdapter: CommonAdapter<FileBean>? = null
        protected set
    private var mCommonTimeAdapter: AlbumTimeListAdapter? = null
    internal var mCommonRandomAdapter: CommonAdapter<FileRandoms>? = null
    /**
     * Rows of the current list, appended page by page in handlerData and cleared in firstData. The
     * synchronizedList wrapper locks each single call such as add, addAll or clear.
     */
    var mDatas: MutableList<FileBean> =
        Collections.synchronizedList(ArrayList<FileBean>())
        protected set
    /**
     * Items picked in selection mode. operateChoiceClose empties it unless it is told to keep
     * them.
     */
    var mSelectDatas: MutableList<FileBean> =
        Collections.synchronizedList(ArrayList<FileBean>())
    internal var mDatasRandom: MutableList<FileRandoms> =
        Collections.synchronizedList(ArrayList<FileRandoms>())
    internal var mDatasTime: MutableList<AlbumPhotoEntity> =
        Collections.synchronizedList(ArrayList<AlbumPhotoEntity>())
    /**
     * Label adapters handed in by operateDeleteLabel and operateAddLabel, kept here for use once
     * the mark requests return.
     */
    internal var mBottomLabelAdapterDelete: BottomLableAdapter? = null
    internal var mBottomLabelAdapterAdd: BottomLableAdapter? = null
    internal var mLastAlbumPhotoEntity: AlbumPhotoEntity? = null
    internal var mLastRandomEntity: FileRandoms? = null

    /**
     * 0: normal, 1: copy-to mode, 2: move-to mode
     */
    var mShowBottomType = 0
    /**
     * A random-list page sets this to true. firstData and loadMoreData then use the random query,
     * and the delete and move subscribers touch only mDatasRandom.
     */
    internal var mIsRandomFragment = false

    /**
     * Set back to false when a third-party share sheet closes (done, cancelled or failed).
     */
    internal var isShowShare = false

    /**
     * 0: grid
     * 1: vertical list
     * 2: time grouped grid
     */
    var mLayoutManagerSort = 0
        set
    /**
     * Each layout gets its own lazily built manager, since a RecyclerView LayoutManager can be
     * attached to only one RecyclerView at a time. The grid managers use 3 spans and the vertical
     * list uses 1.
     */
    protected val mLayoutManagerGrid: WrapContentGridLayoutManager by lazy {
        WrapContentGridLayoutManager(
            this,
            SPANSIZE_3
        )
    }
    private val mLayoutManagerGridTime: WrapContentGridLayoutManager by lazy {
        WrapContentGridLayoutManager(
            this,
            SPANSIZE_3
        )
    }
    private val mLayoutManagerVertical: WrapContentGridLayoutManager by lazy {
        WrapContentGridLayoutManager(
            this,
            SPANSIZE_1
        )
    }
    /**
     * Page flags checked by firstData and loadMoreData. mFromType 1, 2 and 3 select recent
     * downloads, recent uploads and the share list; any other value selects the folder listing.
     */
    private var mIsCollectionFragment: Boolean = false
    private var mIsShareFragment: Boolean = false
    private var mFromType: Int = 0
    /**
     * Key for the random query. firstData draws it and loadMoreData reuses it, so every page of
     * one refresh is requested with the same key.
     */
    private var mRandomKey: Int = 0

    /**
     * ViewModels are fetched lazily from a ViewModelProvider bound to this activity, so they
     * outlive configuration changes. viewModelObserver first creates them during onCreate.
     */
    protected val mPathViewModel: PathViewModel by lazy {
        ViewModelProvider(this)[PathViewModel::class.java]
    }
    internal val mFileOperateViewModel: FileOperateViewModel by lazy {
        ViewModelProvider(this)[FileOperateViewModel::class.java]
    }
    private val mShareViewModel: ShareViewModel by lazy {
        ViewModelProvider(this)[ShareViewModel::class.java]
    }
    private val mCollectionViewModel: CollectionViewModel by lazy {
        ViewModelProvider(this)[CollectionViewModel::class.java]
    }
    private val mFileViewModel: FileViewModel by lazy {
        ViewModelProvider(this)[FileViewModel::class.java]
    }
    protected val mLogViewModel: LogViewModel by lazy {
        ViewModelProvider(this)[LogViewModel::class.java]
    }

    /**
     * The EventBus subscribers compare this with page names such as HomeFragment to decide how to
     * update the lists.
     */
    internal var mCurrentPageName: String = ""
    /**
     * Breadcrumb view. Its clickable state gates the ClickableSpan handlers built in
     * categoryPathUpdate.
     */
    protected var mTvCategory: TextView? = null
    private var mTvFileSort: TextView? = null

    internal var mShowCreateCategory: Boolean = true
    /**
     * When true, firstData titles the page with mDefaultTitle; otherwise it uses the current
     * folder name.
     */
    private var mIsShowTileDefaultValue: Boolean = true

    /**
     * Comma-separated file types sent with the folder, whole-database and random queries. The
     * collection and share sub-folder queries pass the full type list literally instead of this
     * field.
     */
    protected var mQueryType: String =
        "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio"
    /**
     * Sort clause sent with queries. initFileTypeSort maps its four known values to the sort
     * label.
     */
    var mQuerySort: String = "created_at desc"
    /**
     * When true, firstData and loadMoreData query across all folders with no parent id, unless a
     * collection or share flag comes first.
     */
    protected var mQueryDataBaseAll: Boolean = false
    /**
     * Breadcrumb stack, root first. Each entry pairs a folder FileBean with the fragment showing
     * it, and the last entry matches mCurrentFile after each category method runs.
     */
    val mCategoryPathList: MutableList<CategoryPathBean> = ArrayList()
    /**
     * When this is false, firstData stops right after setting the title and sort label, leaving
     * the lists and queries untouched.
     */
    private var mIsExcuteFirstData: Boolean = true
    /**
     * True only between onResume and onPause. subscribeRemove uses it so that a page in the
     * background shows no toast.
     */
    private var mResume: Boolean = false
    override fun onResume() {
        mResume = true
        super.onResume()
    }

    override fun onPause() {
        mResume = false
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered once here, after super.onCreate, and are bound to this
        // activity's lifecycle.
        viewModelObserver()
    }

    protected var TAG: String = ""

    /**
     * The lazy layout managers above read these fields only on first access, after construction
     * has set them, so declaring them later does not matter.
     */
    private val SPANSIZE_1 = 1
    internal val SPANSIZE_3 = 3
    /**
     * Span count of the layout currently on mRecyclerView: 3 for grid, 1 for the vertical list.
     */
    internal var mCurrentSpanSize = SPANSIZE_3

    /**
     * Binds each ViewModel LiveData to vmObserver with a loading style. Single file operations use
     * DialogStyle, paged list loads use SmartRefreshStyle, and the recent upload and download
     * lists use NoStyle.
     */
    private fun viewModelObserver() {
        mFileOperateViewModel.mCreateCategory.observe(
            this,
            vmObserver(mFileOperateViewModel.mCreateCategory, this, LoadingStyle.DialogStyle)
        )
        mCollectionViewModel.mCollectionList.observe(
            this,
            vmObserver(mCollectionViewModel.mCollectionList, this, LoadingStyle.SmartRefreshStyle)
        )
        mFileViewModel.mFilesDataByFileType.observe(
            this,
            vmObserver(mFileViewModel.mFilesDataByFileType, this, LoadingStyle.SmartRefreshStyle)
        )
        mShareViewModel.mShareList.observe(
            this,
            vmObserver(mShareViewModel.mShareList, this, LoadingStyle.SmartRefreshStyle)
        )
        mFileViewModel.mFilesDataByFileTypeNoParentId.observe(
            this,
            vmObserver(
                mFileViewModel.mFilesDataByFileTypeNoParentId,
                this,
                LoadingStyle.SmartRefreshStyle
            )
        )
        mFileViewModel.mFileRandomList.observe(
            this,
            vmObserver(mFileViewModel.mFileRandomList, this, LoadingStyle.SmartRefreshStyle)
        )
        mFileOperateViewModel.mClearUserMark.observe(
            this,
            vmObserver(mFileOperateViewModel.mClearUserMark, this, LoadingStyle.DialogStyle)
        )
        mFileOperateViewModel.mMoveBatchFile.observe(
            this,
            vmObserver(mFileOperateViewModel.mMoveBatchFile, this, LoadingStyle.DialogStyle)
        )
        mFileOperateViewModel.mUserMark.observe(
            this,
            vmObserver(mFileOperateViewModel.mUserMark, this, LoadingStyle.DialogStyle)
        )
        mFileOperateViewModel.mCollected.observe(
            this,
            vmObserver(mFileOperateViewModel.mCollected, this, LoadingStyle.DialogStyle)
        )
        mFileOperateViewModel.mRemoveCollected.observe(
            this,
            vmObserver(mFileOperateViewModel.mRemoveCollected, this, LoadingStyle.DialogStyle)
        )
        mFileOperateViewModel.mDeleteCategory.observe(
            this,
            vmObserver(mFileOperateViewModel.mDeleteCategory, this, LoadingStyle.DialogStyle)
        )
        mFileOperateViewModel.mCopyBatchFile.observe(
            this,
            vmObserver(mFileOperateViewModel.mCopyBatchFile, this, LoadingStyle.DialogStyle)
        )
        mFileOperateViewModel.mRenameCategory.observe(
            this,
            vmObserver(mFileOperateViewModel.mRenameCategory, this, LoadingStyle.DialogStyle)
        )

        mFileOperateViewModel.mRenameFile.observe(
            this,
            vmObserver(mFileOperateViewModel.mRenameFile, this, LoadingStyle.DialogStyle)
        )
        mFileOperateViewModel.mDeleteFileList.observe(
            this,
            vmObserver(mFileOperateViewModel.mDeleteFileList, this, LoadingStyle.DialogStyle)
        )
        mFileOperateViewModel.mAddShareUrl.observe(
            this,
            vmObserver(mFileOperateViewModel.mAddShareUrl, this, LoadingStyle.DialogStyle)
        )
        mFileOperateViewModel.mShare.observe(
            this,
            vmObserver(mFileOperateViewModel.mShare, this, LoadingStyle.DialogStyle)
        )
        mFileOperateViewModel.mCircleShare.observe(
            this,
            vmObserver(mFileOperateViewModel.mCircleShare, this, LoadingStyle.DialogStyle)
        )

        mFileViewModel.mFileUploadLately.observe(
            this,
            vmObserver(mFileViewModel.mFileUploadLately, this, LoadingStyle.NoStyle)
        )
        mFileViewModel.mFileDownloadLately.observe(
            this,
            vmObserver(mFileViewModel.mFileDownloadLately, this, LoadingStyle.NoStyle)
        )
        mShareViewModel.mShareList.observe(
            this,
            vmObserver(mShareViewModel.mShareList, this, LoadingStyle.NoStyle)
        )
    }

    /**
     * Wires each list that is present to its adapter and layout manager, then hooks
     * pull-to-refresh to firstData and load-more to loadMoreData. Subclasses must set the views
     * and adapters before calling it.
     */
    open fun initRefreshLayout() {
        // file list
        if (mRecyclerView != null) {
            initCommonAdapterItemListener()
            // The adapter shows this layout while mDatas is empty.
            mCommonAdapter?.setEmptyView(R.layout.layout_empty_view)
            mRecyclerView?.adapter = mCommonAdapter
            mRecyclerView?.itemAnimator = DefaultItemAnimator()
            (mRecyclerView?.itemAnimator as? DefaultItemAnimator).apply {
                this?.supportsChangeAnimations = false //这里避免添加数据的时候闪烁
            }
            mCommonAdapter?.setPresenter(mPathViewModel)
        }
        // time grouped list
        if (mRecyclerViewTime != null) {
            initCommonTimeAdapterItemListener()
            mRecyclerViewTime?.adapter = mCommonTimeAdapter
            mRecyclerViewTime?.itemAnimator = DefaultItemAnimator()
            (mRecyclerViewTime?.itemAnimator as? DefaultItemAnimator).apply {
                this?.supportsChangeAnimations = false
            }
            mCommonTimeAdapter?.setPresenter(mPathViewModel)
        }

        // random list
        if (mRecyclerViewRandom != null) {
            initCommonRandomAdapterItemListener()
            mRecyclerViewRandom?.adapter = mCommonRandomAdapter
            mRecyclerViewRandom?.itemAnimator = DefaultItemAnimator()
            (mRecyclerViewRandom?.itemAnimator as? DefaultItemAnimator).apply {
                this?.supportsChangeAnimations = false
            }
            mCommonRandomAdapter?.setPresenter(mPathViewModel)
        }

        mSmartRefreshLayout?.setOnRefreshListener {
            // The refresh indicator is closed before the reload is requested.
            finishRefresh()
            firstData()
        }
        mSmartRefreshLayout?.setOnLoadMoreListener {
            loadMoreData()
        }
    }

    open fun initCommonAdapterItemListener() {
        // Values outside 0 to 2 leave the layout manager as it was.
        when (mLayoutManagerSort) {
            0 -> {
                mRecyclerView?.layoutManager = mLayoutManagerGrid
            }

            1 -> {
                mRecyclerView?.layoutManager = mLayoutManagerVertical
            }

            2 -> {
                mRecyclerView?.layoutManager = mLayoutManagerGridTime
            }
        }
    }

    open fun initCommonTimeAdapterItemListener() {
        mRecyclerViewTime?.layoutManager = mLayoutManagerGridTime
    }

    open fun initCommonRandomAdapterItemListener() {
        mRecyclerViewRandom?.layoutManager = mLayoutManagerVertical
    }

    /**
     * Builds the title as a mode prefix plus a name. The prefix is set only in copy-to (1) or
     * move-to (2) mode. With no title given, the name is the current file's name or, failing that,
     * mDefaultTitle.
     */
    open fun initActivityTitle(title: String? = null) {
        val typeName =
            if (mShowBottomType == 2) {
                "移动到"
            } else if (mShowBottomType == 1) {
                "复制到"
            } else {
                ""
            }
        if (title != null) {
            mTvTitle?.text = "${typeName}${title}"
        } else {
            mTvTitle?.text = "${typeName}${mCurrentFile?.fileName ?: mDefaultTitle}"
        }
    }

    /**
     * Any value other than the four listed leaves the sort label text unchanged.
     */
    open fun initFileTypeSort(fileTypeSort: String = "created_at desc") {
        when (fileTypeSort) {
            "file_type desc" -> mTvFileSort?.text = "按类型排序"
            "file_name desc" -> mTvFileSort?.text = "按名称排序"
            "size desc" -> mTvFileSort?.text = "按大小排序"
            "created_at desc" -> mTvFileSort?.text = "按时间排序"
        }
    }

    /**
     * Reloads from scratch. It sets the title and sort label, clears all three lists and redraws
     * their adapters, then sends at most one query, chosen by the flags below in that order of
     * priority.
     */
    override fun firstData() {
        super.firstData()
        if (mIsShowTileDefaultValue) {
            initActivityTitle(mDefaultTitle)
        } else {
            initActivityTitle(mCurrentFile?.fileName)
        }
        initFileTypeSort(mQuerySort)

        if (!mIsExcuteFirstData) {
            return
        }
        
        // Adapters are notified right after clearing, so no stale rows stay on screen while the
        // query runs.
        mDatas.clear()
        mDatasTime.clear()
        mDatasRandom.clear()
        mLastRandomEntity = null
        mCommonAdapter?.notifyDataSetChanged()
        mCommonTimeAdapter?.notifyDataSetChanged()
        mCommonRandomAdapter?.notifyDataSetChanged()
        // With no current folder, the lists stay cleared and no query is sent.
        val currentFile = mCurrentFile ?: return
        if (mIsCollectionFragment) {
            // An empty fileId means the collection root, which uses the collection list. A real
            // folder id lists that folder's contents instead.
            if (TextUtils.isEmpty(currentFile.fileId)) {
                mCollectionViewModel.doCollectionData(mCurrentPage, "")
            } else {
                mFileViewModel.doFilesDataByFileType(
                    currentFile.fileId,
                    mCurrentPage,
                    "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio", mQuerySort
                )
            }
        } else if (mIsShareFragment) {
            // The share page splits the same way: its root shows the share list, and a folder id
            // lists that folder's files.
            if (TextUtils.isEmpty(currentFile.fileId)) {
                mShareViewModel.doShareData(mCurrentPage)
            } else {
                mFileViewModel.doFilesDataByFileType(
                    currentFile.fileId,
                    mCurrentPage,
                    "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio", mQuerySort
                )
            }
        } else if (mQueryDataBaseAll) {
            mFileViewModel.doFilesDataByFileTypeNoParentId(mCurrentPage, mQueryType)
        } else if (mIsRandomFragment) {
            // A fresh key is drawn for each refresh, from 0 to 9999 inclusive.
            mRandomKey = (0..9999).random()
            mFileViewModel
                .doFilesDataByFileTypeRandom(mCurrentPage, mQueryType, mRandomKey)
        } else {
            // For example, mFromType 2 requests recent uploads for mCurrentPage, with null and 0
            // as the first and third arguments and the current sort.
            when (mFromType) {
                1 -> mFileViewModel.doFileDownloadLately(
                    null, mCurrentPage,
                    0, mQuerySort
                )

                2 -> mFileViewModel.doFileUploadLately(
                    null, mCurrentPage,
                    0, mQuerySort
                )

                3 -> mShareViewModel.doShareData(mCurrentPage)
                else -> {
                    mFileViewModel.doFilesDataByFileType(
                        currentFile.fileId, mCurrentPage, mQueryType,
                        mQuerySort
                    )
                }
            }
        }
    }

    /**
     * Requests the next page using the same branch order as firstData, but clears no lists and
     * redraws no titles. mCurrentPage is compared as super.loadMoreData leaves it.
     */
    override fun loadMoreData() {
        super.loadMoreData()
        // Past the last page, for example page 4 of 3, nothing is requested and the load-more
        // indicator is closed.
        if (mCurrentPage <= mTotalPage) {
            val currentFile = mCurrentFile ?: return
            if (mIsCollectionFragment) {
                if (TextUtils.isEmpty(currentFile.fileId)) {
                    mCollectionViewModel.doCollectionData(mCurrentPage, "")
                } else {
                    mFileViewModel.doFilesDataByFileType(
                        currentFile.fileId,
                        mCurrentPage,
                        "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio", mQuerySort
                    )
                }
            } else if (mIsShareFragment) {
                if (TextUtils.isEmpty(currentFile.fileId)) {
                    mShareViewModel.doShareData(mCurrentPage)
                } else {
                    mFileViewModel.doFilesDataByFileType(
                        currentFile.fileId,
                        mCurrentPage,
                        "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio", mQuerySort
                    )
                }
            } else if (mQueryDataBaseAll) {
                mFileViewModel.doFilesDataByFileTypeNoParentId(mCurrentPage, mQueryType)
            } else if (mIsRandomFragment) {
                // Reuses the key drawn in firstData, so paging continues the same random query.
                mFileViewModel
                    .doFilesDataByFileTypeRandom(mCurrentPage, mQueryType, mRandomKey)
            } else {
                when (mFromType) {
                    1 -> mFileViewModel.doFileDownloadLately(
                        null, mCurrentPage,
                        0, mQuerySort
                    )

                    2 -> mFileViewModel.doFileUploadLately(
                        null, mCurrentPage,
                        0, mQuerySort
                    )

                    3 -> mShareViewModel.doShareData(mCurrentPage)
                    else -> {
                        mFileViewModel.doFilesDataByFileType(
                            currentFile.fileId, mCurrentPage, mQueryType,
                            mQuerySort
                        )
                    }
                }
            }
        } else {
            mSmartRefreshLayout?.finishLoadMore()
        }
    }

    open fun currentFile(): FileBean? {
        return mCurrentFile
    }

    /**
     * Changes only mCurrentFile. The breadcrumb and title are rebuilt by the category methods, not
     * here.
     */
    open fun setCurrentFile(data: FileBean) {
        mCurrentFile = data
    }

    open fun showAddFile(fileType: String, index: Int, view: View) {
        val currentFile = currentFile()
        // Without a current folder, the popup receives an empty id.
        val fileId = currentFile?.fileId ?: ""
        ShowAddFilePopwindowUtils.showAddFile(
            this,
            view, mFileOperateViewModel, fileId, fileType, index, currentFile
        )
    }

    /**
     * Pops the last category level; returns true when there is nothing left to pop.
     */
    open fun categoryFragmentRemove(): Boolean {
        // Returns true with one or zero levels, so onBackPressed lets the activity close.
        // Otherwise it pops the last level, makes the new last entry current, removes the popped
        // fragment, rebuilds the breadcrumb and title, and returns false. For example, [Root, A,
        // B] becomes [Root, A] with A current. Errors are reported to CrashReport and still return
        // false.
        return if (mCategoryPathList.size > 1) {
            try {
                val removedPath = mCategoryPathList.removeAt(mCategoryPathList.size - 1)
                val categoryPathBean = mCategoryPathList.lastOrNull()
                if (categoryPathBean != null) {
                    mCurrentFile = categoryPathBean.fileBean
                    if (mCategoryPathList.isNotEmpty()) {
                        val beginTransaction = supportFragmentManager.beginTransaction()
                        mCategoryPathList.remove(removedPath)
                        beginTransaction.remove(removedPath.fragment)
                        // commit only schedules the transaction, so the fragment leaves the
                        // manager after this method returns.
                        beginTransaction.commit()
                    }
                    categoryPathUpdate()
                    initActivityTitle()
                }
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                e.printStackTrace()
            }
            false
        } else {
            true
        }
    }

    /**
     * Pushes a level only when both arguments are non-null and its fileId differs from the current
     * top, so opening the same folder twice gives one entry. The breadcrumb is rebuilt in every
     * case.
     */
    open fun categoryPathAdd(data: FileBean?, fragment: BaseOperationFragment?) {
        if (data != null && fragment != null) {
            if (mCategoryPathList.size > 0) {
                val categoryPathBean = mCategoryPathList.lastOrNull()
                if (categoryPathBean != null && categoryPathBean.fileBean.fileId != data.fileId) {
                    mCategoryPathList.add(CategoryPathBean(data, fragment))
                }
            } else {
                mCategoryPathList.add(CategoryPathBean(data, fragment))
            }
        }
        categoryPathUpdate()
    }

    /**
     * Rebuilds the breadcrumb: the root name, then " > name" for each deeper level, each part a
     * ClickableSpan that jumps to that level. Up to three entries all show; beyond that only the
     * root, " > ..." and the last two levels show. For [Root, A, B, C, D]: i=1 adds " > ...", i=2
     * is skipped, and i=3 and i=4 add C and D, giving "Root > ... > C > D".
     */
    private fun categoryPathUpdate() {
        val span = SpannableStringBuilder()
        for (i in 0 until mCategoryPathList.size) {
            if (i == 0) {
                val fileBean = mCategoryPathList[i].fileBean
                var fileName: String? = fileBean.fileName
                if (fileName != null) {
                    span.append(fileName)
                    // The span covers only the root name just appended. For "Root" on an empty
                    // builder, it runs from 0 to 4.
                    span.setSpan(
                        object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                mTvCategory?.let {
                                    // Taps are ignored while the breadcrumb view is not clickable.
                                    if (it.isClickable() == true) {
                                        categoryClick(fileBean)
                                    }
                                }
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.setColor(
                                    getColor(R.color.white)
                                )
                                // Links are drawn white with no underline, so they look like the
                                // rest of the breadcrumb text.
                                ds.setUnderlineText(false)
                            }
                        },
                        span.length - fileName.length, span.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else {
                // with more than three levels only the last two are shown after the root
                when (mCategoryPathList.size) {
                    in 0..3 -> {
                        // A size of 0 to 3 means at most the root plus two levels, so every level
                        // fits.
                        categoryAddPath(span, mCategoryPathList[i])
                    }
                    else -> {
                        if (i == mCategoryPathList.size - 1) {
                            categoryAddPath(span, mCategoryPathList[i])
                        } else if (i == mCategoryPathList.size - 2) {
                            categoryAddPath(span, mCategoryPathList[i])
                        } else if (i == 1) {
                            val value = " > ..."
                            span.append(value)
                        }
                    }
                }
            }
        }

        // LinkMovementMethod routes taps in the TextView to the ClickableSpans.
        mTvCategory?.movementMethod = LinkMovementMethod.getInstance()
        mTvCategory?.text = span
    }

    /**
     * Jumps back to the given category level, removing the fragments of all deeper levels.
     */
    fun categoryClick(fileBean: FileBean) {
        // Keeps entries up to and including the one with fileBean's fileId, and removes every
        // later entry with its fragment. For example, [Root, A, B, C] clicked on A leaves [Root,
        // A] with A current. A single level does nothing. An unknown id removes nothing but still
        // makes fileBean current, and runCatching drops any exception.
        runCatching {
            if (mCategoryPathList.size > 1) {
                var found = false
                val iterator = mCategoryPathList.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (next.fileBean.fileId == fileBean.fileId) {
                        found = true
                        continue
                    }
                    if (found) {
                        // Each fragment is removed through its own parent manager in its own
                        // commit, while the iterator drops its entry from the list.
                        val beginTransaction = next.fragment.parentFragmentManager.beginTransaction()
                        beginTransaction.remove(next.fragment)
                        iterator.remove()
                        beginTransaction.commit()
                    }
                }
                mCurrentFile = fileBean
                categoryPathUpdate()
                initActivityTitle()
                LoggerUtils.d(
                    "categoryClick --fragment 还剩下${supportFragmentManager.fragments.size}个数  ${supportFragmentManager.fragments}"
                )
            }
        }
    }

    /**
     * Appends " > name" for one level, with the name passed through NameUtils.getSubStr3Layout,
     * and makes the whole appended part clickable, separator included. For the builder "Root" and
     * the value " > Docs", the span runs from 4 to 11. A null name adds nothing.
     */
    private fun categoryAddPath(span: SpannableStringBuilder, categoryPathBean: CategoryPathBean) {
        val fileBean = categoryPathBean.fileBean
        val fileName = fileBean.fileName
        if (fileName != null) {
            val value = " > ${NameUtils.getSubStr3Layout(fileName)}"
            span.append(value)
            span.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        mTvCategory?.let {
                            if (it.isClickable()) {
                                categoryClick(fileBean)
                            }
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.setColor(
                            getColor(R.color.white)
                        )
                        ds.setUnderlineText(false)
                    }
                },
                span.length - value.length, span.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Empty here; subclasses may override these toolbar hooks.
     */
    open fun operateSetting() {}

    open fun operateFileTypeFilter() {}

    open fun operateSwitchSort() {}

    /**
     * Applies mLayoutManagerSort: 0 grid, 1 vertical list, 2 time grouped grid.
     */
    open fun operateLayoutManagerSort() {
        // Sets each row's type (1 for grid, 0 for list or time mode), then swaps the layout
        // manager and span count and redraws. In this method, mode 2 uses the vertical list
        // manager on mRecyclerView.
        coroutineHandData(this, this, {
            if (mLayoutManagerSort == 0) {
                for (item in mDatas) {
                    item.type = 1
                }
            } else if (mLayoutManagerSort == 1
                || mLayoutManagerSort == 2
            ) {
                for (item in mDatas) {
                    item.type = 0
                }
            }
        }) {
            if (mLayoutManagerSort == 0) {
                mRecyclerView?.layoutManager = mLayoutManagerGrid
                mCurrentSpanSize = SPANSIZE_3
                mCommonAdapter?.notifyDataSetChanged()
            } else if (mLayoutManagerSort == 1
                || mLayoutManagerSort == 2
            ) {
                mRecyclerView?.layoutManager = mLayoutManagerVertical
                mCurrentSpanSize = SPANSIZE_1
                mCommonAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Removes all folders from the current list.
     */
    fun operateHideCategory(isHide: Boolean) {
        // Rebuilds mDatas from its non-folder items only, then redraws. Folders dropped here
        // return only when the list is reloaded.
        val datas = mDatas.filter { !CheckFileType.checkIsDir(it) }
        mDatas.clear()
        mDatas.addAll(datas)
        mCommonAdapter?.notifyDataSetChanged()
    }

    /**
     * Forwarded to every fragment on the breadcrumb stack, not just the visible one.
     */
    open fun operateChoiceOpenAllSelect() {
        for (item in mCategoryPathList) {
            item.fragment.operateChoiceOpenAllSelect()
        }
    }

    open fun operateChoiceOpenAllCancel() {
        for (item in mCategoryPathList) {
            item.fragment.operateChoiceOpenAllCancel()
        }
    }

    /**
     * Leaves selection mode in all category fragments.
     * isClearSelectDatas: whether the selected items are cleared as well
     */
    open fun operateChoiceClose(isClearSelectDatas: Boolean = true) {
        // The mode is reset first so that initActivityTitle drops the copy-to or move-to prefix.
        mShowBottomType = 0
        if (isClearSelectDatas) {
            mSelectDatas.clear()
        }
        initActivityTitle()
        for (item in mCategoryPathList) {
            item.fragment.operateChoiceClose()
        }
    }

    fun operateAddLabel(data: FileBean, adapter: BottomLableAdapter) {
        mBottomLabelAdapterAdd = adapter
        // The adapter's current size is passed as the position the new label will take; for
        // example, 2 existing labels give position 2.
        val lastPosition = adapter.mData.size
        MarkUtils.mark(this, data, lastPosition, mFileOperateViewModel)
    }

    fun operateDeleteLabel(data: FileBean, labelDel: BottomLabelEntity, adapter: BottomLableAdapter) {
        mBottomLabelAdapterDelete = adapter
        // Clears the one label named by labelDel from this single file.
        mFileOperateViewModel.doClearUserMark(
            arrayOf(data),
            labelDel.labelName
        )
    }

    private fun operateDownload(activity: AppCompatActivity, data: FileBean) {
        TransferItemDataUtils.addDownload(mLogViewModel, activity, data)
    }

    private fun operateCollection(
        data: FileBean
    ) {
        // Toggles by isCollected: 0 collects, 1 removes the collection, and any other value sends
        // nothing.
        if (data.isCollected == 0) {
            mFileOperateViewModel.doCollected(data)
        } else if (data.isCollected == 1) {
            mFileOperateViewModel.doRemoveCollected(data)
        }
    }

    private fun operateRename(
        activity: AppCompatActivity,
        data: FileBean,
        position: Int
    ) {
        RenameUtils.rename(
            activity, data, position, mFileOperateViewModel
        )
    }

    protected fun operateDelete(
        activity: AppCompatActivity,
        data: FileBean,
        position: Int
    ) {
        DeleteUtils.delete(activity, data, position, mFileOperateViewModel)
    }

    /**
     * Dispatches one OperationEntity to its handler. The extra parameters matter only for
     * MoveToDic, which opens the folder picker, and entries not listed do nothing.
     */
    protected fun operateAll(
        ope: OperationEntity,
        act: AppCompatActivity,
        data: FileBean,
        position: Int,
        fileType: String,
        title: String = "选择移动文件夹",
        removeFlag: Boolean = false,
        removeData: List<FileBean>? = null,
        downloadFlag: Boolean = false,
        requestCode: Int = 0
    ) {
        when (ope) {
            OperationEntity.SHARE -> {
                // The ViewModel is passed as a WeakReference, so ShareUtil does not keep it alive.
                ShareUtil.operateShare(this, WeakReference(mFileOperateViewModel), data)
            }

            OperationEntity.Collect -> {
                operateCollection(data)
            }

            OperationEntity.Download -> {
                operateDownload(act, data)
            }

            OperationEntity.ReName -> {
                operateRename(act, data, position)
            }

            OperationEntity.Delete -> {
                operateDelete(act, data, position)
            }

            OperationEntity.MoveToDic -> {
                StartActivityUtils.startSelectUploadPathActivity(
                    this,
                    fileType,
                    title,
                    removeFlag,
                    removeData,
                    downloadFlag,
                    requestCode
                )
            }

            else -> {}
        }
    }

    /**
     * Appends one page of results to mDatas and redraws in the current mode. Grid sets each item's
     * type to 1 with 3 spans, and list sets 0 with 1 span. Time mode keeps the types, redraws the
     * time adapter and updates the scroll bar text. The empty view shows only when all of mDatas
     * is empty, so an empty later page keeps earlier rows on screen.
     */
    internal fun handlerData(item: List<FileBean>) {
        when (mLayoutManagerSort) {
            0 -> {
                coroutineHandData(this, this, {
                    for (bean in item) {
                        bean.type = 1
                    }
                    mDatas.addAll(item)
                }) {
                    mRecyclerView?.layoutManager = mLayoutManagerGrid
                    mCurrentSpanSize = SPANSIZE_3
                    mCommonAdapter?.notifyDataSetChanged()
                    if (mDatas.size == 0) {
                        mLayoutStatusView?.showEmpty()
                    } else {
                        mLayoutStatusView?.showContent()
                    }
                }
            }

            1 -> {
                coroutineHandData(this, this, {
                    for (bean in item) {
                        bean.type = 0
                    }
                    mDatas.addAll(item)
                }) {
                    mRecyclerView?.layoutManager = mLayoutManagerVertical
                    mCurrentSpanSize = SPANSIZE_1
                    mCommonAdapter?.notifyDataSetChanged()
                    if (mDatas.size == 0) {
                        mLayoutStatusView?.showEmpty()
                    } else {
                        mLayoutStatusView?.showContent()
                    }
                }
            }

            2 -> {
                coroutineHandData(this, this, {
                    mDatas.addAll(item)
                }) {
                    mCommonTimeAdapter?.notifyDataSetChanged()
                    if (mDatas.size == 0) {
                        mLayoutStatusView?.showEmpty()
                    } else {
                        mLayoutStatusView?.showContent()
                    }
                    initScrollBarText()
                }
            }
        }
    }

    /**
     * Empty here; it is called after each time-mode page so subclasses can update scroll bar
     * labels.
     */
    open fun initScrollBarText() {

    }

    /**
     * Redraws all three adapters after an event. It switches to the content view when rows remain,
     * but never to the empty view.
     */
    internal fun operateAttribute() {
        mCommonAdapter?.notifyDataSetChanged()
        mCommonTimeAdapter?.notifyDataSetChanged()
        mCommonRandomAdapter?.notifyDataSetChanged()
        if (mDatas.size > 0) {
            mLayoutStatusView?.showContent()
        }
    }

    /**
     * Runs on the main thread for each delete event. Random pages and HomeFragment patch only
     * mDatasRandom; other pages patch all three lists before the redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeDelete(event: FileDeleteBusBean) {
        coroutineHandData(this, this, {
            if (mIsRandomFragment || mCurrentPageName == "HomeFragment") {
                AdapterRefresh.subscribeDeleteRandom(mDatasRandom, event)
            } else {
                AdapterRefresh.subscribeDelete(mDatas, mDatasTime, mDatasRandom, event)
            }
        }) {
            operateAttribute()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeRemove(event: FileRemoveBusBean) {
        // On these three pages a move only gives a toast, and only while resumed; the lists are
        // left as they are.
        if (mCurrentPageName == "HomeFragment" ||
            mCurrentPageName == "AVVideoListSecondAllVideoFragment" ||
            mCurrentPageName == "AVVideoListSecondSmallVideoFragment"
        ) {
            if (mResume) {
                showToast("移动成功")
            }
        } else {
            coroutineHandData(this, this, {
                if (mIsRandomFragment) {
                    AdapterRefresh.subscribeRemoveRandom(mDatasRandom, event)
                } else {
                    AdapterRefresh.subscribeRemove(mDatas, mDatasTime, mDatasRandom, event)
                }
            }) {
                operateAttribute()
            }
        }
    }

    /**
     * Change events patch all three lists on every page, then redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeChange(event: FileChangeBusBean) {
        coroutineHandData(this, this, {
            AdapterRefresh.subscribeChange(mDatas, mDatasTime, mDatasRandom, event)
        }) {
            operateAttribute()
        }
    }

    /**
     * Back first leaves selection, copy-to or move-to mode. In normal mode it pops one folder
     * level and closes the activity only when categoryFragmentRemove reports the root.
     */
    override fun onBackPressed() {
        if (mShowBottomType == 0) {
            if (categoryFragmentRemove()) {
                super.onBackPressed()
            }
        } else {
            operateChoiceClose()
        }
    }
}
