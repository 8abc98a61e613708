/*
 * Lists recycle-bin entries page by page in date sections, and lets the user restore one entry or
 * delete the entries the adapter reports as selected. initData binds the views, wires refresh,
 * load-more and the confirmation dialogs, then registers the observers; firstData sends the first
 * page request. Each request goes through RecyclebinViewModel and comes back as a VmState on a
 * LiveData observed here, and the Success branches edit mDatas. mDatas is the same list instance
 * the RecycleBinAdapter renders, so every change ends in notifyDataSetChanged, and removals
 * iterate it while holding its lock.
 */
package com.zh.thinnas.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.RecycleBinEntity
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.RecycleBinAdapter
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.ui.viewmodel.RecyclebinViewModel
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections
import java.util.Date

class RecycleBinActivity : BaseActivity() {

    /**
     * Epoch milliseconds until which the tip bar stays hidden, persisted under the key tiprecycle
     * with 0 as default; 0 is earlier than any current time, so the bar shows until the close icon
     * is first tapped.
     */
    private var mShowTip: Long by Preference("tiprecycle", 0L)
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy { WrapContentLinearLayoutManager(this, WrapContentLinearLayoutManager.VERTICAL, false) }
    /**
     * Sections shown by the list, each with a date title and that day's beans; the adapter
     * receives this very list, so it is mutated in place and never reassigned in this class.
     */
    var mDatas = Collections.synchronizedList(mutableListOf<RecycleBinEntity>())
    private var adapter: RecycleBinAdapter? = null
    private val mRecyclebinViewModel: RecyclebinViewModel by lazy { ViewModelProvider(this)[RecyclebinViewModel::class.java] }
    private val mPathViewModel: PathViewModel by lazy { ViewModelProvider(this)[PathViewModel::class.java] }
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_recycle: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var ll_cancel: LinearLayout
    private lateinit var iv_cancel: ImageView
    private lateinit var tv_delete_all: TextView
    private lateinit var mTipMessageView: View
    /**
     * Scratch reference to the last section while a page is merged; it is only read inside the
     * grouping loop.
     */
    private var mLastRecycleListEntity: RecycleBinEntity? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_recycle_bin
    }


    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_recycle = findViewById(R.id.mRecyclerView_recycle)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        ll_cancel = findViewById(R.id.ll_cancel)
        iv_cancel = findViewById(R.id.iv_cancel)
        tv_delete_all = findViewById(R.id.tv_delete_all)
        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text = "\u56de\u6536\u7ad9";
        // Hands the status view and refresh layout to the base-class fields, which the later
        // showEmpty and showContent calls in this class go through.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mTipMessageView =
            LayoutInflater.from(this).inflate(R.layout.tip_message, null)



        // Load more asks for mCurrentPage only while it has not passed mTotalPage and
        // MyApplication.checkUserHasSpace returns false; otherwise the footer spinner is closed at
        // once. Both counters live in the base class.
        mRefreshLayout.setOnLoadMoreListener {
            if (mCurrentPage <= mTotalPage && !MyApplication.checkUserHasSpace(this)) {
                mRecyclebinViewModel.doRecycleBin(mCurrentPage)
            } else {
                mRefreshLayout.finishLoadMore();
            }
        }
        mRefreshLayout.setOnRefreshListener {
            // The refresh spinner is stopped at once. The request reloads from the first page.
            finishRefresh()
            mRecyclebinViewModel.doRecycleBin(1)
        }
        // The adapter holds the activity only through a WeakReference and reports clicks as a
        // section index into mDatas plus a position inside that section's data.
        adapter = RecycleBinAdapter(WeakReference(this), mDatas)
        mRecyclerView_recycle.adapter = adapter
        mRecyclerView_recycle.layoutManager = linearLayoutManager
        mRecyclerView_recycle.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_recycle.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mRecyclerView_recycle.isFocusableInTouchMode = false
        mRecyclerView_recycle.requestFocus()
        adapter?.setPresenter(mPathViewModel)
        adapter?.setOnItemClickListener(object : RecycleBinAdapter.ItemClickListener {
            override fun onRecoveryClick(section: Int, position: Int) {
                DialogTipUtil.showTipMessageDialog(this@RecycleBinActivity,
                    "\u6062\u590d\u6587\u4ef6\u63d0\u793a",
                    "\u60a8\u8981\u6062\u590d\u6587\u4ef6\uff1f",
                    "\u53d6\u6d88",
                    "\u786e\u5b9a",
                    object : TipInterface {
                        override fun sureClick(value: String) {
                            // section and position are resolved when the user confirms, not when
                            // the row was tapped, and a null bean at that slot sends no request.
                            mDatas[section].data?.let {
                                val bean = it[position]
                                bean?.let {
                                    mRecyclebinViewModel.doRecycleBinRestore(it)
                                }
                            }
                        }

                        override fun cancelClick() {
                        }

                    }
                )
            }

            override fun onItemClick(section: Int, position: Int) {
            }

        })
        // Delete-all first checks that some section exists; with an empty list it only shows a
        // toast and opens no dialog.
        tv_delete_all.setOnClickListener {
            if (mDatas != null && mDatas.size > 0) {
                DialogTipUtil.showTipMessageDialog(this@RecycleBinActivity,
                    "\u5f7b\u5e95\u5220\u9664\u63d0\u793a",
                    "\u60a8\u8981\u5f7b\u5e95\u5220\u9664\u56de\u6536\u7ad9\u4e2d\u6240\u6709\u6587\u4ef6\uff1f",
                    "\u53d6\u6d88",
                    "\u786e\u5b9a",
                    object : TipInterface {
                        override fun sureClick(value: String) {
                            adapter?.let { adapter ->
                                var fileBean: MutableList<FileBean>? = null
                                // fileBean carries the adapter's selection from the first block of
                                // coroutineHandData to the second; a null or empty selection shows
                                // a toast instead of calling doRecycleBinDelete, so only selected
                                // beans are sent, not every bean in mDatas.
                                coroutineHandData(
                                    this@RecycleBinActivity,
                                    this@RecycleBinActivity,
                                    {
                                        fileBean = adapter.allSelected()
                                    },
                                    {
                                        fileBean?.let {
                                            if (it.isNotEmpty()) {
                                                mRecyclebinViewModel.doRecycleBinDelete(it)
                                            } else {
                                                this@RecycleBinActivity.showToast("\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u6587\u4ef6");
                                            }
                                        } ?: this@RecycleBinActivity.showToast("\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u6587\u4ef6")
                                    }
                                )

                            }
                        }

                        override fun cancelClick() {
                        }

                    }
                )
            } else {
                showToast(
                    "\u6ca1\u6709\u53ef\u4ee5\u5f7b\u5e95\u5220\u9664\u7684\u6587\u4ef6"
                )
            }

        }
        LoggerUtils.d("\u5f53\u524d\u56de\u6536\u7ad9\u65f6\u95f4\uff1a " + Date().time)



        // The bar hides while the saved deadline lies ahead; for example, closing it at noon
        // stores noon of the next day, and it shows again on the first open after that.
        if (mShowTip > Date().time) {
            ll_cancel.visibility = View.GONE
        } else {
            ll_cancel.visibility = View.VISIBLE
        }
        iv_cancel.setOnClickListener {
            val calendar = Calendar.getInstance()
            // Adding to DAY_OF_YEAR rolls over month and year ends, so a tap on the last day of
            // December yields a deadline on the first of January.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            LoggerUtils.d("\u4fdd\u5b58\u56de\u6536\u7ad9\u65f6\u95f4\uff1a " + calendar.time.time)
            mShowTip = calendar.time.time
            ll_cancel.visibility = View.GONE
        }
        viewModelObserver()
    }


    /**
     * Registers three observers tied to this activity's lifecycle, one each for listing, restore
     * and delete; each body runs inside runCatching, so an exception thrown while handling a state
     * is captured and dropped instead of propagating.
     */
    private fun viewModelObserver() {
        // Loading shows the refresh-style indicator, Error toasts the server message, and Success
        // merges one page into the sections.
        mRecyclebinViewModel.mRecycleBinList.observe(this, {
            kotlin.runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                    }
                    is VmState.Success -> {
                        val data = it.data
                        // setPage receives this response's meta before the merge, so the
                        // mCurrentPage == 2 test below sees the value setPage left.
                        setPage(data.meta)
                        coroutineHandData(this@RecycleBinActivity,
                            this@RecycleBinActivity,
                            {
                                // When the clear runs, this page rebuilds the sections from
                                // scratch; for any other page value the items are appended after
                                // the existing sections.
                                if (mCurrentPage == 2) {
                                    mDatas?.clear()
                                }
                                data.item?.let {
                                    val size = it.size
                                    if (size > 0) {
                                        // Each item is compared only with the last section: its
                                        // title against the item's updateTime formatted by
                                        // DateUtils.getYMDTime. Example: a page with days D1, D1,
                                        // D2 adds a D1 section with two beans and a D2 section
                                        // with one; a next page starting with D2 appends to that
                                        // D2 section, while a later D1 after D2 opens a second
                                        // section titled D1.
                                        for (i in 0 until size) {
                                            mDatas?.let {
                                                if (mDatas.size > 0) {
                                                    //找到上一个目录实体
                                                    mLastRecycleListEntity =
                                                        mDatas[mDatas.size - 1]
                                                    mLastRecycleListEntity?.let {
                                                        if (it.title == DateUtils.getYMDTime(data.item[i].updateTime)) {
                                                            it.data?.add(data.item[i])
                                                        } else {
                                                            val recycleBinEntity =
                                                                RecycleBinEntity(
                                                                    DateUtils.getYMDTime(data.item[i].updateTime),
                                                                    ArrayList()
                                                                )
                                                            recycleBinEntity.data?.add(data.item[i])
                                                            mDatas.add(recycleBinEntity)
                                                        }
                                                    }
                                                } else {
                                                    val recycleBinEntity =
                                                        RecycleBinEntity(
                                                            DateUtils.getYMDTime(data.item[i].updateTime),
                                                            ArrayList()
                                                        )
                                                    recycleBinEntity.data?.add(data.item[i])
                                                    mDatas.add(recycleBinEntity)
                                                }
                                            }

                                        }
                                    }

                                }

                            },
                            {
                                // After the merge the status view shows the empty state when no
                                // section exists, otherwise the content.
                                mDatas?.let {
                                    if (it.size == 0) {
                                        mLayoutStatusView?.showEmpty()
                                    } else {
                                        mLayoutStatusView?.showContent()
                                    }
                                }
                                adapter?.notifyDataSetChanged()
                            }
                        )
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(it.error.errorMsg)
                        dismissLoading()
                    }
                    else -> {}
                }
            }

        })
        // Restore success carries the beans listed in the result's fileBeans; they are taken out
        // of their sections so the list drops them without a reload.
        mRecyclebinViewModel.mRecycleBinRestore.observe(this, { vmState ->
            kotlin.runCatching {
                when (vmState) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val results = vmState.data
                        mDatas?.let {
                            coroutineHandData(this@RecycleBinActivity,
                                this@RecycleBinActivity,
                                {
                                    // The lock is held because iterating a
                                    // Collections.synchronizedList is not guarded by the list
                                    // itself, and iterator.remove must not interleave with other
                                    // access to mDatas.
                                    synchronized(mDatas) {
                                        val iterator = mDatas.iterator()
                                        while (iterator.hasNext()) {
                                            val data = iterator.next().data
                                            if (data!=null){
                                                // removeAll returns true only if it removed
                                                // something, so a section is dropped only when this
                                                // restore emptied it. Example: a section with beans
                                                // a, b and results a, b is removed; a section
                                                // holding c stays, and so does one that was already
                                                // empty.
                                                if (data.removeAll(results.fileBeans) && data.size == 0) {
                                                    iterator.remove()
                                                }
                                            }
                                        }
                                    }
                                },
                                {
                                    // Only the empty state is set here; when sections remain, the
                                    // status view is left as it was.
                                    if (it.size == 0) {
                                        mLayoutStatusView?.showEmpty()
                                    }

                                    adapter?.notifyDataSetChanged()
                                }
                            )
                        }

                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(vmState.error.errorMsg)
                        dismissLoading()
                    }
                    else -> {}
                }
            }

        })
        mRecyclebinViewModel.mRecycleBinDelete.observe(this, { vmState ->
            kotlin.runCatching {
                when (vmState) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val it = vmState.data
                        // Only the beans the request carried are dropped, and sections left
                        // empty by that go too.
                        val deleted = it.fileBeans
                        // Same removal as the restore branch, but run directly in the observer
                        // rather than through coroutineHandData; the lock on mDatas again covers
                        // the iteration and iterator.remove.
                        synchronized(mDatas) {
                            val iterator = mDatas.iterator()
                            while (iterator.hasNext()) {
                                val data = iterator.next().data
                                if (data != null && data.removeAll(deleted) && data.size == 0) {
                                    iterator.remove()
                                }
                            }
                        }
                        // As with restore, the empty state is set when nothing is left, and the
                        // status view is not switched back to content otherwise.
                        if (mDatas.size == 0) {
                            mLayoutStatusView?.showEmpty()
                        }
                        adapter?.notifyDataSetChanged()
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(vmState.error.errorMsg)
                        dismissLoading()
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Sends the initial page request after the base class's own firstData, using whatever
     * mCurrentPage holds at that point.
     */
    override fun firstData() {
        super.firstData()
        mRecyclebinViewModel.doRecycleBin(mCurrentPage)
    }
}
