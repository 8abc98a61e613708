/*
 * Provides the shared base for file-browsing pages: it holds the page's file lists and up to three
 * RecyclerViews (a plain grid or list, a date-grouped view and a random view), chooses which
 * server query to run from a set of mode flags, and pages through the results. Folder navigation
 * is kept as a breadcrumb list of CategoryPathBean entries, one list per page name, stored in the
 * activity-scoped ActivityCommonViewModel so that several child fragments share it. Selection,
 * copy, move, delete, label and share actions read the shared selection from that same ViewModel
 * and hand the work to fragment-scoped ViewModels and helper utilities. The mResume flag divides
 * the work: operate* methods act only while it is true, and the EventBus subscribers patch the
 * lists only while it is false. Order matters: subclasses must set mCurrentPageName before
 * onCreate runs, and must set the views and adapters before calling initRefreshLayout.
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
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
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
import com.zh.thinnas.ui.viewmodel.common.ActivityCommonViewModel
import com.zh.thinnas.utils.AdapterRefresh
import com.zh.thinnas.utils.DeleteUtils
import com.zh.thinnas.utils.FileTypeSortUtils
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses configure it by setting the flags and views below before the first load. Navigation
 * methods add and remove child page fragments and move the current folder along the breadcrumb
 * path.
 */
abstract class BaseOperationFragment : BaseFragment() {

    /**
     * 标题栏状态相关viewModel
     */
    internal var mActivityCommonViewModel: ActivityCommonViewModel? = null

    /**
     * Stays null until onCreate fetches the activity-scoped instance, and stays null if no
     * activity is attached at that point. Every caller therefore reaches it through safe calls and
     * silently does nothing while it is null.
     */
    fun getMActivityCommonViewModel() = mActivityCommonViewModel

    protected fun setMActivityCommonViewModel(mActivityCommonViewModel: ActivityCommonViewModel?) {
        this.mActivityCommonViewModel = mActivityCommonViewModel
    }

    /**
     * 单个文件添加标签快速菜单
     */
    internal var mBottomLabelAdapterAdd: BottomLableAdapter? = null

    /**
     * 单个文件删除标记快速菜单
     */
    internal var mBottomLabelAdapterDelete: BottomLableAdapter? = null

    /**
     * 最近访问的文件对象数据基础网格RecyclerView
     */
    internal var mRecyclerView: RecyclerView? = null

    protected fun getMRecyclerView() = mRecyclerView

    /**
     * Must be called before initRefreshLayout, which wires only the RecyclerViews that are already
     * non-null.
     */
    protected fun setMRecyclerView(mRecyclerView: RecyclerView?) {
        this.mRecyclerView = mRecyclerView
    }

    /**
     * 最近访问的文件时间维度RecyclerView
     */
    internal var mRecyclerViewTime: RecyclerView? = null

    protected fun getMRecyclerViewTime() = mRecyclerViewTime

    /**
     * Holds the RecyclerView fed by mCommonTimeAdapter, which shows the date-grouped mDatasTime.
     * Like the plain list, it is wired in initRefreshLayout only if it was set beforehand.
     */
    protected fun setMRecyclerViewTime(mRecyclerViewTime: RecyclerView?) {
        this.mRecyclerViewTime = mRecyclerViewTime
    }

    /**
     * 随机筛选文件
     */
    internal var mRecyclerViewRandom: RecyclerView? = null

    protected fun getMRecyclerViewRandom() = mRecyclerViewRandom

    /**
     * Holds the RecyclerView fed by mCommonRandomAdapter, which shows mDatasRandom. If it is null,
     * initRefreshLayout skips the random adapter entirely.
     */
    protected fun setMRecyclerViewRandom(mRecyclerViewRandom: RecyclerView?) {
        this.mRecyclerViewRandom = mRecyclerViewRandom
    }

    /**
     * 父类中生成了当前header文件分类和排序相关view
     */
    internal var mTvFileSort: TextView? = null

    protected fun getMTvFileSort() = mTvFileSort

    /**
     * initFileTypeSort writes the current sort label into this view; while it is null, that label
     * is simply not shown.
     */
    protected fun setMTvFileSort(mTvFileSort: TextView?) {
        this.mTvFileSort = mTvFileSort
    }

    /**
     * Breadcrumb view that categoryPathUpdate fills with clickable folder names; when it is null
     * the path is never rendered.
     */
    internal var mTvCategory: TextView? = null

    protected fun getMTvCategory() = mTvCategory

    protected fun setMTvCategory(mTvCategory: TextView?) {
        this.mTvCategory = mTvCategory
    }

    /**
     * 是否全局查询
     */
    internal var mQueryDataBaseAll = false

    protected fun getMQueryDataBaseAll() = mQueryDataBaseAll

    /**
     * When true, and the collection and share flags are both false, firstData and loadMoreData
     * query across all parents by mQueryType and pass no sort order.
     */
    protected fun setMQueryDataBaseAll(mQueryDataBaseAll: Boolean) {
        this.mQueryDataBaseAll = mQueryDataBaseAll
    }

    /**
     * 通过当前fragment的ClassName 拿到该 全局中的 路径bean集合
     * 一个fragment对应一个List<CategoryPathBean>
     */
    internal var mCurrentPageName = ""

    protected fun getMCurrentPageName() = mCurrentPageName

    /**
     * Compared with "HomeFragment" in viewModelObserver and with
     * "AVVideoListSecondAllVideoFragment" in subscribeRemove. viewModelObserver runs from
     * onCreate, so the value must be set before super.onCreate returns for the first check to see
     * it.
     */
    protected fun setMCurrentPageName(mCurrentPageName: String) {
        this.mCurrentPageName = mCurrentPageName
    }

    /**
     * 是否显示header创建文件夹View及事件处理
     */
    internal var mShowCreateCategory = true

    protected fun getMShowCreateCategory() = mShowCreateCategory

    protected fun setMShowCreateCategory(mShowCreateCategory: Boolean) {
        this.mShowCreateCategory = mShowCreateCategory
    }

    /**
     * 是否是收藏
     */
    internal var mIsCollectionFragment = false

    protected fun getMIsCollectionFragment() = mIsCollectionFragment

    /**
     * Highest priority in the firstData and loadMoreData branch chain: when true, every other mode
     * flag is ignored.
     */
    protected fun setMIsCollectionFragment(mIsCollectionFragment: Boolean) {
        this.mIsCollectionFragment = mIsCollectionFragment
    }

    /**
     * 是否是分享
     */
    internal var mIsShareFragment = false

    protected fun getMIsShareFragment() = mIsShareFragment

    /**
     * Checked second, after the collection flag. At the root it loads the share list; inside a
     * folder it lists that folder's children.
     */
    protected fun setMIsShareFragment(mIsShareFragment: Boolean) {
        this.mIsShareFragment = mIsShareFragment
    }

    /**
     * 是否是随机
     */
    internal var mIsRandomFragment = false

    protected fun getMIsRandomFragment() = mIsRandomFragment

    /**
     * Checked after the all-database flag. firstData picks a new mRandomKey for each load, and
     * loadMoreData reuses that key for later pages.
     */
    protected fun setMIsRandomFragment(mIsRandomFragment: Boolean) {
        this.mIsRandomFragment = mIsRandomFragment
    }

