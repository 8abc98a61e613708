/*
 * Shows the user's coin total, today's coins and ranking above a horizontal ad carousel and a list
 * of coin-earning rules. initData binds the views, builds a fixed local rule list in coinRules and
 * registers the view-model observer. firstData, also run on pull-to-refresh, asks PriceViewModel
 * for today's prices. On success the server items are merged into coinRules, which is then copied
 * into mDatas (the rule adapter's list), the header texts are filled in, and the shared user in
 * UrlConstant.user is updated and reposted when its coin counts change.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.CoinAdvertBean
import com.zh.thinnas.db.bean.CoinRuleBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.CoinAdAdapter
import com.zh.thinnas.ui.adapter.CoinRuleAdapter
import com.zh.thinnas.ui.viewmodel.PriceViewModel
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class MyCoinActivity: BaseActivity() {
    var mAdapterRule: CoinRuleAdapter? = null
    /**
     * Backing list of the rule adapter: stays empty until a successful response appends coinRules
     * to it, and is cleared on each pull-to-refresh.
     */
    val mDatas = Collections.synchronizedList(mutableListOf<CoinRuleBean>())
    /**
     * Template of every rule row, built once in initData and updated in place by server items; its
     * entries are what mDatas displays.
     */
    val coinRules = Collections.synchronizedList(mutableListOf<CoinRuleBean>())
    lateinit var tv_coin: TextView
    lateinit var tv_day_coin: TextView
    lateinit var tv_grade: TextView
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var tv_coin_helper: TextView
    private lateinit var ll_ranking: LinearLayout
    private lateinit var mAdapterAd: CoinAdAdapter
    private lateinit var multipleStatusView: MultipleStatusView
    lateinit var rv_ad: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var rv_rule: RecyclerView
    /**
     * Created lazily, so the first use in initData is also the point where each manager is built.
     */
    private val linearLayoutManagerAd by lazy { WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) }
    private val linearLayoutManagerRule by lazy { WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false) }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_coin
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        rv_ad = findViewById(R.id.rv_ad)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        rv_rule = findViewById(R.id.rv_rule)
        tv_coin_helper = findViewById(R.id.tv_coin_helper)
        ll_ranking = findViewById(R.id.ll_ranking)
        tv_coin = findViewById(R.id.tv_coin)
        tv_day_coin = findViewById(R.id.tv_day_coin)
        tv_grade = findViewById(R.id.tv_grade)

        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "我的金币"

        // Fills inherited fields with this screen's status view and refresh layout.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        tv_coin_helper.setOnClickListener { startActivity(Intent(this, CoinHelperActivity::class.java)) }
        ll_ranking.setOnClickListener { startActivity(Intent(this, RankActivity::class.java)) }

        // The carousel holds a single item, so both arrow handlers below return early for it: left
        // at position 0 fails the position <= 0 check, right at position 0 meets 0 >= size - 1.
        val list = Collections.synchronizedList(mutableListOf<CoinAdvertBean>())
        list.add(CoinAdvertBean("ad","ThinNas","私有云","",""))

        mAdapterAd = CoinAdAdapter(this, list)
        mAdapterAd.setOnItemClickListener(object : CoinAdAdapter.ItemClickListener {
            override fun onItemLeftClick(data: CoinAdvertBean, position: Int) {
                // Position 0 has no previous item, and positions past the list are ignored;
                // otherwise the carousel moves one item back.
                if (position <= 0 || position >= list.size) {
                    return
                }
                rv_ad.scrollToPosition(position - 1)
            }

            override fun onItemRightClick(data: CoinAdvertBean, position: Int) {
                // The last item has no next one, so a right click on it does nothing.
                if (position >= list.size - 1) {
                    return
                }
                rv_ad.scrollToPosition(position + 1)
            }

            override fun onItemClick(data: CoinAdvertBean, position: Int) {

            }
        })

        // Snaps the horizontal carousel so an item settles in the centre after a fling.
        val helper = LinearSnapHelper()
        helper.attachToRecyclerView(rv_ad)
        rv_ad.adapter = mAdapterAd
        rv_ad.layoutManager = linearLayoutManagerAd
        rv_ad.itemAnimator = DefaultItemAnimator()

        // The third value is the rule's type; onStatusClick checks type 17, the contacts-invite
        // row.
        coinRules.add(CoinRuleBean("登录", "+1 金币/每日首次登录", 9, 1, 0))
        coinRules.add(CoinRuleBean("微信分享", "+1  金币 / 每发起一次微信分享(发给好友/朋友圈)", 2, 5, 0))
        coinRules.add(CoinRuleBean("播放微信好友分享的视频", "+1 金币 / 每播放一次TA人分享的视频", 10, 5, 0))
        coinRules.add(CoinRuleBean("微信分享的视频被好友播放", "+1 金币/分享视频每被播放一次", 11, 5, 0))
        coinRules.add(CoinRuleBean("转发好友微信分享的视频", "+1金币 / 每转发一次分享视频", 19, 5, 0))
        coinRules.add(CoinRuleBean("微信分享的视频被好友转发", "+1金币 / 分享视频每被转发一次", 20, 5, 0))
        coinRules.add(CoinRuleBean("上传视频到NAS设备", "+1金币 / 每日首次上传", 14, 1, 0))
        coinRules.add(CoinRuleBean("从NAS设备下载视频到各类终端", "+1金币 / 每日首次下载", 15, 1, 0))
        coinRules.add(CoinRuleBean("邀请好友体验APP", "+1金币 / 成功邀请一名好友下载安装APP", 18, 5, 0))
        coinRules.add(CoinRuleBean("购买NAS设备", "+100金币 / 购买一台NAS设备", 16, Int.MAX_VALUE, 100))
        coinRules.add(CoinRuleBean("推荐好友购买NAS设备", "+100金币 / 推荐一名好友成功购买NAS设备", 22, Int.MAX_VALUE, 0))
        coinRules.add(CoinRuleBean("发起通讯录好友邀请", "+1金币 / 发起一次通讯录好友邀请", 17, 5, 0))

        mAdapterRule = CoinRuleAdapter(this, mDatas)
        mAdapterRule?.setOnItemClickListener(object : CoinRuleAdapter.ItemClickListener {
            override fun onStatusClick(data: CoinRuleBean, position: Int) {
                // Only the contacts-invite row reacts to a status click; every other type is
                // ignored.
                if(data.type==17){
                    startActivity(Intent(this@MyCoinActivity, ContactsActivity::class.java))
                }
            }
        })
        rv_rule.adapter = mAdapterRule
        rv_rule.layoutManager = linearLayoutManagerRule
        rv_rule.itemAnimator = DefaultItemAnimator()

        // Clearing mDatas before the request matters because the success path appends coinRules
        // with addAll; without the clear each refresh would repeat every rule row.
        mRefreshLayout.setOnRefreshListener {
            mDatas.clear()
            mAdapterRule?.notifyDataSetChanged()
            firstData()
        }

        viewModelObserver()
    }


    //获取每日金币
    private val mPriceViewModel by lazy { ViewModelProvider(this).get(PriceViewModel::class.java) }

    /**
     * Routes each VmState from mDayPrice to loading, success or error handling; runCatching
     * swallows any exception thrown while handling one, so a failure does not crash the screen.
     */
    private fun viewModelObserver() {
        mPriceViewModel.mDayPrice.observe(this, Observer { it ->
            kotlin.runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    }
                    is VmState.Success -> {
                        val returnData = it.data
                        // The first block merges server items into coinRules; the second publishes
                        // the merged rules to the list and updates the header and user.
                        coroutineHandData(this, this, {
                            returnData.item?.forEach { bean ->
                                var index = coinRules.indexOf(bean)
                                if (index >= 0) {
                                    coinRules[index].apply {
                                        created_at = bean.created_at
                                        obtain_num = bean.obtain_num
                                    }
                                }
                            }
                        }, {
                            // Appends rather than replaces, relying on mDatas being empty here: it
                            // starts empty and the refresh listener clears it first.
                            mDatas.addAll(coinRules)
                            mAdapterRule?.notifyDataSetChanged()

                            // When allData or the count is null, Kotlin's nullable toString puts
                            // the text "null" in the view.
                            tv_coin.text = returnData.allData?.allPircesNum.toString()
                            tv_day_coin.text = returnData.allData?.toDayPircesNum.toString()
                            returnData.allData?.let {data->
                                val user = UrlConstant.user.value ?: return@let
                                tv_grade.setText("等级：一元境 / 排名： " + data.todayRanking)
                                // Tracks whether either coin count differs from the stored user,
                                // so the user is reposted only on a real change.
                                var changed = false
                                val today_pirce = data.toDayPircesNum
                                // A null count from the server leaves the stored value as it is.
                                if (null != today_pirce) {
                                    if (today_pirce!=user!!.today_pirce) {
                                        user.today_pirce =today_pirce
                                        changed = true
                                    }
                                }
                                val pirce = data.allPircesNum
                                if (null != pirce) {
                                    if (pirce!=user.pirce) {
                                        user.pirce = pirce
                                        changed = true
                                    }
                                }
                                // The grade is always overwritten with the ranking, but it does
                                // not set changed, so a change in ranking alone is not posted.
                                user!!.grade = data.todayRanking.toString()
                                if (changed) {
                                    // Sets the user's priceFresh flag, then posts the user so
                                    // observers of UrlConstant.user receive the new counts.
                                    user!!.priceFresh = true
                                    UrlConstant.user.postValue(user)
                                }
                            }
                        })
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        // Shows the error message, then hides the loading dialog that the Loading
                        // state opened.
                        showToast(it.error.errorMsg)
                        it.error
                        dismissLoading()
                    }
                }
            }
        })
    }

    /**
     * Runs the base behaviour first, then starts the day-price request; its result arrives through
     * the mDayPrice observer, not as a return value.
     */
    override fun firstData() {
        super.firstData()
        mPriceViewModel.doUserDayPrices()
    }

}
