/*
 * Runs a file search screen: each non-empty edit of the search box asks SearchViewModel for page 1
 * of the trimmed keyword, and SearchResultObserver writes the results back into mDatas and the
 * result adapter. Load-more asks for further pages of the same keyword using the paging counters
 * mCurrentPage and mTotalPage. The keyboard search action only records the current keyword in a
 * history list of at most six entries. That list is stored as one comma-joined preference string
 * and reloaded in initData.
 */
package com.zh.thinnas.ui.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.activity.third.CategoryListThirdActivity
import com.zh.thinnas.ui.adapter.FileSearchAdapterTop
import com.zh.thinnas.ui.adapter.FileSearchContentAdapter
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.ui.viewmodel.SearchViewModel
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.CleanLeakUtils
import com.zh.thinnas.utils.OpenFileByFileTypeUtils
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

class SearchActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var iv_delete_all_history: ImageView
    private lateinit var et_search_view: EditText
    private lateinit var mRecyclerView_result: RecyclerView
    private lateinit var mRecyclerView_history: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    /**
     * Trimmed text of the latest edit, compared with keyWords so that an unchanged keyword does
     * not query again.
     */
    private var currentKeyWords = ""
    /**
     * Keyword of the last query sent, or null before any. Load-more queries it again and
     * addHistory records it.
     */
    private var keyWords: String? = null
    /**
     * Internal so SearchResultObserver can replace its contents and refresh the adapter.
     */
    internal var mDatas: MutableList<FileBean> = mutableListOf()
    private val mHistoryDatas: MutableList<String> = mutableListOf()
    private var mFileSearchHistroyAdapter: FileSearchAdapterTop? = null
    internal var mFileSearchContentAdapter: FileSearchContentAdapter? = null
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy { WrapContentLinearLayoutManager(this) }
    /**
     * Persisted history joined by commas; an empty string means no history. Each write replaces
     * the whole string.
     */
    private var mHistory: String by Preference("HISTORY_DATAS", "")

    private val mPathViewModel: PathViewModel by lazy { ViewModelProvider(this).get(PathViewModel::class.java) }
    private val mSearchViewModel: SearchViewModel by lazy { ViewModelProvider(this).get(SearchViewModel::class.java) }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        iv_delete_all_history = findViewById(R.id.iv_delete_all_history)
        et_search_view = findViewById(R.id.et_search_view)
        mRecyclerView_result = findViewById(R.id.mRecyclerView_result)
        mRecyclerView_history = findViewById(R.id.mRecyclerView_history)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)

        iv_back.setOnClickListener {
            onBackPressed()
        }

        et_search_view.setOnEditorActionListener { v, actionId, event ->
            if (actionId == 3) {
                //点击键盘的搜索按钮进行搜索，搜索之前先把键盘隐藏掉
                closeKeyBord(et_search_view, applicationContext)
                // With the default true, search() only adds keyWords to history and sends no
                // query, because the text watcher has already queried for this text.
                search()
            }
            return@setOnEditorActionListener false

        }
        et_search_view.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every keystroke, so each non-empty edit calls search(false). Clearing
                // the box to empty triggers nothing, and the previous results stay shown.
                if (s?.isNotEmpty() == true) {
                    search(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Handing these views to the inherited fields lets the shared loading and status helpers,
        // and the observer, act on this screen.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mLayoutStatusView?.showEmpty()
        mFileSearchContentAdapter = FileSearchContentAdapter(this, mDatas)
        mFileSearchContentAdapter?.setPresenter(mPathViewModel)
        mFileSearchContentAdapter?.setOnItemClickListener(object : FileSearchContentAdapter.ItemClickListener {
            override fun onItemClick(data: FileBean, position: Int) {
                // Directories open in CategoryListThirdActivity with a type filter string. Files
                // open through OpenFileByFileTypeUtils, which gets the whole result list and the
                // tapped position.
                if (CheckFileType.checkIsDir(data)) {
                    CategoryListThirdActivity.startActivity(this@SearchActivity, data, 0, "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio")
                } else {
                    OpenFileByFileTypeUtils.openFile(this@SearchActivity, mDatas, position, true, data)
                }
            }
        })
        mSmartRefreshLayout?.setOnLoadMoreListener {
            // Queries page mCurrentPage for the same keyWords while it does not exceed mTotalPage,
            // as set from the last response. Past that, it only ends the load-more spinner.
            if (mCurrentPage <= mTotalPage) {
                keyWords?.let { it1 -> mSearchViewModel.doSearch(it1, mCurrentPage) }
            } else {
                mRefreshLayout.finishLoadMore()
            }
        }
        mRecyclerView_result.adapter = mFileSearchContentAdapter
        mRecyclerView_result.layoutManager = linearLayoutManager
        mFileSearchHistroyAdapter = FileSearchAdapterTop(this, mHistoryDatas)
        mFileSearchHistroyAdapter!!.setOnItemClickListener(object : FileSearchAdapterTop.ItemClickListener {
            override fun onItemClick(data: String, position: Int) {
                // setText fires the TextWatcher, which runs search(false) for the tapped entry
                // before keyWords is assigned here. Tapping the entry that is already the keyword
                // does nothing.
                if (data != keyWords) {
                    et_search_view.setText(data)
                    et_search_view.setSelection(data.length)
                    et_search_view.requestFocus()
                    keyWords=data
                }
            }

            override fun onClearClick(data: String, position: Int) {
                // Rewrites the preference from at most the first six remaining entries, joined
                // without a trailing comma; for example, [a, b, c] is stored as "a,b,c".
                mHistoryDatas.remove(data)
                val builder = StringBuilder()
                val temp = if (mHistoryDatas.size > 6) 6 else mHistoryDatas.size
                var i = 0
                while (i < temp) {
                    if (i == temp - 1) {
                        builder.append(mHistoryDatas[i])
                    } else {
                        builder.append(mHistoryDatas[i])
                        builder.append(",")
                    }
                    i++
                }
                mHistory = builder.toString()

                mFileSearchHistroyAdapter?.notifyDataSetChanged()
            }
        })
        mRecyclerView_history.adapter = mFileSearchHistroyAdapter
        mRecyclerView_history.layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        // Skipping an empty preference avoids adding one blank entry, since splitting "" yields
        // [""].
        if (!TextUtils.isEmpty(mHistory)) {
            val split = mHistory.split(",")
            val list = split.toMutableList()
            mHistoryDatas.addAll(list)
        }
        mFileSearchHistroyAdapter?.notifyDataSetChanged()

        // Clears both the stored string and the list in memory, so the history stays empty after a
        // restart.
        iv_delete_all_history.setOnClickListener {
            mHistory = ""
            mHistoryDatas.clear()
            mFileSearchHistroyAdapter?.notifyDataSetChanged()
        }
        viewModelObserver()
    }

    /**
     * Success and Error states both close the loading indicator, and errors are shown as toasts.
     */
    private fun viewModelObserver() {
        mSearchViewModel.mSearchList.observe(this, SearchResultObserver(mSearchViewModel.mSearchList
            , this, LoadingStyle.SmartRefreshStyle, true, true, this))
    }

    /**
     * With isAddHistory false, a box holding only spaces shows a toast, an unchanged keyword is
     * ignored, and a new one resets paging to page 1 before querying. With true, it only records
     * history.
     */
    private fun search(isAddHistory: Boolean = true) {
        if (!isAddHistory) {
            currentKeyWords = et_search_view.text.toString().trim()
            if (currentKeyWords.isEmpty()) {
                showToast("请输入你感兴趣的关键词")
            } else {
                if (currentKeyWords != keyWords) {
                    keyWords = currentKeyWords
                    mCurrentPage = 1
                    mTotalPage = 0
                    mTotal = 0
                    keyWords?.let { it1 -> mSearchViewModel.doSearch(it1, mCurrentPage, isAddHistory) }
                }
            }
        } else {
            addHistory(isAddHistory)
        }

    }

    /**
     * Ignores an empty keyword or one already listed. Otherwise it puts keyWords first and keeps
     * six; for example, [a,b,c,d,e,f] plus g gives [g,a,b,c,d,e], and those six are stored.
     */
    private fun addHistory(isAddHistory: Boolean) {
        if (!TextUtils.isEmpty(keyWords)) {
            if (mHistoryDatas.contains(keyWords)) {
                return
            }
            keyWords?.let { mHistoryDatas.add(0, it) }
            val builder = StringBuilder()
            val temp = if (mHistoryDatas.size > 6) 6 else mHistoryDatas.size
            var i = 0
            while (i < temp) {
                if (i == temp - 1) {
                    builder.append(mHistoryDatas[i])
                } else {
                    builder.append(mHistoryDatas[i])
                    builder.append(",")
                }
                i++
            }
            // temp is 6 only when the list holds six or more. subList(6, size) is then the
            // overflow (empty when there are exactly six), and removing it keeps the list in step
            // with the stored string.
            if (temp == 6) {
                val list = mHistoryDatas.subList(6, mHistoryDatas.size)
                mHistoryDatas.removeAll(list)
            }
            mHistory = builder.toString()

            mFileSearchHistroyAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        // Releases the input method manager's hold on this activity before the base teardown runs.
        CleanLeakUtils.fixInputMethodManagerLeak(this)
        super.onDestroy()
    }
}