    /**
     * 是否显示设置title
     */
    internal var mIsShowTileDefaultValue = true

    protected fun getMIsShowTileDefaultValue() = mIsShowTileDefaultValue

    /**
     * When true, initActivityTitle ignores its title argument and shows mDefaultTitle with the
     * copy or move prefix. For example, with mShowBottomType 1 the title becomes "复制到我的NAS".
     */
    protected fun setMIsShowTileDefaultValue(mIsShowTileDefaultValue: Boolean) {
        this.mIsShowTileDefaultValue = mIsShowTileDefaultValue
    }

    /**
     * fromType 下载或者上传
     */
    internal var mFromType = 0

    protected fun getMFromType() = mFromType

    protected fun setMFromType(mFromType: Int) {
        // Consulted only when none of the collection, share, all-database or random flags apply. A
        // value of 1 loads recent downloads, 2 loads recent uploads, 3 loads the share list, and
        // any other value falls through to the normal folder query.
        this.mFromType = mFromType
    }

    /**
     * 查询类型
     */
    internal var mQueryType = "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio"

    protected fun getMQueryType() = mQueryType

    protected fun setMQueryType(mQueryType: String) {
        // Comma-separated type list sent with the normal, all-database and random queries.
        // Subfolders of the collection and share pages always send the fixed full list instead.
        this.mQueryType = mQueryType
    }

    /**
     * 查询排序类型
     */
    var mQuerySort = "created_at desc"

    /**
     * 排序方式
     * 0 网格排序   1 列表排序   2 时间轴排序
     */
    var mLayoutManagerSort = 0

    /**
     * 普通item adapter及数据源
     */
    var mCommonAdapter: CommonAdapter<FileBean>? = null
        protected set

    /**
     * The list is wrapped with Collections.synchronizedList, so single calls such as add, addAll
     * and clear are serialized. It is cleared in firstData and appended to in handlerData, so
     * paged results build up until the next first load.
     */
    var mDatas = Collections.synchronizedList(mutableListOf<FileBean>())
        protected set

    /**
     * Backs mCommonRandomAdapter. It is cleared by firstData and changed by the delete, remove and
     * change subscribers through AdapterRefresh.
     */
    internal var mDatasRandom = Collections.synchronizedList(mutableListOf<FileRandoms>())

    internal var mCommonRandomAdapter: CommonAdapter<FileRandoms>? = null

    protected var mCommonTimeAdapter: AlbumTimeListAdapter? = null

    /**
     * Backs mCommonTimeAdapter. In timeline mode, handlerData chooses between the empty view and
     * the content view from its size after the date grouping step.
     */
    internal var mDatasTime = Collections.synchronizedList(mutableListOf<AlbumPhotoEntity>())

    /**
     * 中转值 如果有记录 则去掉顶部label栏
     */
    internal var mLastAlbumPhotoEntity: AlbumPhotoEntity? = null

    /**
     * Reset to null by firstData, together with clearing the three lists.
     */
    internal var mLastRandomEntity: FileRandoms? = null

    /**
     * 默认title
     */
    internal var mDefaultTitle = "我的NAS"

    protected fun getMDefaultTitle() = mDefaultTitle

    /**
     * Base text for the title whenever mIsShowTileDefaultValue is true.
     */
    protected fun setMDefaultTitle(mDefaultTitle: String) {
        this.mDefaultTitle = mDefaultTitle
    }

    /**
     * 随机
     */
    internal var mRandomKey = 0

    /**
     * 当前父目录
     */
    internal var mCurrentFile =
        FileBean("", "根目录", "dir-file")

    protected fun getMCurrentFile() = mCurrentFile

    /**
     * Public so that navigation code can point a page at a folder. The default root bean has an
     * empty fileId, and firstData treats an empty fileId as the root on the collection and share
     * pages. The event subscribers compare incoming ids against this fileId.
     */
    fun setMCurrentFile(mCurrentFile: FileBean) {
        this.mCurrentFile = mCurrentFile
    }

    //路径从根目录到你进入的所有路径
    internal var mPaths: MutableList<FileBean> = Collections.synchronizedList(mutableListOf<FileBean>())

    fun getMPaths() = mPaths

    protected fun setMPaths(mPaths: MutableList<FileBean>) {
        this.mPaths = mPaths
    }

    /**
     * 设置TAG
     */
    private var TAG = ""

    protected fun getTAG() = TAG

    protected fun setTAG(TAG: String) {
        this.TAG = TAG
    }

    /**
     * fragment 生命周期onResume状态
     */
    internal var mResume = false

    fun getMResume() = mResume

    /**
     * Public because the navigation methods flip it on other fragments. onBackPressed,
     * categoryFragmentRemove and categoryClick set it to true on the fragment being revealed, and
     * categoryFragmentAdd sets it to false on the parent after adding a child.
     */
    fun setMResume(mResume: Boolean) {
        this.mResume = mResume
    }

    /**
     * onResume() 默认执行
     */
    override fun onResume() {
        super.onResume()
        // While true, the operate* selection and sort methods act on this page and the EventBus
        // subscribers ignore events. onPause reverses both.
        mResume = true
    }

    override fun onPause() {
        super.onPause()
        mResume = false
    }

    /**
     * The lazy blocks read SPANSIZE_3 and SPANSIZE_1 on first use, which comes after construction.
     * The constants are therefore already set even though they are declared further down. They
     * also need activity, so first use must come after the fragment is attached.
     */
    internal val mLayoutManagerGrid by lazy {
        WrapContentGridLayoutManager(activity, SPANSIZE_3)
    }

    /**
     * A separate three-column instance for mRecyclerViewTime. A RecyclerView LayoutManager can be
     * attached to only one RecyclerView at a time.
     */
    protected val mLayoutManagerGridTime by lazy {
        WrapContentGridLayoutManager(activity, SPANSIZE_3)
    }

    /**
     * One-column grid used by the plain RecyclerView in list and timeline modes and by the random
     * RecyclerView.
     */
    private val mLayoutManagerVertical by lazy {
        WrapContentGridLayoutManager(activity, SPANSIZE_1)
    }

    /**
     * 网格和列表的列数
     */
    internal val SPANSIZE_3 = 3
    /**
     * mCurrentSpanSize stores one of these two values to record whether the last layout applied
     * used three columns or one.
     */
    private val SPANSIZE_1 = 1

    /**
     * 当前adapter 所用模式
     */
    internal var mCurrentSpanSize = SPANSIZE_3

    /**
     * These ViewModels are scoped to this fragment, unlike mActivityCommonViewModel, which is
     * scoped to the activity and shared with sibling and child fragments. Each is created on first
     * access.
     */
    protected val mPathViewModel by lazy {
        ViewModelProvider(this)[PathViewModel::class.java]
    }

    internal val mFileOperateViewModel by lazy {
        ViewModelProvider(this)[FileOperateViewModel::class.java]
    }

    private val mShareViewModel by lazy {
        ViewModelProvider(this)[ShareViewModel::class.java]
    }

    private val mCollectionViewModel by lazy {
        ViewModelProvider(this)[CollectionViewModel::class.java]
    }

    private val mFileViewModel by lazy {
        ViewModelProvider(this)[FileViewModel::class.java]
    }

