/*
 * Shows the user's invite records as collapsible sections, one per creation day, and loads them
 * page by page. initView binds the views, creates the adapter over the shared mDatas list, and
 * ties pull-to-refresh and load-more to InviteViewModel.doInviteRecord(mCurrentPage). The observer
 * then handles each VmState. On success it updates the paging, resets the list when the first page
 * arrives, and groups the new records by day in a coroutineHandDataIo block before refreshing the
 * adapter. Tapping a section header flips its open state and the state of all its users.
 */
package com.zh.thinnas.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.model.InviteUserBean
import com.zh.thinnas.mvp.model.bean.InviteEntity
import com.zh.thinnas.mvp.model.bean.InviteUserEntity
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.activity.InvitatePeopleActivity
import com.zh.thinnas.ui.activity.PullNewPeopleActivity
import com.zh.thinnas.ui.adapter.InvitePeopleAdapter
import com.zh.thinnas.ui.viewmodel.InviteViewModel
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.DateUtils

import java.util.Collections

class InviteRegisterPayragment : BaseFragment() {
    private val linearLayoutManager by lazy { WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false) }
    /**
     * The adapter is built with this same list instance, so its contents must be changed in place
     * and the field must never be reassigned. The synchronized wrapper locks each single add or
     * get, but not the multi-step grouping loop.
     */
    private var mDatas: MutableList<InviteEntity> =
        Collections.synchronizedList(arrayListOf<InviteEntity>())
    var adapter: InvitePeopleAdapter? = null
    private val mInviteViewModel by lazy { ViewModelProvider(this).get(InviteViewModel::class.java) }

    /**
     * Scratch reference to the current last day group, overwritten on every pass of the grouping
     * loop.
     */
    var mInviteEntity: InviteEntity? = null
    override fun getLayoutId(): Int = R.layout.fragment_invite_pay
    private lateinit var mRecyclerView_invite: RecyclerView
    private lateinit var ll_next_btn: LinearLayout
    lateinit var tv_next_btn: TextView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var multipleStatusView: MultipleStatusView

    override fun initView(view: View) {
        mRecyclerView_invite = view.findViewById(R.id.mRecyclerView_invite)
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        ll_next_btn = view.findViewById(R.id.ll_next_btn)
        tv_next_btn = view.findViewById(R.id.tv_next_btn)
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mSmartRefreshLayout?.setOnLoadMoreListener {
            // A further page is requested only while mCurrentPage has not passed mTotalPage.
            // Otherwise the footer spinner is simply stopped.
            if (mCurrentPage <= mTotalPage) {
                mInviteViewModel.doInviteRecord(mCurrentPage)
            } else {
                mRefreshLayout.finishLoadMore()
            }
        }
        mSmartRefreshLayout?.setOnRefreshListener {
            // The refresh header is closed immediately, and the reload result arrives later
            // through the observer.
            finishRefresh()
            firstData()
        }
        // The adapter is created only when the fragment is attached to an activity. If it is not,
        // it stays null and every adapter?. call becomes a no-op.
        activity?.let { adapter = InvitePeopleAdapter(it, mDatas) }
        mRecyclerView_invite.run {
            adapter = this@InviteRegisterPayragment.adapter
            layoutManager = linearLayoutManager
            itemAnimator = DefaultItemAnimator()
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            isFocusableInTouchMode = false
            requestFocus()
        }

        adapter?.setOnItemClickListener(object : InvitePeopleAdapter.ItemClickListener {
            override fun onEcllipseOrOpen(section: Int) {
                // section indexes mDatas directly. The group flag is copied onto each user so the
                // rows under a header open and close together.
                val data: InviteEntity = mDatas[section]
                data.isOpen = !(data.isOpen)
                val users = data.data
                if (users != null) {
                    for (invite: InviteUserBean in users) {
                        invite.isOpen = data.isOpen
                    }
                }
                adapter?.notifyDataSetChanged()
            }

            override fun onItemClick(section: Int, position: Int) {
            }
        })

        ll_next_btn.setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, PullNewPeopleActivity::class.java))
            }

        }
        viewModelObserver()
    }

    private fun viewModelObserver() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. runCatching
        // discards any exception thrown while handling a state.
        mInviteViewModel.mInviteRecord.observe(viewLifecycleOwner, Observer {
            runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                    }
                    is VmState.Success -> {
                        val userEntity: InviteUserEntity = it.data
                        setPage(userEntity.meta)

                        // mCurrentPage reading 2 after setPage is treated as the first page having
                        // just arrived. Old groups are dropped so a refresh replaces the list.
                        // Later pages keep the existing groups and append to them.
                        if (mCurrentPage == 2) {
                            mDatas.clear()
                        }
                        userEntity.item?.let { bean ->
                            setTitle(bean.size)
                            // The label also looks at groups already loaded. An empty later page
                            // after non-empty earlier pages therefore still shows the
                            // continue-inviting label.
                            if (bean.isNotEmpty() || mDatas.isNotEmpty()) {
                                tv_next_btn.text = "继续邀请"
                            } else {
                                tv_next_btn.text = "去邀请"
                            }
                            coroutineHandDataIo(this@InviteRegisterPayragment, {}, {
                                // group the records by creation day, appending to the last group when it matches
                                for (people in 0..bean.size - 1) {
                                    if (mDatas != null && mDatas.size > 0) {
                                        mInviteEntity = mDatas.get(mDatas.size - 1)
                                        mInviteEntity?.let {
                                            // Only the last group's title is compared. Records
                                            // must arrive ordered by day: for items dated A, A, B
                                            // after a last group titled A, both A items join that
                                            // group and B opens a new one. An A arriving after B
                                            // would start a second A group.
                                            if (it.title == DateUtils.getYMDTime(bean.get(people).create_time)) {
                                                it.data?.add(bean[people])
                                            } else {
                                                val inviteEntity =
                                                    InviteEntity(
                                                        DateUtils.getYMDTime(bean.get(people).create_time),
                                                        true,
                                                        arrayListOf()
                                                    )
                                                inviteEntity.data?.add(bean[people])
                                                mDatas.add(inviteEntity)
                                            }
                                        }
                                    } else {

                                        val inviteEntity =
                                            InviteEntity(
                                                DateUtils.getYMDTime(bean.get(people).create_time),
                                                true,
                                                arrayListOf()
                                            )
                                        inviteEntity.data?.add(bean[people])
                                        mDatas.add(inviteEntity)
                                    }
                                }
                                if (mDatas != null) {
                                    // The empty or content view is chosen only after grouping,
                                    // based on all accumulated groups rather than this page alone.
                                    if (mDatas.size == 0) {
                                        mLayoutStatusView?.showEmpty()
                                    } else {
                                        mLayoutStatusView?.showContent()
                                    }
                                }
                                adapter?.notifyDataSetChanged()
                            })
                        }
                        // This runs right after the IO block is launched, so loading can end
                        // before the grouping and adapter refresh finish.
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        context?.apply {
                            showToast(it.error.errorMsg)
                        }
                        dismissLoading()
                    }
                }

            }
        })
    }

    override fun firstData() {
        super.firstData()
        // The request uses whatever mCurrentPage holds after the base firstData call has run.
        mInviteViewModel.doInviteRecord(mCurrentPage)
    }

    /**
     * Passes only this page's record count. It does nothing when the host activity is not an
     * InvitatePeopleActivity.
     */
    fun setTitle(count: Int) {
        (activity as? InvitatePeopleActivity)?.setHeaderTitle(count)
    }


}
