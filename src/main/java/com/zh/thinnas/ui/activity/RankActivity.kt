/*
 * Shows a ranking list fetched through PriceViewModel, with a header card for the current user
 * taken from UrlConstant.user. initData binds the views, gives the refresh and status views to the
 * base class, attaches RankAdapter to mDatas, registers the observer and then wires
 * pull-to-refresh. A refresh runs firstData, which empties the list and requests data. The
 * observer reacts to Loading, Success and Error by showing or dismissing the loading dialog,
 * appending returned items and notifying the adapter.
 */
package com.zh.thinnas.ui.activity

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.target.Target
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.RankBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.RankAdapter
import com.zh.thinnas.ui.viewmodel.PriceViewModel
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class RankActivity : BaseActivity() {

    /**
     * Synchronized list handed to RankAdapter; it is cleared only in firstData and appended to
     * only on Success, so each change needs an adapter notify.
     */
    val mDatas: MutableList<RankBean> = Collections.synchronizedList(mutableListOf())
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_common: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout


    private lateinit var iv_header: ImageView
    private lateinit var tv_name: TextView
    private lateinit var tv_des: TextView
    private lateinit var tv_point: TextView
    private lateinit var tv_grade: TextView

    var mAdapter: RankAdapter? = null

    /**
     * Header image size, converted once from 31 dp to pixels.
     */
    private var mImageSize = ScreenUtil.dp2px(31)

    /**
     * Created lazily on first access, which is viewModelObserver during initData.
     */
    private val mPriceViewModel: PriceViewModel by lazy {
        ViewModelProvider(this).get(PriceViewModel::class.java)
    }

    override fun initData() {

        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_common = findViewById(R.id.mRecyclerView_common)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)

        iv_header = findViewById(R.id.iv_header)
        tv_name = findViewById(R.id.tv_name)
        tv_des = findViewById(R.id.tv_des)
        tv_point = findViewById(R.id.tv_point)
        tv_grade = findViewById(R.id.tv_grade)


        iv_back.setOnClickListener { finish() }


        tv_header_title.text = "红云榜 / 金币数TOP50"


        // Hands the refresh layout and status view to the base class before the refresh listener
        // is attached.
        mSmartRefreshLayout = mRefreshLayout
        mLayoutStatusView = multipleStatusView

        mAdapter = RankAdapter(this, mDatas)
        mRecyclerView_common.adapter = mAdapter
        mRecyclerView_common.layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerView_common.itemAnimator = DefaultItemAnimator()

        // Registered before the refresh listener so states produced by a refresh already have an
        // observer.
        viewModelObserver()

        mRefreshLayout.setOnRefreshListener { firstData() }


        val user = UrlConstant.user.value
        // Header fields are filled only when a user is present; otherwise they keep their layout
        // defaults.
        user?.let {

            iv_header.load(user.headImgUrl) {
                size(mImageSize)
                // The target applies placeholder, error and result drawables to iv_header itself;
                // a null placeholder or error drawable leaves the current image in place.
                target(object : Target {
                    override fun onStart(placeholder: Drawable?) {
                        placeholder?.let { iv_header.setImageDrawable(it) }
                    }

                    override fun onError(error: Drawable?) {
                        error?.let { iv_header.setImageDrawable(it) }
                    }

                    override fun onSuccess(result: Drawable) {
                        iv_header.setImageDrawable(result)
                    }
                })
                placeholder(R.mipmap.header_default)
                error(R.mipmap.header_default)
            }

            // String templates render a null field as the text "null".
            tv_name.text = "${user.loginName}"

            tv_des.text = "${user.phone}"

            tv_point.text = "${user.pirce}"

            tv_grade.text = "${user.grade}"

        }



    }


    /**
     * Clears the list and notifies before requesting, so old rows vanish and the later addAll does
     * not duplicate entries.
     */
    override fun firstData() {
        super.firstData()
        mDatas.clear()
        mAdapter?.notifyDataSetChanged()
        mPriceViewModel?.doUserTopPrices()
    }

    private fun viewModelObserver() {
        mPriceViewModel.mUserTopPrices.observe(this, Observer {
            // failures while handling a state are swallowed
            try {
                // Loading opens a dialog; both Success and Error dismiss it.
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {

                        it.data.run {
                            // Page metadata is passed to setPage before the items are added.
                            setPage(meta)
                            coroutineHandData(this@RankActivity, this@RankActivity, {
                                // A null item list adds nothing, but the adapter is still
                                // notified.
                                item?.let { it1 -> mDatas.addAll(it1) }
                            }, {
                                mAdapter?.notifyDataSetChanged()
                            })
                        }
                        dismissLoading()

                    }
                    is VmState.Error -> {
                        showToast(it.error.errorMsg)
                        dismissLoading()
                    }
                }
            } catch (e: Throwable) {
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_rank
    }
}