    protected val mLogViewModel by lazy {
        ViewModelProvider(this)[LogViewModel::class.java]
    }


    /**
     * 获取Activity共享ViewModel，注册EventBus并观察数据
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the ViewModel to the activity means every page fragment under the same activity
        // sees the same path map, selection list and current file.
        activity?.let {
            mActivityCommonViewModel =
                ViewModelProvider(it)[ActivityCommonViewModel::class.java]
        }
        // Registration pairs with the unregister in onDestroy. EventBus registration requires the
        // class to have @Subscribe methods, which the three subscribe handlers at the end of the
        // class provide.
        EventBus.getDefault().register(this)
        // Wiring runs during onCreate, so any flag it reads, such as mCurrentPageName, must
        // already be set by then.
        viewModelObserver()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * 网络请求结果 观察者模式
     * 所有ViewModel中的liveData集中管理
     */
    private fun viewModelObserver() {
        // Every result LiveData is observed with this fragment as lifecycle owner. One-off file
        // operations use DialogStyle, list loads use SmartRefreshStyle, and the recent upload and
        // download lists use NoStyle.
        mFileOperateViewModel.mCreateCategory.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mCollectionViewModel.mCollectionList.vmObserver(
            this,
            LoadingStyle.SmartRefreshStyle,
            true,
            true,
            this,
        )

        mFileViewModel.mFilesDataByFileType.vmObserver(
            this,
            LoadingStyle.SmartRefreshStyle,
            true,
            true,
            this,
        )

        mShareViewModel.mShareList.vmObserver(
            this,
            LoadingStyle.SmartRefreshStyle,
            true,
            true,
            this,
        )

        mFileViewModel.mFilesDataByFileTypeNoParentId.vmObserver(
            this,
            LoadingStyle.SmartRefreshStyle,
            true,
            true,
            this,
        )

        // The random-list observer is skipped on the page named "HomeFragment"; every other page
        // subscribes to it.
        if (mCurrentPageName != "HomeFragment") {
            mFileViewModel.mFileRandomList.vmObserver(
                this,
                LoadingStyle.SmartRefreshStyle,
                true,
                true,
                this,
            )
        }

        mFileOperateViewModel.mClearUserMark.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mFileOperateViewModel.mMoveBatchFile.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mFileOperateViewModel.mUserMark.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mFileOperateViewModel.mCollected.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mFileOperateViewModel.mRemoveCollected.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mFileOperateViewModel.mDeleteCategory.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mFileOperateViewModel.mCopyBatchFile.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mFileOperateViewModel.mRenameCategory.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mFileOperateViewModel.mRenameFile.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mFileOperateViewModel.mDeleteFileList.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mFileOperateViewModel.mAddShareUrl.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mFileOperateViewModel.mShare.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
            this,
        )

        mFileOperateViewModel.mCircleShare.vmObserver(
            this,
            LoadingStyle.DialogStyle,
            true,
            true,
        )

        mFileViewModel.mFileUploadLately.vmObserver(
            this,
            LoadingStyle.NoStyle,
            true,
            true,
            this,
        )

