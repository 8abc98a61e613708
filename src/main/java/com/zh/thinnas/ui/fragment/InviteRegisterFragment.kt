/*
 * Shows the invite record as a list of day groups, fetched page by page through InviteViewModel.
 * initView binds the views, hands the status and refresh views to the base fragment, wires
 * pull-to-refresh and load-more to page requests, and then starts observing the view model. Each
 * successful reply updates the page info, may reset the held groups, merges the new items into day
 * groups in mDatas, and refreshes the adapter that reads that same list. Tapping a day header
 * opens or closes that group together with its entries, and the bottom button opens
 * PullNewPeopleActivity.
 */
package com.zh.thinnas.ui.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.InviteEntity
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.activity.InvitatePeopleActivity
import com.zh.thinnas.ui.activity.PullNewPeopleActivity
import com.zh.thinnas.ui.adapter.InvitePeopleAdapter
import com.zh.thinnas.ui.viewmodel.InviteViewModel
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

import java.util.Collections

class InviteRegisterFragment : BaseFragment() {
    private lateinit var mRecyclerView_invite: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var ll_next_btn: LinearLayout
    lateinit var tv_next_btn:TextView

    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)
    }
    /**
     * Holds the newest group while a reply is merged, so each item can be checked against it.
     */
    var mInviteEntity: InviteEntity? = null
    /**
     * The adapter is built on this same list object, so changes made here appear only after
     * notifyDataSetChanged is called.
     */
    var mDatas: MutableList<InviteEntity> = Collections.synchronizedList(
        mutableListOf<InviteEntity>()
    )
    var adapter: InvitePeopleAdapter? = null
    private val mInviteViewModel: InviteViewModel by lazy {
        ViewModelProvider(this).get(InviteViewModel::class.java)
    }


    override fun getLayoutId() = R.layout.fragment_invite_register

    override fun initView(view: View) {

        mRecyclerView_invite = view.findViewById(R.id.mRecyclerView_invite)
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        ll_next_btn = view.findViewById(R.id.ll_next_btn)
        tv_next_btn = view.findViewById(R.id.tv_next_btn)

        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        // A page is requested only while the counter has not passed the total; past that, the
        // spinner is just stopped without another request.
        mRefreshLayout.setOnLoadMoreListener {
            if (mCurrentPage <= mTotalPage) {
                mInviteViewModel.doInviteRecord(mCurrentPage)
            } else {
                mRefreshLayout.finishLoadMore()
            }
        }

        // The refresh indicator is stopped at once, and the reload goes through firstData, the
        // same path as the first load.
        mRefreshLayout.setOnRefreshListener {
            finishRefresh()
            firstData()
        }

        // If the fragment has no activity yet, the adapter stays null and every later adapter call
        // is skipped.
        adapter = activity?.let { InvitePeopleAdapter(it, mDatas) }
        mRecyclerView_invite.adapter = adapter
        mRecyclerView_invite.layoutManager = linearLayoutManager
        mRecyclerView_invite.itemAnimator = DefaultItemAnimator()
        //取消RecyclerView局部刷新导致的闪烁
        (mRecyclerView_invite.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mRecyclerView_invite.isFocusableInTouchMode = false
        mRecyclerView_invite.requestFocus()

        adapter?.setOnItemClickListener(object :
            InvitePeopleAdapter.ItemClickListener {
            override fun onItemClick(section: Int, position: Int) {

            }

            // The header's new state is copied to every entry in the section, so the group and its
            // children never disagree; the whole list is then redrawn.
            override fun onEcllipseOrOpen(section: Int) {
                mDatas[section].apply {
                    isOpen = !isOpen
                    data?.forEach {
                        it.isOpen = isOpen
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        })

        // The button opens the invite screen with a plain intent and passes no extras.
        ll_next_btn.setOnClickListener {
            activity?.let {
                val intent =Intent(it, PullNewPeopleActivity::class.java)
                it.startActivity(intent)
            }
        }

        viewModelObserver()
    }

    private fun viewModelObserver() {
        mInviteViewModel.mInviteRecord.observe(viewLifecycleOwner) {
            // An exception thrown while handling a state is caught and dropped, so the screen
            // stays as it was.
            runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                    }
                    is VmState.Success -> {
                        val mlist = it.data
                        // setPage runs before the check below, so the page counter is read after
                        // it has taken in this reply's meta.
                        setPage(mlist.meta)
                        // Clearing here drops every group held so far before this reply is merged,
                        // so a reload does not add to the old list.
                        if (mCurrentPage == 2) {
                            mDatas.clear()
                        }
                        mlist.item?.let {
                            // The header title gets the size of this reply only, not the total
                            // held in mDatas.
                            setTitle(it.size)
                            // The button text follows this reply and the groups already held, so an
                            // empty later page keeps the continue wording.
                            if (it.isNotEmpty() || mDatas.isNotEmpty()) {
                                tv_next_btn.text = "继续邀请"
                            }else{
                                tv_next_btn.text = "去邀请"
                            }
                            coroutineHandData(this@InviteRegisterFragment, {}, {
                                // Items join the newest group only when their formatted
                                // create_time equals that group's title. Otherwise they start a
                                // new group. For example, days A, A, B give groups A with 2 items
                                // and B with 1. A later page whose first item falls on day B adds
                                // to the B group, but a return to day A after B starts a second A
                                // group.
                                for (i in 0..it.size - 1) {
                                    if (mDatas!=null && mDatas.size > 0) {
                                        mInviteEntity = mDatas[mDatas.size - 1]
                                        mInviteEntity?.let { entity ->
                                            if (entity.title == DateUtils.getYMDTime(it[i].create_time)) {
                                                entity.data?.add(it[i])
                                            } else {
                                                val invi=InviteEntity(DateUtils.getYMDTime(it[i].create_time),
                                                            true,
                                                            mutableListOf()
                                                        )
                                                invi.data?.add(it[i])
                                                mDatas.add(invi)
                                            }
                                        }
                                    } else {
                                        // With no groups held yet, the first item always opens a
                                        // new group.
                                        val invi=InviteEntity(DateUtils.getYMDTime(it[i].create_time),
                                                    true,
                                                    mutableListOf()
                                                )
                                        invi.data?.add(it[i])
                                        mDatas.add(invi)
                                    }
                                }
                                // The empty or content view is chosen only after merging, so a
                                // reply with no items still shows content while earlier groups
                                // remain.
                                mDatas?.let {
                                    if (it.size == 0) {
                                        mLayoutStatusView?.showEmpty()
                                    } else {
                                        mLayoutStatusView?.showContent()
                                    }
                                }
                                adapter?.notifyDataSetChanged()
                            })
                        }

                        dismissLoading()
                    }
                    is VmState.Error -> {
                        context?.showToast(it.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        }
    }

    /**
     * This requests whatever page the counter holds after super.firstData has run.
     */
    override fun firstData() {
        super.firstData()
        mInviteViewModel?.doInviteRecord(mCurrentPage)
    }

    /**
     * The title changes only when the host is InvitatePeopleActivity; under any other host,
     * nothing happens.
     */
    fun setTitle(size: Int) {
        (activity as? InvitatePeopleActivity)?.setHeaderTitle(size)
    }

}
