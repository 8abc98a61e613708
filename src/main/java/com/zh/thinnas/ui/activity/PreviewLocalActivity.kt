/*
 * Shows a full-screen, swipeable preview of local transfer items and toggles the system bars and
 * toolbar when a page is tapped. The item list and starting index arrive through a sticky EventBus
 * event. That event is delivered while initData registers, before the adapter is bound. mPosition
 * follows page swipes so the header shows the date and name of the visible item. The details
 * button reads the pager's current item directly.
 */
package com.zh.thinnas.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.model.FileImageDatasLocalBean
import com.zh.thinnas.ui.adapter.PicturePreviewLocalAdapter
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.MyViewPager
import com.zh.thinnas.utils.NameUtils
import com.zh.thinnas.utils.StatusBarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PreviewLocalActivity : BaseActivity() {
    /**
     * Stays -1 until the sticky event supplies a start index, then follows every page selection.
     */
    private var mPosition: Int = -1
    private lateinit var iv_back: ImageView
    private lateinit var ll_toolbar_container: LinearLayout
    private lateinit var preview_pager: MyViewPager
    private lateinit var view_hide_show: View
    private lateinit var iv_details: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var tv_header_des: TextView
    /**
     * Set only by subscribeDatas, so it stays null if no event was posted.
     */
    private var mDatas: List<TransferItemData>? = null

    private val adapter:PicturePreviewLocalAdapter by lazy {
        PicturePreviewLocalAdapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_preview_local
    }

    override fun onDestroy() {
        // Unregistering before super means no further events reach this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    /**
     * Sticky, so an event posted before this activity started is still delivered when it
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun subscribeDatas(event: FileImageDatasLocalBean) {
        mDatas = event.mDatas
        mPosition = event.position
    }

    override fun statusBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarColor(R.color.color_1B2023)
            .statusBarDarkFont(false, 0.0f)
            .init()
        StatusBarUtil.setPadding(this, ll_toolbar_container)
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        ll_toolbar_container = findViewById(R.id.ll_toolbar_container)
        preview_pager = findViewById(R.id.preview_pager)
        view_hide_show = findViewById(R.id.view_hide_show)
        iv_details = findViewById(R.id.iv_details)
        tv_header_title = findViewById(R.id.tv_header_title)
        tv_header_des = findViewById(R.id.tv_header_des)
        // Registering on the main thread delivers the sticky event at once, so mDatas and
        // mPosition are set before bindData; moving this below the binding would give the adapter
        // a null list.
        EventBus.getDefault().register(this)
        iv_back.setOnClickListener { finish() }
        adapter.bindData(mDatas?.toMutableList())
        preview_pager.adapter = adapter
        // Selected means the bars are hidden, so the preview opens in full-screen mode.
        view_hide_show.isSelected = true
        adapter.setOnItemClickListener {
            view_hide_show.isSelected = !view_hide_show.isSelected
            hideAndShow(view_hide_show.isSelected)
        }
        preview_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                mPosition = position
            }
        })

        iv_details.setOnClickListener {
            details()
        }

        // With 5 items and a position of 2, the pager opens on the third page and the hidden state
        // is applied.
        if (null != mDatas && mPosition < mDatas!!.size) {
            preview_pager.currentItem = mPosition
            LoggerUtils.d("当前选择的position $mPosition")
            hideAndShow(view_hide_show.isSelected)
        }
    }

    /**
     * The true branch hides the status bar and toolbar, and the false branch shows them and fills
     * the header. Any exception, such as get(mPosition) being out of range, is reported to Bugly
     * and printed instead of crashing.
     */
    private fun hideAndShow(isSelected: Boolean) {
        try {
            if (isSelected) {
                ImmersionBar.with(this)
                    .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                    .init()
                ll_toolbar_container.visibility = View.GONE
            } else {
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init()
                ll_toolbar_container.visibility = View.VISIBLE
                // The header is cleared when the list is null or the element at mPosition is null.
                if (null != mDatas?.get(mPosition)) {
                    mDatas?.get(mPosition)?.let {
                        tv_header_title.text =
                                DateUtils.getYMDTime(it.createTime)
                        tv_header_des.text = NameUtils.getPreviewFileName(it.fileName)
                    }
                } else {
                    tv_header_title.text = ""
                    tv_header_des.text = ""
                }
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e); e.printStackTrace()
        }
    }

    private fun details() {
        mDatas?.let {
            // Uses the pager's currentItem rather than mPosition, so the dialog describes the page
            // that is on screen.
            val data = it[preview_pager.currentItem]
            DialogTipUtil.showTipPreDetailDialog(this, data)
        }
    }
}