        mFileViewModel.mFileDownloadLately.vmObserver(
            this,
            LoadingStyle.NoStyle,
            true,
            true,
            this,
        )
    }

    /**
     * 如果父类想处理其他刷新组件，子类不重写这个方法
     */
    open fun initRefreshLayout() {
        // Runs only when the host is an AppCompatActivity. Each adapter reference is read at this
        // moment, so the subclass must create its adapters before calling this method.
        if (activity is AppCompatActivity) {
            mRecyclerView?.let {
                // Sets the plain RecyclerView's layout manager from mLayoutManagerSort.
                initCommonAdapterItemListener()
                // The empty-state layout is set on the adapter, so an empty mDatas shows it inside
                // the list.
                mCommonAdapter?.setEmptyView(com.zh.thinnas.R.layout.layout_empty_view)
                it.apply {
                    adapter = mCommonAdapter
                    // Change animations are disabled so that notifyDataSetChanged and item changes
                    // redraw rows without the default cross-fade flicker.
                    itemAnimator = DefaultItemAnimator()
                    (itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
                }
                mCommonAdapter?.setPresenter(mPathViewModel)
            }
            // The three blocks run in order, each overwriting mCurrentSpanSize. With all three
            // views present, grid mode sets it to 3, the time view sets it to 1 and the random
            // view sets it to 1 again, so it ends at 1.
            mRecyclerViewTime?.let {
                initCommonTimeAdapterItemListener()
                it.apply {
                    adapter = mCommonTimeAdapter
                    itemAnimator = DefaultItemAnimator()
                    (itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
                }
                mCommonTimeAdapter?.setPresenter(mPathViewModel)
            }
            mRecyclerViewRandom?.let {
                initCommonRandomAdapterItemListener()
                it.apply {
                    adapter = mCommonRandomAdapter
                    itemAnimator = DefaultItemAnimator()
                    (itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
                }
                mCommonRandomAdapter?.setPresenter(mPathViewModel)
            }
            //下拉刷新，上拉加载更多
            mSmartRefreshLayout?.setOnRefreshListener {
                // The pull indicator is closed at once, and firstData then clears the lists and
                // reloads the data.
                finishRefresh()
                firstData()
            }
            mSmartRefreshLayout?.setOnLoadMoreListener {
                // Paging stops once mCurrentPage passes mTotalPage; see loadMoreData.
                loadMoreData()
            }
        }
    }


    open fun initCommonAdapterItemListener() {
        // Mode 0 gives a three-column grid, and modes 1 and 2 give a single column. Any other
        // value leaves the layout manager and span size unchanged.
        when (mLayoutManagerSort) {
            //网格
            0 -> {
                mRecyclerView?.layoutManager = mLayoutManagerGrid
                mCurrentSpanSize = SPANSIZE_3
            }
            //列表
            1 -> {
                mRecyclerView?.layoutManager = mLayoutManagerVertical
                mCurrentSpanSize = SPANSIZE_1
            }
            //时间轴
            2 -> {
                mRecyclerView?.layoutManager = mLayoutManagerVertical
                mCurrentSpanSize = SPANSIZE_1
            }
        }
    }

    open fun initCommonTimeAdapterItemListener() {
        // The time view gets the three-column grid, but mCurrentSpanSize is still set to 1.
        mRecyclerViewTime?.layoutManager = mLayoutManagerGridTime
        mCurrentSpanSize = SPANSIZE_1
    }

    open fun initCommonRandomAdapterItemListener() {
        // The random list always uses the one-column layout.
        mRecyclerViewRandom?.layoutManager = mLayoutManagerVertical
        mCurrentSpanSize = SPANSIZE_1
    }


    /**
     * 设置title的值和是否显示左上角文字
     *
     * @param title
     */
    open fun initActivityTitle(title: String? = null) {
        // The prefix comes from the shared mShowBottomType: 1 gives the copy prefix, 2 the move
        // prefix, and 0, any other value or a null LiveData (read as -1) gives none. For example,
        // with type 2, mIsShowTileDefaultValue false and title "Photos", the result is
        // "移动到Photos". Nothing happens while mActivityCommonViewModel is null.
        var prefixText = ""
        mActivityCommonViewModel?.apply {
            when (mShowBottomType?.value ?: -1) {
                0 -> {}
                1 -> {
                    prefixText = "复制到"
                }
                2 -> {
                    prefixText = "移动到"
                }
            }
            if (getMIsShowTileDefaultValue()) {
                mTitle?.value = prefixText + mDefaultTitle
            } else {
                mTitle?.value = prefixText + title
            }
        }
    }

    /**
     * 根据文件排序类型设置排序文字
     *
     * @param fileTypeSort
     */
    open fun initFileTypeSort(fileTypeSort: String = "created_at desc") {
        // Only these four exact sort strings change the label; any other value leaves the previous
        // text in place.
        when (fileTypeSort) {
            "file_type desc" -> {
                mTvFileSort?.text = "按类型排序"
            }
            "file_name desc" -> {
                mTvFileSort?.text = "按名称排序"
            }
            "size desc" -> {
                mTvFileSort?.text = "按大小排序"
            }
            "created_at desc" -> {
                mTvFileSort?.text = "按时间排序"
            }
        }
    }

    /**
     * 首次加载数据
     */
    override fun firstData() {
        // The title and sort label are refreshed first. Then all three lists are cleared and their
        // adapters notified, so stale rows vanish before the new request goes out; handlerData
        // later appends results to the emptied lists.
        super.firstData()
        initActivityTitle(mCurrentFile.fileName)
        initFileTypeSort(mQuerySort)
        mDatas.clear()
        mDatasTime.clear()
        mDatasRandom.clear()
        mLastRandomEntity = null
        mCommonAdapter?.notifyDataSetChanged()
        mCommonTimeAdapter?.notifyDataSetChanged()
        mCommonRandomAdapter?.notifyDataSetChanged()
        // The branches are checked in a fixed order of precedence: collection, share,
        // all-database, random, mFromType 1, 2 and 3, and finally the plain folder query for
        // mCurrentFile.
        mCurrentFile.apply {
            if (this@BaseOperationFragment.getMIsCollectionFragment()) {
                // An empty fileId marks the root. There the collection page loads the collected
                // items, and below the root it lists the folder's children with the full type
                // list.
                if (TextUtils.isEmpty(mCurrentFile.fileId)) {//根目录
                    mCollectionViewModel.doCollectionData(mCurrentPage, "")
                } else {
                    mFileViewModel.doFilesDataByFileType(
                        mCurrentFile.fileId,
                        mCurrentPage,
                        "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio",
                        mQuerySort
                    )
                }
            } else if (this@BaseOperationFragment.getMIsShareFragment()) {
                if (TextUtils.isEmpty(mCurrentFile.fileId)) {
                    mShareViewModel.doShareData(mCurrentPage)
                } else {
                    mFileViewModel.doFilesDataByFileType(
                        mCurrentFile.fileId,
                        mCurrentPage,
                        "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio",
                        mQuerySort
                    )
                }
            } else if (this@BaseOperationFragment.getMQueryDataBaseAll()) {
                // Only the page and mQueryType are sent; mQuerySort is not part of this query.
                mFileViewModel.doFilesDataByFileTypeNoParentId(
                    mCurrentPage, mQueryType
                )
            } else if (this@BaseOperationFragment.getMIsRandomFragment()) {
                // A key is drawn from 0 to 9999 inclusive on each first load, then sent unchanged
                // with every later page from loadMoreData.
                mRandomKey = (0..9999).random()
                mFileViewModel.doFilesDataByFileTypeRandom(
                    mCurrentPage, mQueryType, mRandomKey
                )
            } else if (this@BaseOperationFragment.getMFromType() == 1) {
                mFileViewModel.doFileDownloadLately(currentPage = mCurrentPage, sort = mQuerySort)
            } else if (this@BaseOperationFragment.getMFromType() == 2) {
                mFileViewModel.doFileUploadLately(currentPage = mCurrentPage, sort = mQuerySort)
            } else if (this@BaseOperationFragment.getMFromType() == 3) {
                mShareViewModel.doShareData(mCurrentPage)
            } else {
                mFileViewModel.doFilesDataByFileType(
                    mCurrentFile.fileId, mCurrentPage, mQueryType, mQuerySort
                )
            }
        }

    }

    /**
     * 加载更多数据
     */
    override fun loadMoreData() {
        super.loadMoreData()
        // mCurrentPage and mTotalPage come from BaseFragment. Once the current page exceeds the
        // total, only the load-more indicator is closed and no request is made.
        if (mCurrentPage <= mTotalPage) {
            mCurrentFile.apply {
                // Same branch order as firstData, except the random query reuses the stored
                // mRandomKey instead of drawing a new one.
                if (this@BaseOperationFragment.getMIsCollectionFragment()) {
                    if (TextUtils.isEmpty(mCurrentFile.fileId)) {//根目录
                        mCollectionViewModel.doCollectionData(mCurrentPage, "")
                    } else {
                        mFileViewModel.doFilesDataByFileType(
                            mCurrentFile.fileId,
                            mCurrentPage,
                            "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio",
                            mQuerySort
                        )
                    }
                } else if (this@BaseOperationFragment.getMIsShareFragment()) {
                    if (TextUtils.isEmpty(mCurrentFile.fileId)) {
                        mShareViewModel.doShareData(mCurrentPage)
                    } else {
                        mFileViewModel.doFilesDataByFileType(
                            mCurrentFile.fileId,
                            mCurrentPage,
                            "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio",
                            mQuerySort
                        )
                    }
                } else if (this@BaseOperationFragment.getMQueryDataBaseAll()) {
                    mFileViewModel.doFilesDataByFileTypeNoParentId(
                        mCurrentPage, mQueryType
                    )
                } else if (this@BaseOperationFragment.getMIsRandomFragment()) {
                    mFileViewModel.doFilesDataByFileTypeRandom(
                        mCurrentPage, mQueryType, mRandomKey
                    )
                } else if (this@BaseOperationFragment.getMFromType() == 1) {
                    mFileViewModel.doFileDownloadLately(currentPage = mCurrentPage, sort = mQuerySort)
                } else if (this@BaseOperationFragment.getMFromType() == 2) {
                    mFileViewModel.doFileUploadLately(currentPage = mCurrentPage, sort = mQuerySort)
                } else if (this@BaseOperationFragment.getMFromType() == 3) {
                    mShareViewModel.doShareData(mCurrentPage)
                } else {
                    mFileViewModel.doFilesDataByFileType(
                        mCurrentFile.fileId, mCurrentPage, mQueryType, mQuerySort
                    )
                }
            }
        } else {
            // Closing the indicator here keeps the footer from spinning when no pages remain.
            mSmartRefreshLayout?.finishLoadMore()
        }
    }

    /**
     * 返回键处理
     */
    open fun onBackPressed(className: String = ""): Boolean {
        // Returns false when it handled the back press by going up one folder, and true when the
        // caller should carry on with default back handling. For example, the path [root, A, B]
        // drops B, makes A current and returns false, while [root] returns true. A missing
        // ViewModel, map or entry, or any exception, also returns true.
        mActivityCommonViewModel?.let {
            it.mCategoryPathMap?.let { map ->
                map[className]?.let { pathList ->
                    try {
                        if (pathList.size > 1) {
                            // The closed entry is taken off the end first, so lastOrNull then
                            // yields the parent folder, which becomes mCurrentFile.
                            val closeFragmentBean = pathList.removeAt(pathList.size - 1)
                            pathList.lastOrNull()?.let { lastBean ->
                                mCurrentFile = lastBean.fileBean
                                if (pathList.isNotEmpty()) {
                                    val fragmentTransaction =
                                        childFragmentManager.beginTransaction()
                                    pathList.remove(closeFragmentBean)
                                    // The revealed page is marked resumed so its operate* methods
                                    // respond again.
                                    lastBean.fragment.setMResume(true)
                                    // The child fragment is removed through this fragment's
                                    // childFragmentManager, so it must have been added as a child
                                    // of this fragment.
                                    fragmentTransaction.remove(closeFragmentBean.fragment)
                                    fragmentTransaction.commit()
                                }
                                initActivityTitle(mCurrentFile.fileName)
                            }
                            return false
                        } else {
                            return true
                        }
                    } catch (e: Throwable) {
                        return true
                    }
                }
            }
        }
        return true
    }

    /**
     * 添加和恢复fragment
     */
    open fun categoryFragmentAdd(parentViewId: Int, data: FileBean, fragment: Fragment) {
        // Child pages are tagged with the folder's fileId, so at most one child per folder id is
        // added.
        try {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            if (childFragmentManager.findFragmentByTag(data.fileId) != null) {
                childFragmentManager.findFragmentByTag(data.fileId)
                    ?.let { fragmentTransaction.show(it) }
            } else {
                // Adds the new page into parentViewId under the folder id tag and commits.
                fragmentTransaction.add(parentViewId, fragment, data.fileId)
                fragmentTransaction.show(fragment)
                fragmentTransaction.commit()
                // Marking this parent as not resumed passes operate* control to the child and lets
                // this page's EventBus subscribers update its hidden lists.
                setMResume(false)
            }
        } catch (e: Throwable) {
            // Failures are only logged; the path list is not touched here.
            LoggerUtils.d("categoryFragmentAdd error: $e")
        }
    }

    /**
     * 移除当前category fragment同时 处理路径
     * 当前页面全局trim
     *
     * @return
     */
    open fun categoryFragmentRemove(className: String): CategoryPathBean? {
        // Works only when the path for className holds at least two entries. It removes the last
        // entry's fragment through that fragment's own parentFragmentManager, then makes the new
        // last entry current in the shared ViewModel. It also resets the bottom bar to type 0,
        // resumes that entry's fragment and returns the entry. In every other case, including any
        // exception, it returns null. Only the shared mCurrentFile is updated; this fragment's
        // mCurrentFile is left as is.
        try {
            getMActivityCommonViewModel()?.let {
                it.mCategoryPathMap?.let { map ->
                    map[className]?.let {
                        if (it.size >= 2) {
                            val closeFragmentBean = it.last()
                            val mFragmentTransaction =
                                closeFragmentBean.fragment.parentFragmentManager.beginTransaction()
                            mFragmentTransaction.remove(closeFragmentBean.fragment)
                            mFragmentTransaction.commit()

                            // The entry is dropped after the commit is scheduled, so lastOrNull
                            // below sees the parent entry.
                            it.remove(closeFragmentBean)

                            it.lastOrNull()?.let {
                                mActivityCommonViewModel?.mCurrentFile = it.fileBean
                                mActivityCommonViewModel?.mShowBottomType?.value = 0
                                it.fragment.setMResume(true)
                                initActivityTitle(it.fileBean.fileName)
                                return it
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
        }
        return null
    }


    /**
     * Category路径标签切换
     * 刷新路径
     *
     * @param data
     */
    open fun categoryPathAdd(data: FileBean?, className: String) {
        // Appends the folder together with this fragment as owner, unless the last entry already
        // has the same fileId. For example, [root] plus A gives [root, A], and adding A again
        // leaves the path unchanged. An empty list takes its first entry without updating the
        // shared current file. The breadcrumb is re-rendered even when data is null.
        mActivityCommonViewModel?.let {
            it.mCategoryPathMap?.let { map ->
                map[className]?.let { pathList ->
                    if (data != null) {
                        if (pathList.size > 0) {
                            pathList.lastOrNull()?.let { lastBean ->
                                if (lastBean.fileBean.fileId != data.fileId) {
                                    pathList.add(CategoryPathBean(data, this))
                                    getMActivityCommonViewModel()?.mCurrentFile = data
                                }
                            }
                        } else {
                            pathList.add(CategoryPathBean(data, this))
                        }
                    }
                    categoryPathUpdate(pathList) //添加类型父类都刷新
                }
            }
        }
    }

    /**
     * Category
     *
     * @param mCategoryPathList
     */
    private fun categoryPathUpdate(mCategoryPathList: MutableList<CategoryPathBean>) {
        // Turns the path into a clickable breadcrumb. Up to three entries are shown in full, such
        // as "R > A > B". Longer paths keep the first entry, one " > ..." and the last two
        // entries. Example with [R, A, B, C, D]: i=1 appends " > ...", i=2 is skipped, and i=3 and
        // i=4 append C and D, giving "R > ... > C > D".
        mTvCategory?.let { tvCategory ->
            val span = SpannableStringBuilder()
            val pathsize = mCategoryPathList.size
            var isFirst = true
            val size = mCategoryPathList.size
            if (size > 0) {
                var i = 0
                // Walks the indexes 0 until size. The size > 0 guard ensures the first pass reads
                // a valid index.
                loop@ while (true) {
                    if (i == 0) {
                        // The root entry is appended without the " > " separator and without name
                        // shortening; a null name leaves it out.
                        val fileBean = mCategoryPathList[i].fileBean
                        fileBean.fileName?.let {
                            span.append(it)
                            // The span bounds are computed after the append, so they cover exactly
                            // the text just added.
                            val startIndex = span.length - it.length
                            val endIndex = span.length
                            span.setSpan(
                                object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        categoryClick(fileBean, mCategoryPathList)
                                    }

                                    override fun updateDrawState(ds: TextPaint) {
                                        // The link takes the TextView's own text color and has no
                                        // underline, so the path reads as plain text but still
                                        // responds to taps.
                                        ds.color = tvCategory.currentTextColor
                                        ds.isUnderlineText = false
                                    }
                                },
                                startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    } else {
                        // Only the last two entries get spans here. The "..." marker is plain text
                        // and cannot be clicked, so middle folders are reachable only through the
                        // back navigation.
                        if (pathsize > 3) {//交互式处理
                            if (i == pathsize - 1) {
                                categoryAddPath(
                                    span,
                                    mCategoryPathList[i],
                                    getMTvCategory(),
                                    mCategoryPathList
                                )
                            } else if (i == pathsize - 2) {
                                categoryAddPath(
                                    span,
                                    mCategoryPathList[i],
                                    getMTvCategory(),
                                    mCategoryPathList
                                )
                            } else if (isFirst) {//直接处理 显示...
                                span.append(" > ...")
                                isFirst = false
                            }
                        } else {//显示原型
                            categoryAddPath(
                                span,
                                mCategoryPathList[i],
                                getMTvCategory(),
                                mCategoryPathList
                            )
                        }
                    }

                    i++
                    if (i >= size) {
                        break@loop
                    }
                }
            }
            // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
            tvCategory.movementMethod = LinkMovementMethod.getInstance()
            tvCategory.setText(span)
        }
    }


    /**
     * [此处为了处理category，和mCategoryPathMap一起处理]
     * 文件夹路径点击切换操作
     *
     * @param fileBean
     */
    fun categoryClick(
        fileBean: FileBean,
        mCategoryPathList: MutableList<CategoryPathBean>
    ) {
        // Truncates the path to the clicked folder. The matching entry's fragment is resumed, and
        // every entry after it is removed from the list, with its fragment removed as well. For
        // example, clicking A in [R, A, B, C] leaves [R, A] and removes the fragments for B and C.
        // Clicking the last entry removes nothing. Paths of one entry are ignored, and exceptions
        // are swallowed.
        try {
            //这一步供给都有分类的页面使用 注册了的子fragment都是 路径CategoryPathBean 中得一项所以，不用判断太多判断是否是注册的子fragment
            if (mCategoryPathList.size > 1) {
                var found = false
                val iterators = mCategoryPathList.iterator()
                while (iterators.hasNext()) {
                    val path = iterators.next()
                    val file = path.fileBean
                    if (file.fileId == fileBean.fileId) {
                        path.fragment.setMResume(true)
                        found = true
                        // The continue keeps the clicked entry itself in the list; only the
                        // entries after it are removed.
                        continue
                    }
                    if (found) {
                        val fragmentTransaction =
                            path.fragment.parentFragmentManager.beginTransaction()
                        fragmentTransaction.remove(path.fragment)
                        // Removing through the iterator lets entries be deleted safely during the
                        // walk.
                        iterators.remove()
                        fragmentTransaction.commit()
                    }
                }
                // Both the local and the shared current file move to the clicked folder, even when
                // no entry matched.
                this.mCurrentFile = fileBean
                getMActivityCommonViewModel()?.mCurrentFile = fileBean
                initActivityTitle(fileBean.fileName)

                LoggerUtils.d("categoryClick --fragment 还剩下" + this@BaseOperationFragment.childFragmentManager.fragments.size + "个数  " + this@BaseOperationFragment.childFragmentManager.fragments)
            }
        } catch (e: Throwable) {
        }

    }

    /**
     * Category的span填充拿到你想要的效果
     *
     * @param span
     * @param categoryPathBean
     * @param mTvCategory
     */
    private fun categoryAddPath(
        span: SpannableStringBuilder,
        categoryPathBean: CategoryPathBean,
        mTvCategory: TextView?,
        mCategoryPathList: MutableList<CategoryPathBean>
    ) {
        // A null name skips the entry completely, separator included.
        val fileBean = categoryPathBean.fileBean
        val fileName = fileBean.fileName
        if (fileName != null) {
            // The span covers the " > " separator as well, so tapping the separator also opens
            // that folder. NameUtils.getSubStr3Layout decides the displayed form of the name.
            val text = " > " + NameUtils.getSubStr3Layout(fileName)
            span.append(text)
            val startIndex = span.length - text.length
            val endIndex = span.length
            span.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        categoryClick(fileBean, mCategoryPathList)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        mTvCategory?.let { ds.color = it.currentTextColor }
                        ds.isUnderlineText = false
                    }
                }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }


    /**
     * 文件按时间或类型或名字或大小排序
     */
    open fun operateFileTypeSort() {
        // Only the resumed page reacts. The callback receives the chosen sort string, stores it,
        // updates the label and reloads the list from scratch through firstData.
        if (mResume) {
            FileTypeSortUtils.sort_name_time_size_type(
                activity, mQuerySort, mDatas
            ) { sort ->
                mQuerySort = sort
                initFileTypeSort(mQuerySort)
                firstData()
            }
        }

    }

    /**
     * 文件类型过滤
     */
    open fun operateFileTypeFilter() {

    }

    /**
     * 页面是网格还是列表展示
     */
    open fun operateLayoutManagerSort() {

        // The first block sets each loaded item's type, 1 for grid and 0 for list or timeline,
        // matching handlerData. The second block swaps the layout manager and redraws. Mode 2 also
        // uses the single-column layout on the plain RecyclerView here, not the time view.
        coroutineHandData(this, this, {
            if (mLayoutManagerSort == 0) {//网格
                mDatas.forEach {
                    it.type = 1
                }
            } else if (mLayoutManagerSort == 1 || mLayoutManagerSort == 2) {//列表
                mDatas.forEach {
                    it.type = 0
                }
            }
        }, {
            if (mLayoutManagerSort == 0) {//网格
                mRecyclerView?.layoutManager = mLayoutManagerGrid
                mCurrentSpanSize = SPANSIZE_3
                mCommonAdapter?.notifyDataSetChanged()
            } else if (mLayoutManagerSort == 1 || mLayoutManagerSort == 2) {//列表
                mRecyclerView?.layoutManager = mLayoutManagerVertical
                mCurrentSpanSize = SPANSIZE_1
                mCommonAdapter?.notifyDataSetChanged()
            }
        })

    }

    /**
     * 进入文件选择状态
     */
    open fun operateChoiceOpen() {
        // Acts only on the resumed page whose mCurrentFile equals the shared current file,
        // compared with ==. It clears the shared selection, then shows every checkbox unselected.
        if (mResume) {
            if (mActivityCommonViewModel?.mCurrentFile == mCurrentFile) {//关闭其他操作
                getMActivityCommonViewModel()?.mSelectDatas?.clear()
                coroutineHandData(this, this, {
                    mDatas.forEach {
                        it.visibal = View.VISIBLE
                        it.isSelect = false
                    }
                }, {
                    mCommonAdapter?.notifyDataSetChanged()
                })
            }
        }
    }

    /**
     * 文件全选
     */
    open fun operateChoiceOpenAllSelect() {
        // Selection is capped at nine files, counting the files already in the shared list. With
        // 12 items and an empty selection, the first nine are selected, the last three only show
        // their checkbox, and the title reads "已选择9个文件". If five unrelated files are already
        // selected, only four more get added.
        if (mResume) {
            mActivityCommonViewModel?.mSelectDatas?.let { selectDatas ->
                coroutineHandData(this, this, {
                    for (item in mDatas) {
                        if (selectDatas.size < 9) {
                            item.visibal = View.VISIBLE
                            item.isSelect = true
                            // The contains check keeps a file from being counted twice when
                            // select-all runs again.
                            if (!selectDatas.contains(item)) {
                                selectDatas.add(item)
                            }
                        } else {
                            item.visibal = View.VISIBLE
                        }
                    }
                }, {
                    initActivityTitle("已选择" + selectDatas.size + "个文件")
                    mCommonAdapter?.notifyDataSetChanged()
                })
            }

        }
    }

    /**
     * 文件全选取消
     */
    open fun operateChoiceOpenAllCancel() {
        // Clears every item's selection and the shared selection list, then sets the title to the
        // zero count.
        if (mResume) {
            coroutineHandData(this, this, {
                mDatas.forEach {
                    it.visibal = View.VISIBLE
                    it.isSelect = false
                }
                getMActivityCommonViewModel()?.let {
                    it.mSelectDatas?.clear()
                }
            }, {
                initActivityTitle("已选择0个文件")
                mCommonAdapter?.notifyDataSetChanged()
            })
        }
    }

    /**
     * 退出文件选择状态
     */
    open fun operateChoiceClose() {
        // Hides the checkboxes and clears the item flags, but leaves the shared mSelectDatas as it
        // is. operateAttribute then redraws all adapters and updates the empty view.
        if (mResume) {
            if (mActivityCommonViewModel?.mCurrentFile == mCurrentFile) {//关闭其他操作 变为普通状态
                coroutineHandData(this, this, {
                    mDatas.forEach {
                        it.visibal = View.GONE
                        it.isSelect = false
                    }
                }, {
                    operateAttribute()
                })
            }
        }
    }

    /**
     * 单个文件添加标签
     */
    fun operateAddLabel(data: FileBean, adapter: BottomLableAdapter) {
        // Keeps the label adapter in mBottomLabelAdapterAdd and passes its current label count to
        // MarkUtils.mark.
        mBottomLabelAdapterAdd = adapter
        MarkUtils.mark(
            activity,
            data,
            adapter.mData.size, mFileOperateViewModel
        )
    }

    /**
     * 单个文件删除标记
     */
    fun operateDeleteLabel(
        data: FileBean,
        labelDel: BottomLabelEntity,
        adapter: BottomLableAdapter
    ) {
        // Keeps the adapter in mBottomLabelAdapterDelete and sends a clear-mark request for this
        // single file and label name.
        mBottomLabelAdapterDelete = adapter
        mFileOperateViewModel.doClearUserMark(
            arrayOf(data),
            labelDel.labelName
        )
    }

    /**
     * 设置
     */
    open fun operateSetting() {

    }

    /**
     * 下载
     */
    private fun operateDownload(activity: AppCompatActivity, data: FileBean) {
        // Queues a single file for download through TransferItemDataUtils, with mLogViewModel
        // passed along.
        TransferItemDataUtils.addDownload(mLogViewModel, activity, data)
    }

    /**
     * 收藏
     */
    protected fun operateCollection(data: FileBean) {
        // A value of 0 collects the file and 1 removes it from the collection; any other value
        // does nothing. The bottom bar returns to its default right after the request is made,
        // without waiting for the result.
        if (data.isCollected == 0) {
            mFileOperateViewModel.doCollected(data)
            operateShowBottomDefult()
        } else if (data.isCollected == 1) {
            mFileOperateViewModel.doRemoveCollected(data)
            operateShowBottomDefult()
        }
    }


    /**
     * 重命名
     */
    protected fun operateRename(activity: AppCompatActivity, data: FileBean, position: Int) {
        // The callback passed to RenameUtils.rename returns the page to the default bottom bar and
        // title.
        RenameUtils.rename(
            activity,
            data,
            position, mFileOperateViewModel
        ) {
            operateShowBottomDefult()
        }
    }

    /**
     * 上传
     */
    open fun operateAddFile(fileType: String, index: Int, view: View) {
        // The current folder's id and bean are passed so the add-file popup targets the folder the
        // user is in.
        ShowAddFilePopwindowUtils.showAddFile(
            activity,
            view,
            mFileOperateViewModel,
            mCurrentFile.fileId,
            fileType, index,
            mCurrentFile
        )
    }


    /**
     * 删除一个文件
     */
    protected fun operateDelete(activity: AppCompatActivity, data: FileBean, position: Int) {
        // The callback passed to DeleteUtils.delete restores the default bottom bar, as the rename
        // callback does.
        DeleteUtils.delete(
            activity,
            data,
            position, mFileOperateViewModel
        ) {
            operateShowBottomDefult()
        }
    }

    /**
     * 一个文件快速操作[收藏、下载、删除、[其他]更多分享]
     */
    protected fun operateAll(
        ope: OperationEntity,
        act: AppCompatActivity,
        data: FileBean,
        position: Int,
        fileType: String,
        title: String = "选择移动文件夹",
        removeFlag: Boolean = false,
        removeData: MutableList<FileBean>? = null,
        downloadFlag: Boolean = false,
        requestCode: Int = 0
    ) {
        // Dispatches one quick action for a single file. Only MoveToDic uses title, removeFlag,
        // removeData, downloadFlag and requestCode, and any other operation is ignored. Share and
        // move use the fragment's own activity, while download, rename and delete use act.
        when (ope) {
            //收藏
            OperationEntity.Collect -> {
                operateCollection(data)
            }
            //分享
            OperationEntity.SHARE -> {
                // The ViewModel is handed over inside a WeakReference.
                ShareUtil.operateShare(
                    activity,
                    WeakReference(mFileOperateViewModel),
                    data
                )
            }
            //移动复制到
            OperationEntity.MoveToDic -> {
                StartActivityUtils.startSelectUploadPathActivity(
                    activity,
                    fileType,
                    title,
                    removeFlag,
                    removeData,
                    downloadFlag,
                    requestCode
                )
            }
            //下载
            OperationEntity.Download -> {
                operateDownload(act, data)
            }
            OperationEntity.ReName -> {
                operateRename(act, data, position)
            }
            OperationEntity.Delete -> {//删除
                operateDelete(act, data, position)
            }
            else -> {}

        }

    }

    /**
     * 对应 跨目录的 移动
     *
     * @param className
     */
    protected fun operateMoveOpe(className: String) {
        // With a non-empty selection, the first block records the selected files in
        // mMoveDatasParentId, keyed by the fileId of the last path entry for className. If that
        // path is missing or empty, nothing is recorded. OperateMoveExecuteAction is passed as the
        // second block. An empty selection only shows a toast.
        mActivityCommonViewModel?.let {
            it.mSelectDatas?.let { selectDatas ->
                if (selectDatas.size > 0) {
                    coroutineHandData(this, this, {
                        val categoryPathBean =
                            mActivityCommonViewModel?.mCategoryPathMap?.get(className)
                                ?.let { pathList ->
                                    if (pathList.isNotEmpty()) {
                                        pathList.lastOrNull()
                                    } else {
                                        null
                                    }
                                }
                        if (categoryPathBean != null) {
                            mActivityCommonViewModel?.mMoveDatasParentId?.let { mutableMap ->
                                mutableMap[categoryPathBean.fileBean.fileId] =
                                    selectDatas
                            }
                        }
                    }, OperateMoveExecuteAction(selectDatas, this))

                } else {
                    this@BaseOperationFragment.showToast("请先选择文件")
                }
            }
        }
    }

    /**
     * 下载
     */
    protected fun operateDownloadOpe(act: BaseActivity) {
        // Queues every selected file for download, then returns to the default bottom bar; an
        // empty selection only shows a toast.
        mActivityCommonViewModel?.let {
            it.mSelectDatas?.let { selectDatas ->
                if (selectDatas.size > 0) {
                    TransferItemDataUtils.addDownload(mLogViewModel, act, selectDatas)
                    operateShowBottomDefult()
                } else {
                    this@BaseOperationFragment.showToast("请先选择文件")
                }
            }
        }
    }

    /**
     * 资源复制[针对文件]
     * 也有可能是分享到我的NAS
     * @param className
     */
    protected fun operateCopyOpe(className: String) {
        // Mirrors operateMoveOpe, using the same mMoveDatasParentId map keyed by the source folder
        // id, but runs OperateCopyExecuteAction as the second block.
        mActivityCommonViewModel?.let {
            it.mSelectDatas?.let { selectDatas ->
                if (selectDatas.size > 0) {
                    coroutineHandData(this, this, {
                        val categoryPathBean =
                            mActivityCommonViewModel?.mCategoryPathMap?.get(className)?.let { pathList ->
                                if (pathList.isNotEmpty()) {
                                    pathList.lastOrNull()
                                } else {
                                    null
                                }
                            }

                        if (categoryPathBean != null) {
                            mActivityCommonViewModel?.mMoveDatasParentId?.let { mutableMap ->
                                mutableMap[categoryPathBean.fileBean.fileId] =
                                    selectDatas
                            }
                        }
                    }, OperateCopyExecuteAction(selectDatas, this))

                } else {
                    this@BaseOperationFragment.showToast("请先选择文件")
                }
            }
        }
    }

    /**
     * 资源删除[针对文件]
     */
    protected fun operateDelete() {
        // Deletes the whole shared selection through DeleteUtils; the callback restores the
        // default bottom bar.
        mActivityCommonViewModel?.let {
            it.mSelectDatas?.let { selectDatas ->
                if (selectDatas.size > 0) {
                    DeleteUtils.deleteMoreFile(
                        activity,
                        selectDatas, mFileOperateViewModel
                    ) {
                        operateShowBottomDefult()
                    }

                } else {
                    this@BaseOperationFragment.showToast("请先选择文件")
                }
            }
        }
    }

    /**
     * 处理显示数据
     */
    internal fun handlerData(item: MutableList<FileBean>) {
        // Appends a page of results rather than replacing them; firstData clears beforehand, so
        // two pages of 20 give 40 rows. Grid mode marks items type 1 and list mode type 0.
        // Timeline mode groups them through HandlerDataGroupByDate and decides emptiness from
        // mDatasTime. For any other mode value the page is dropped.
        when (mLayoutManagerSort) {
            0 -> {//网格
                coroutineHandData(this, this, {
                    item.forEach {
                        it.type = 1
                    }
                    // The items are added only after their type is set, so the adapter never sees
                    // a new row with the wrong view type.
                    mDatas.addAll(item)
                }, {
                    mRecyclerView?.layoutManager = mLayoutManagerGrid
                    mCurrentSpanSize = SPANSIZE_3
                    mCommonAdapter?.notifyDataSetChanged()
                    if (mDatas.size == 0) {
                        mLayoutStatusView?.showEmpty()
                    } else {
                        mLayoutStatusView?.showContent()
                    }
                })
            }
            1 -> {//列表
                coroutineHandData(this, this, {
                    item.forEach {
                        it.type = 0
                    }
                    mDatas.addAll(item)
                }, {
                    mRecyclerView?.layoutManager = mLayoutManagerVertical
                    mCurrentSpanSize = SPANSIZE_1
                    mCommonAdapter?.notifyDataSetChanged()
                    if (mDatas.size == 0) {
                        mLayoutStatusView?.showEmpty()
                    } else {
                        mLayoutStatusView?.showContent()
                    }
                })
            }
            2 -> {//时间轴
                coroutineHandData(this, this, HandlerDataGroupByDate(item, this), {
                    mCommonTimeAdapter?.notifyDataSetChanged()
                    if (mDatasTime.size == 0) {
                        mLayoutStatusView?.showEmpty()
                    } else {
                        mLayoutStatusView?.showContent()
                    }
                    // The subclass hook runs after the time adapter has been redrawn.
                    initScrollBarText()
                })
            }
        }
    }

    /**
     * 刷新所有adapter
     */
    internal fun operateAttribute() {
        // All three adapters are notified, and the empty view appears only when all three lists
        // are empty.
        mCommonAdapter?.notifyDataSetChanged()
        mCommonTimeAdapter?.notifyDataSetChanged()
        mCommonRandomAdapter?.notifyDataSetChanged()
        if (mDatas.size <= 0 && mDatasRandom.size <= 0 && mDatasTime.size <= 0) {
            mLayoutStatusView?.showEmpty()
        } else {
            mLayoutStatusView?.showContent()
        }
    }

    /**
     * 回到默认布局
     */
    internal fun operateShowBottomDefult() {
        // Closes selection mode first, which acts only when resumed and on the current folder. It
        // then resets the shared bottom bar to type 0 and restores the title to the folder name.
        operateChoiceClose()
        mActivityCommonViewModel?.apply {
            mShowBottomType?.value = 0
        }
        initActivityTitle(mCurrentFile.fileName)
    }

    /**
     * 删除订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeDelete(event: FileDeleteBusBean) {
        // Runs only on pages that are not resumed, so hidden pages stay in step with deletions. A
        // random page with a non-empty event removes the files from mDatasRandom whatever their
        // folder. Other pages act only when data[0].parentId equals this page's folder id.
        if (!mResume) {
            if (this@BaseOperationFragment.mIsRandomFragment && event.data.isNotEmpty()) {
                coroutineHandData(this, this, {
                    AdapterRefresh.subscribeDeleteRandom(mDatasRandom, event)
                }, {
                    operateAttribute()
                })
            } else {
                if (event.data.isNotEmpty()) {
                    if (mCurrentFile.fileId == event.data[0].parentId) {
                        coroutineHandData(this, this, {
                            AdapterRefresh.subscribeDelete(
                                mDatas,
                                mDatasTime,
                                mDatasRandom,
                                event
                            )
                        }, {
                            operateAttribute()
                        })
                    }
                }
            }
        }
    }

    /**
     * 移除订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeRemove(event: FileRemoveBusBean) {
        // Skipped on random pages and on the page named "AVVideoListSecondAllVideoFragment".
        // Otherwise the lists are patched only when data[0].fileIdOrigin equals this page's folder
        // id.
        if (!mResume) {
            if (!this@BaseOperationFragment.mIsRandomFragment && this@BaseOperationFragment.mCurrentPageName != "AVVideoListSecondAllVideoFragment") {
                if (event.data.isNotEmpty()) {
                    if (mCurrentFile.fileId == event.data[0].fileIdOrigin) {
                        coroutineHandData(this, this, {
                            AdapterRefresh.subscribeRemove(
                                mDatas,
                                mDatasTime,
                                mDatasRandom,
                                event
                            )
                        }, {
                            operateAttribute()
                        })
                    }
                }
            }
        }
    }

    /**
     * 修改订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeChange(event: FileChangeBusBean) {
        // Like the other subscribers, it acts only while not resumed. Here the match is
        // data[0].fileId against this page's mCurrentFile.fileId.
        if (!mResume) {
            if (event.data.isNotEmpty()) {
                if (mCurrentFile.fileId == event.data[0].fileId) {
                    coroutineHandData(this, this, {
                        AdapterRefresh.subscribeChange(
                            mDatas,
                            mDatasTime,
                            mDatasRandom,
                            event
                        )
                    }, {
                        operateAttribute()
                    })
                }
            }
        }
    }

    /**
     * Hook called by handlerData after timeline data is rendered; it does nothing here.
     */
    open fun initScrollBarText() {

    }
}
