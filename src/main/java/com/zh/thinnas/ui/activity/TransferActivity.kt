/*
 * Shows a transfer screen with four pages (down, upload, sync, done) in a ViewPager, plus a row of
 * tab buttons whose icons mirror the selected page. initData finds the views, builds the fragment
 * and title lists, attaches the adapter, and then selects the starting page from the "INDEX"
 * extra. Every page change, whether from a swipe, a tab click or a new intent, goes through
 * switchTitle. switchTitle updates mIndex and the icons, and it raises the done fragment's mResume
 * flag only while page 3 is shown.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.base.BaseFragmentAdapter
import com.zh.thinnas.ui.fragment.TransferDoneFragment
import com.zh.thinnas.ui.fragment.TransferDownFragment
import com.zh.thinnas.ui.fragment.TransferSyncFragment
import com.zh.thinnas.ui.fragment.TransferUploadFragment
import java.util.ArrayList

class TransferActivity : BaseActivity() {

    /**
     * Selected page, 0 to 3. It is read from the "INDEX" extra (default 0) and rewritten by every
     * switchTitle call.
     */
    private var mIndex = 0
    private val tabList: MutableList<String> = ArrayList()
    private val fragments: MutableList<BaseFragment> = ArrayList()

    /**
     * Held in a field, not only in the fragments list, so switchTitle can set its mResume flag
     * directly.
     */
    private var mTransferDoneFragment = TransferDoneFragment()

    // 返回
    private lateinit var iv_back : ImageView
    // 标题
    private lateinit var tv_header_title : TextView
    // viewpager
    private lateinit var mViewPager : ViewPager

    // 备份设置
    private lateinit var iv_auto_backup : ImageView

    /**
     * Runs when this activity gets a new intent. It touches mViewPager and the icons, so initData
     * must already have run.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without the extra, the last selected page (mIndex) is shown again.
        if (intent != null && intent.hasExtra("INDEX")) {
            mIndex = intent.getIntExtra("INDEX", 0)
        }
        switchTitle(mIndex)
        mViewPager.currentItem = mIndex
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transfer
    }

    // 下载列表
    private lateinit var iv_down : ImageView
    private lateinit var rl_down : RelativeLayout

    // 上传列表
    private lateinit var iv_upload : ImageView
    private lateinit var rl_upload : RelativeLayout

    // 同步列表
    private lateinit var iv_sync : ImageView
    private lateinit var rl_sync : RelativeLayout

    // 已完成
    private lateinit var iv_done : ImageView
    private lateinit var rl_done : RelativeLayout


    /**
     * The views must be found before switchTitle is called below, because it sets their images.
     */
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mViewPager = findViewById(R.id.mViewPager)

        iv_auto_backup = findViewById(R.id.iv_auto_backup)

        iv_down = findViewById(R.id.iv_down)
        iv_upload = findViewById(R.id.iv_upload)
        iv_sync = findViewById(R.id.iv_sync)
        iv_done = findViewById(R.id.iv_done)

        rl_down = findViewById(R.id.rl_down)
        rl_upload = findViewById(R.id.rl_upload)
        rl_sync = findViewById(R.id.rl_sync)
        rl_done = findViewById(R.id.rl_done)

        iv_back.setOnClickListener {
            finish()
        }

        tv_header_title.text = "传输列表"

        if (intent != null && intent!!.hasExtra("INDEX")) {
            mIndex = intent.getIntExtra("INDEX", 0)
        }

        // Titles are matched to fragments by index, so both lists must keep four entries in the
        // same order.
        tabList.add("上传列表")
        tabList.add("下载列表")
        tabList.add("同步列表")
        tabList.add("已完成")

        // add fragment
        fragments.add(TransferDownFragment())
        fragments.add(TransferUploadFragment())
        fragments.add(TransferSyncFragment())
        fragments.add(mTransferDoneFragment)

        // 备份设置
        iv_auto_backup.setOnClickListener {
            startActivity(Intent(this@TransferActivity, AutoBackupActivity::class.java))
        }

        // The adapter takes the fragments and titles in list order, so the page index equals the
        // list index.
        mViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments, tabList)

        // With a limit of 4 on each side of the current page, all four pages stay alive and keep
        // their state while the user switches.
        mViewPager.offscreenPageLimit = tabList.size

        // Called directly because the page listener is only added further down and would miss this
        // first selection. For example, INDEX 3 marks the done icon and sets mResume true before
        // the pager shows page 3.
        switchTitle(mIndex)

        mViewPager.currentItem = mIndex

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{

            // Fires for swipes and for code that changes currentItem, so tab clicks reach
            // switchTitle twice, which is harmless.
            override fun onPageSelected(position: Int) {
                switchTitle(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        rl_down.setOnClickListener {
            // The guard skips work when the tab's page is already shown. Each tab button maps to a
            // fixed page: down 0, upload 1, sync 2, done 3.
            if (mViewPager.currentItem != 0) {
                switchTitle(0)
                mViewPager.currentItem = 0
            }
        }

        rl_upload.setOnClickListener {
            if (mViewPager.currentItem != 1) {
                switchTitle(1)
                mViewPager.currentItem = 1
            }
        }

        rl_sync.setOnClickListener {
            if (mViewPager.currentItem != 2) {
                switchTitle(2)
                mViewPager.currentItem = 2
            }
        }

        rl_done.setOnClickListener {
            if (mViewPager.currentItem != 3) {
                switchTitle(3)
                mViewPager.currentItem = 3
            }
        }
    }

    /**
     * Marks only the icon of the given position as selected. A value outside 0 to 3 still updates
     * mIndex but leaves the icons and flag unchanged.
     */
    private fun switchTitle(position : Int) {
        mIndex = position
        when(position) {
            0-> {
                iv_down.setImageResource(R.mipmap.icon_transfer_down)
                iv_upload.setImageResource(R.mipmap.icon_transfer_upload_unselected)
                iv_sync.setImageResource(R.mipmap.icon_transfer_sync_unselected)
                iv_done.setImageResource(R.mipmap.icon_transfer_done_unselected)

                // mResume is false on every page except page 3, so leaving page 3 always clears
                // it.
                mTransferDoneFragment.mResume = false
            }
            1-> {
                iv_down.setImageResource(R.mipmap.icon_transfer_download_unselected)
                iv_upload.setImageResource(R.mipmap.icon_transfer_upload)
                iv_sync.setImageResource(R.mipmap.icon_transfer_sync_unselected)
                iv_done.setImageResource(R.mipmap.icon_transfer_done_unselected)

                mTransferDoneFragment.mResume = false
            }
            2-> {
                iv_down.setImageResource(R.mipmap.icon_transfer_download_unselected)
                iv_upload.setImageResource(R.mipmap.icon_transfer_upload_unselected)
                iv_sync.setImageResource(R.mipmap.icon_transfer_sync_selected)
                iv_done.setImageResource(R.mipmap.icon_transfer_done_unselected)

                mTransferDoneFragment.mResume = false
            }
            3-> {
                iv_down.setImageResource(R.mipmap.icon_transfer_download_unselected)
                iv_upload.setImageResource(R.mipmap.icon_transfer_upload_unselected)
                iv_sync.setImageResource(R.mipmap.icon_transfer_sync_unselected)
                iv_done.setImageResource(R.mipmap.icon_transfer_done)

                mTransferDoneFragment.mResume = true
            }
        }
    }

    companion object {
        /**
         * Builds an explicit intent carrying the page index under "INDEX", which initData or
         * onNewIntent read later.
         */
        fun startActivity(context: Context, index: Int) {
            val intent1 = Intent(context, TransferActivity::class.java)
            intent1.putExtra("INDEX", index)
            context.startActivity(intent1)
        }
    }
}
