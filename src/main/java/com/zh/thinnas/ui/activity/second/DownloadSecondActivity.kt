/*
 * Hosts a five-tab download screen: a bottom bar of tabs switches among fragments that are created
 * on first use and then kept in one container, and a bottom dialog applies bulk actions to the
 * downloading or finished list. initData binds the views, fills the two tab text colors, shows tab
 * mIndex (0 at start) and then wires the tab clicks. switchFragment needs both the views and the
 * colors before it runs. mIndex is the shared state: it decides which fragment receives dialog
 * actions and activity results. The dialog stores the chosen option in mType and acts on it only
 * when the dialog is dismissed.
 */
package com.zh.thinnas.ui.activity.second

import com.zh.thinnas.utils.findViewById
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.ui.fragment.DownloadBookFragment
import com.zh.thinnas.ui.fragment.DownloadDiscoverFragment
import com.zh.thinnas.ui.fragment.DownloadDoneFragment
import com.zh.thinnas.ui.fragment.DownloadIngFragment
import com.zh.thinnas.ui.fragment.DownloadNasFragment
import com.zh.thinnas.utils.ColorUtils

/**
 * 下载模块
 */
class DownloadSecondActivity : BaseActivity() {

    /**
     * Each fragment field stays null until its tab is first shown; after that the same instance is
     * hidden and shown again, never re-created here. Tabs map as 0 book, 1 discover, 2
     * downloading, 3 done, 4 nas.
     */
    private var mBookFragment: DownloadBookFragment? = null
    private var mDiscoverFragment: DownloadDiscoverFragment? = null
    private var mDownloadFragment: DownloadIngFragment? = null
    private var mDoneFragment: DownloadDoneFragment? = null
    private var mNasFragment: DownloadNasFragment? = null
    /**
     * Index of the tab now shown, in 0..4, set at the end of switchFragment. It starts at 0, so
     * the book tab is shown first.
     */
    private var mIndex: Int = 0
    private lateinit var iv_back: ImageView
    private lateinit var rl_book: RelativeLayout
    private lateinit var rl_discover: RelativeLayout
    private lateinit var rl_download: RelativeLayout
    private lateinit var rl_download_done: RelativeLayout
    private lateinit var rl_download_nas: RelativeLayout
    private lateinit var tv_header_title: TextView
    private lateinit var iv_setting: ImageView


    private lateinit var icon_book: ImageView
    private lateinit var icon_discover: ImageView
    private lateinit var icon_download: ImageView
    private lateinit var icon_download_done: ImageView
    private lateinit var icon_download_nas: ImageView

    private lateinit var tv_book: TextView
    private lateinit var tv_discover: TextView
    private lateinit var tv_download: TextView
    private lateinit var tv_download_done: TextView
    private lateinit var tv_download_nas: TextView


    /**
     * Index 0 holds the text color for tabs that are not current and index 1 the color for the
     * current tab, as switchFragment uses them.
     */
    private val mTextColorIds = IntArray(2)

    /**
     * Layout resource inflated for this screen; it must contain every id looked up in initData,
     * including fl_container used by switchFragment.
     */
    override fun getLayoutId() = R.layout.activity_download_second
    /**
     * Order matters here: every lateinit view must be bound before switchFragment touches the
     * icons and labels. Reading an unbound lateinit property throws, so moving switchFragment
     * above these lookups would crash.
     */
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        iv_setting = findViewById(R.id.iv_setting)
        icon_book = findViewById(R.id.icon_book)
        icon_discover = findViewById(R.id.icon_discover)
        icon_download = findViewById(R.id.icon_download)
        icon_download_done = findViewById(R.id.icon_download_done)
        icon_download_nas = findViewById(R.id.icon_download_nas)
        tv_book = findViewById(R.id.tv_book)
        tv_discover = findViewById(R.id.tv_discover)
        tv_download = findViewById(R.id.tv_download)
        tv_download_done = findViewById(R.id.tv_download_done)
        tv_download_nas = findViewById(R.id.tv_download_nas)
        rl_book = findViewById(R.id.rl_book)
        rl_discover = findViewById(R.id.rl_discover)
        rl_download = findViewById(R.id.rl_download)
        rl_download_done = findViewById(R.id.rl_download_done)
        rl_download_nas = findViewById(R.id.rl_download_nas)

        iv_back.setOnClickListener {
            finish()
        }
        // Header text is set to a fixed string here.
        tv_header_title.text = "下载"

        //初始化文字颜色并显示默认页
        mTextColorIds[0] = ColorUtils.getColor(R.color.color_646464)
        // Colors are filled before switchFragment(mIndex) because that call reads both entries;
        // before that they are still 0.
        mTextColorIds[1] = ColorUtils.getColor(R.color.color_D8D8D8)
        switchFragment(mIndex)
        bottomClick()

        // The settings button opens the bulk-action dialog. switchFragment makes the button
        // visible only on tabs 2 and 3, so the dialog is opened only from those tabs.
        iv_setting.setOnClickListener {
            showBottomOperation()
        }
    }

    companion object {
        /**
         * Starts this activity from any Context and puts the given title into the intent under the
         * key "TITLE".
         */
        fun startActivity(context: Context, title: String) {
            val intent = Intent(context, DownloadSecondActivity::class.java)
            intent.putExtra("TITLE", title)
            context.startActivity(intent)
        }
    }

    /**
     * Option chosen in the dialog: 0 none, 1 continue all, 2 pause all, 3 clear. It is reset to 0
     * each time the dialog opens, so a choice from an earlier dialog is never replayed.
     */
    private var mType = 0
    private fun showBottomOperation() {
        mType = 0
        // The dialog uses dialog_download_manager as a bottom sheet, full width and wrapped
        // height. Taps only record a choice in mType; the work happens in the dismiss listener.
        val mDialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.dialog_download_manager))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .setOnDismissListener {
                // The action goes to the fragment for mIndex. For example, mType 3 with mIndex 3
                // calls mDoneFragment.allClear(), while mType 1 with mIndex 3 matches no branch
                // and does nothing. Fragments still null are skipped by the safe calls.
                when (mType) {
                    1 -> {  //全部继续
                        when (mIndex) {
                            2 -> {
                                mDownloadFragment?.allStart()
                            }
                        }
                    }
                    2 -> {//全部暂停
                        when (mIndex) {
                            2 -> {
                                mDownloadFragment?.allPause()
                            }
                        }
                    }
                    3 -> {//清空任务
                        when (mIndex) {
                            2 -> {
                                mDownloadFragment?.allClear()
                            }
                            3 -> {
                                mDoneFragment?.allClear()
                            }
                        }
                    }
                }
            }
            .create()
        //全部继续
        val cl_transfer_contuin = mDialog.findViewById<ConstraintLayout>(R.id.cl_transfer_contuin)
        val iv_transfer_contuin = mDialog.findViewById<ImageView>(R.id.iv_transfer_contuin)
        val tv_transfer_contuin = mDialog.findViewById<TextView>(R.id.tv_transfer_contuin)

        //全部暂停
        val cl_transfer_pause = mDialog.findViewById<ConstraintLayout>(R.id.cl_transfer_pause)
        val iv_transfer_pause = mDialog.findViewById<ImageView>(R.id.iv_transfer_pause)
        val tv_transfer_pause = mDialog.findViewById<TextView>(R.id.tv_transfer_pause)

        // On tab 2 all options stay usable. On tab 3 continue and pause are disabled and greyed,
        // so their click listeners do not fire and only clear can be chosen. Any other tab leaves
        // the layout's own defaults.
        when (mIndex) {
            2 -> {
                cl_transfer_contuin?.isEnabled = true
                iv_transfer_contuin?.setImageResource(R.mipmap.icon_download_countine_selected)
                tv_transfer_contuin?.setTextColor(ColorUtils.getColor(R.color.white))

                cl_transfer_pause?.isEnabled = true
                iv_transfer_pause?.setImageResource(R.mipmap.icon_download_transfer_selected)
                tv_transfer_pause?.setTextColor(ColorUtils.getColor(R.color.white))
            }
            3 -> {
                cl_transfer_contuin?.isEnabled = false
                iv_transfer_contuin?.setImageResource(R.mipmap.icon_download_countine_unselect)
                tv_transfer_contuin?.setTextColor(ColorUtils.getColor(R.color.color_606266))

                cl_transfer_pause?.isEnabled = false
                iv_transfer_pause?.setImageResource(R.mipmap.icon_download_transfer_unselect)
                tv_transfer_pause?.setTextColor(ColorUtils.getColor(R.color.color_606266))
            }
        }

        cl_transfer_contuin?.setOnClickListener {
            // mType still holds the previously chosen option's type here, so closeAllType clears
            // that option.
            setSelectType(it, mDialog.holderView, 1)
        }
        // Same toggle as above, with type 2 for pause all.
        cl_transfer_pause?.setOnClickListener {
            setSelectType(it, mDialog.holderView, 2)
        }

        //清空任务
        val cl_transfer_clear_all = mDialog.findViewById<ConstraintLayout>(R.id.cl_transfer_clear_all)
        // Clear has no enable switch, so it can be chosen on both tab 2 and tab 3.
        cl_transfer_clear_all?.setOnClickListener {
            setSelectType(it, mDialog.holderView, 3)
        }
        // Nothing is run when shown. Closing the dialog with mType still 0 does nothing in the
        // dismiss listener.
        mDialog.show()
    }

    /**
     * Makes the dialog options act as a single choice that can be turned off. For example, tap
     * continue (mType 0→1), then pause: closeAllType sees mType 1 and deselects continue, then
     * pause is selected and mType becomes 2. Tapping pause again deselects it and resets mType to
     * 0.
     */
    private fun setSelectType(view: View, rootView: View, type: Int) {
        if (view.isSelected) {
            view.isSelected = false
            mType = 0
        } else {
            // closeAllType must run before mType is overwritten, because it uses the old value to
            // find the option to deselect.
            closeAllType(rootView)
            view.isSelected = true
            mType = type
        }
    }

    /**
     * Deselects only the option that matches the current mType. With mType 0 it changes nothing,
     * because then no option is selected.
     */
    private fun closeAllType(rootView: View) {
        when (mType) {
            1 -> {
                val cl_transfer_contuin = rootView.findViewById<ConstraintLayout>(R.id.cl_transfer_contuin)
                cl_transfer_contuin?.isSelected = false
            }
            2 -> {
                val cl_transfer_pause = rootView.findViewById<ConstraintLayout>(R.id.cl_transfer_pause)
                cl_transfer_pause?.isSelected = false
            }
            3 -> {
                val cl_transfer_clear_all = rootView.findViewById<ConstraintLayout>(R.id.cl_transfer_clear_all)
                cl_transfer_clear_all?.isSelected = false
            }
        }
    }

    /**
     * Hides every fragment added so far, then shows the one for position, creating it with its
     * title from AppConstant.mDownloadTitles and adding it under a tag the first time. Then it
     * sets the selected icon and color for that tab only. A position outside 0..4 matches no
     * branch, so all fragments end hidden while mIndex still takes the value.
     */
    private fun switchFragment(position: Int) {
        val supportFragmentManager = supportFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        // The open transition is applied to every show, hide and add in this transaction.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Hiding first keeps only one fragment visible, since shown ones are never removed from
        // fl_container.
        hideFragments(transaction)
        when (position) {
            0 -> {
                mBookFragment?.let {
                    transaction.show(it)
                } ?: DownloadBookFragment.getInstance(AppConstant.mDownloadTitles[position]).also {
                    mBookFragment = it
                    transaction.add(R.id.fl_container, it, "book")
                }

                icon_book.setImageResource(R.mipmap.icon_download_addbook_selected)
                icon_discover.setImageResource(R.mipmap.icon_download_discover_unselect)
                icon_download.setImageResource(R.mipmap.icon_download_ing_unselect)
                icon_download_done.setImageResource(R.mipmap.icon_download_done_unselect)
                icon_download_nas.setImageResource(R.mipmap.icon_download_nas_unselect)

                tv_book.setTextColor(mTextColorIds[1])
                tv_discover.setTextColor(mTextColorIds[0])
                tv_download.setTextColor(mTextColorIds[0])
                tv_download_done.setTextColor(mTextColorIds[0])
                tv_download_nas.setTextColor(mTextColorIds[0])

                // The settings button is shown only on tabs 2 and 3, the only tabs the dialog
                // actions handle.
                iv_setting.visibility = View.GONE

            }
            1 -> {
                mDiscoverFragment?.let {
                    transaction.show(it)
                } ?: DownloadDiscoverFragment.getInstance(AppConstant.mDownloadTitles[position]).also {
                    mDiscoverFragment = it
                    transaction.add(R.id.fl_container, it, "discover")
                }
                icon_book.setImageResource(R.mipmap.icon_download_addbook_unselect)
                icon_discover.setImageResource(R.mipmap.icon_download_discover_selected)
                icon_download.setImageResource(R.mipmap.icon_download_ing_unselect)
                icon_download_done.setImageResource(R.mipmap.icon_download_done_unselect)
                icon_download_nas.setImageResource(R.mipmap.icon_download_nas_unselect)

                tv_book.setTextColor(mTextColorIds[0])
                tv_discover.setTextColor(mTextColorIds[1])
                tv_download.setTextColor(mTextColorIds[0])
                tv_download_done.setTextColor(mTextColorIds[0])
                tv_download_nas.setTextColor(mTextColorIds[0])

                iv_setting.visibility = View.GONE

            }
            2 -> {
                mDownloadFragment?.let {
                    transaction.show(it)
                } ?: DownloadIngFragment.getInstance(AppConstant.mDownloadTitles[position]).also {
                    mDownloadFragment = it
                    transaction.add(R.id.fl_container, it, "downloading")
                }

                icon_book.setImageResource(R.mipmap.icon_download_addbook_unselect)
                icon_discover.setImageResource(R.mipmap.icon_download_discover_unselect)
                icon_download.setImageResource(R.mipmap.icon_download_ing_selected)
                icon_download_done.setImageResource(R.mipmap.icon_download_done_unselect)
                icon_download_nas.setImageResource(R.mipmap.icon_download_nas_unselect)

                tv_book.setTextColor(mTextColorIds[0])
                tv_discover.setTextColor(mTextColorIds[0])
                tv_download.setTextColor(mTextColorIds[1])
                tv_download_done.setTextColor(mTextColorIds[0])
                tv_download_nas.setTextColor(mTextColorIds[0])

                iv_setting.visibility = View.VISIBLE

            }
            3 -> {
                mDoneFragment?.let {
                    transaction.show(it)
                } ?: DownloadDoneFragment.getInstance(AppConstant.mDownloadTitles[position]).also {
                    mDoneFragment = it
                    transaction.add(R.id.fl_container, it, "done")
                }

                icon_book.setImageResource(R.mipmap.icon_download_addbook_unselect)
                icon_discover.setImageResource(R.mipmap.icon_download_discover_unselect)
                icon_download.setImageResource(R.mipmap.icon_download_ing_unselect)
                icon_download_done.setImageResource(R.mipmap.icon_download_done_selected)
                icon_download_nas.setImageResource(R.mipmap.icon_download_nas_unselect)

                tv_book.setTextColor(mTextColorIds[0])
                tv_discover.setTextColor(mTextColorIds[0])
                tv_download.setTextColor(mTextColorIds[0])
                tv_download_done.setTextColor(mTextColorIds[1])
                tv_download_nas.setTextColor(mTextColorIds[0])

                iv_setting.visibility = View.VISIBLE

            }
            4 -> {
                mNasFragment?.let {
                    transaction.show(it)
                } ?: DownloadNasFragment.getInstance(AppConstant.mDownloadTitles[position]).also {
                    mNasFragment = it
                    transaction.add(R.id.fl_container, it, "nas")
                }

                icon_book.setImageResource(R.mipmap.icon_download_addbook_unselect)
                icon_discover.setImageResource(R.mipmap.icon_download_discover_unselect)
                icon_download.setImageResource(R.mipmap.icon_download_ing_unselect)
                icon_download_done.setImageResource(R.mipmap.icon_download_done_unselect)
                icon_download_nas.setImageResource(R.mipmap.icon_download_nas_selected)

                tv_book.setTextColor(mTextColorIds[0])
                tv_discover.setTextColor(mTextColorIds[0])
                tv_download.setTextColor(mTextColorIds[0])
                tv_download_done.setTextColor(mTextColorIds[0])
                tv_download_nas.setTextColor(mTextColorIds[1])

                iv_setting.visibility = View.GONE

            }
        }
        // mIndex is updated before the commit, so later clicks, dialog actions and results already
        // see the new tab.
        mIndex = position
        // commitAllowingStateLoss does not throw if the activity state has already been saved. In
        // that case the change may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Each tab switches only when it is not already current, so tapping the current tab starts no
     * transaction.
     */
    private fun bottomClick() {
        rl_book.setOnClickListener {
            if (mIndex != 0) {
                switchFragment(0)
            }
        }
        rl_discover.setOnClickListener {
            if (mIndex != 1) {
                switchFragment(1)
            }
        }
        rl_download.setOnClickListener {
            // Tabs 2 and 3 open only when MyApplication.checkUserSpaceIsNas() returns true;
            // otherwise a toast is shown and the tab stays the same.
            if (MyApplication.checkUserSpaceIsNas()) {
                if (mIndex != 2) {
                    switchFragment(2)
                }
            } else {
                showToast("我的硬盘没有此功能")
            }
        }
        rl_download_done.setOnClickListener {
            if (MyApplication.checkUserSpaceIsNas()) {
                if (mIndex != 3) {
                    switchFragment(3)
                }
            } else {
                showToast("我的硬盘没有此功能")
            }
        }
        // The nas tab has no space check, unlike tabs 2 and 3.
        rl_download_nas.setOnClickListener {
            if (mIndex != 4) {
                switchFragment(4)
            }
        }
    }

    /**
     * hide所有已添加的fragment
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        // Only fragments already created are non-null, so only added fragments are hidden. Before
        // the first switch this does nothing.
        mBookFragment?.let {
            transaction.hide(it)
        }
        mDiscoverFragment?.let {
            transaction.hide(it)
        }
        mDownloadFragment?.let {
            transaction.hide(it)
        }
        mDoneFragment?.let {
            transaction.hide(it)
        }
        mNasFragment?.let {
            transaction.hide(it)
        }
    }

    /**
     * Results with data are passed to the fragment of the tab current when the result arrives, not
     * by which fragment made the request. A result with null data is not forwarded to any
     * fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            when (mIndex) {
                0 -> {
                    mBookFragment?.onActivityResult(requestCode, resultCode, data)
                }
                1 -> {
                    mDiscoverFragment?.onActivityResult(requestCode, resultCode, data)
                }
                2 -> {
                    mDownloadFragment?.onActivityResult(requestCode, resultCode, data)
                }
                3 -> {
                    mDoneFragment?.onActivityResult(requestCode, resultCode, data)
                }
                4 -> {
                    mNasFragment?.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }
}
