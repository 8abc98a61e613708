/*
 * Hosts three transfer-list pages (download, upload, done) in a ViewPager, with a row of tab
 * buttons above it and a bottom dialog for bulk actions. Every page change, whether from a swipe,
 * a tab tap or the INDEX intent extra, goes through switchTitle. switchTitle highlights the tab
 * icon, records the page in mIndex, and pushes the matching cached list from FileManagerHelper
 * into that fragment's adapter. It also sets that fragment's mResume flag and clears the flag on
 * the other two. The bulk-action dialog records one chosen action in mType, asks for confirmation,
 * then applies it to fragments[mIndex].
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.kongzue.dialog.v3.CustomDialog
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragmentAdapter
import com.zh.thinnas.base.BaseTransferFragment
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.ui.fragment.TransferDoneFragment
import com.zh.thinnas.ui.fragment.TransferDownFragment
import com.zh.thinnas.ui.fragment.TransferUploadFragment
import com.zh.thinnas.utils.DialogTipUtil
import kotlinx.android.synthetic.main.activity_transfer2.*

class TransferAcitvity: BaseActivity() {
    companion object{
        /**
         * Opens this screen on a given page. The index follows the fragments list order: 0
         * download, 1 upload, 2 done.
         */
        fun startActivity(context: Context, index: Int) {
            val intent = Intent(context, TransferAcitvity::class.java)
            intent.putExtra("INDEX", index)
            context.startActivity(intent)
        }
    }

    // Left empty; all setup is done in initData.
    override fun start() {

    }


    // Page currently shown, kept in step by switchTitle. The confirm handler in setSelectType
    // reads it to pick the target fragment.
    private var mIndex = 0
    private val tabList = ArrayList<String>()
    // Page order here fixes the indexes used by switchTitle, the rl_* tab handlers and mIndex.
    private val fragments = ArrayList<BaseTransferFragment>()
    override fun layoutId(): Int {
        return R.layout.activity_transfer2
    }

    // Handles a new intent reaching an instance that already exists. Without an INDEX extra, the
    // last page stays selected and is simply refreshed.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            if (it.hasExtra("INDEX")){
                mIndex = it.getIntExtra("INDEX", 0)
            }
        }
        switchTitle(mIndex)
        mViewPager.currentItem = mIndex
    }

    override fun initData() {

        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        });
        tv_header_title.text = "传输列表"
        // The index must be read before the adapter is set up, so the first switchTitle call lands
        // on the requested page.
        intent?.let {
            if (it.hasExtra("INDEX")){
                mIndex = it.getIntExtra("INDEX", 0)
            }
        }

        tabList.add("上传列表")
        tabList.add("下载列表")
        tabList.add("已完成")

        // The order of these adds defines the page indexes: download 0, upload 1, done 2.
        fragments.add(TransferDownFragment.getInstance("下载列表", 0))

        fragments.add(TransferUploadFragment.getInstance("上传列表", 1))

        fragments.add(TransferDoneFragment.getInstance("已完成", 2))
        iv_auto_backup.setOnClickListener {
            startActivity(Intent(this, AutoBackupActivity::class.java))
        }
        // BaseFragmentAdapter gets both lists and is handed them by position.
        mViewPager.adapter = BaseFragmentAdapter(supportFragmentManager, fragments, tabList)
        // With a limit of 3, the other two pages stay alive. Their adapters therefore still exist
        // when switchTitle sets mResume or reloads data.
        mViewPager.offscreenPageLimit = tabList.size
        // Runs before the page listener is attached, so this first call does not re-enter through
        // onPageSelected.
        switchTitle(mIndex)
        mViewPager.currentItem = mIndex
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swipes reach switchTitle only through here. Setting currentItem inside switchTitle
            // can fire this once more with the same position.
            override fun onPageSelected(position: Int) {
                switchTitle(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        rl_down.setOnClickListener {
            // Tapping the tab that is already showing does nothing, so the list is not reloaded.
            if (mViewPager.currentItem != 0){
                switchTitle(0)
                mViewPager.currentItem = 0
            }
        }
        rl_upload.setOnClickListener {
            if (mViewPager.currentItem != 1){
                switchTitle(1)
                mViewPager.currentItem = 1
            }
        }
        rl_done.setOnClickListener {
            if (mViewPager.currentItem != 2){
                switchTitle(2)
                mViewPager.currentItem = 2
            }
        }
        iv_setting.setOnClickListener {
            // The dialog is built on first use. The dismiss listener clears it, so each later tap
            // builds a new one with no option selected.
            if (customDialog == null){
                customDialog = CustomDialog.build(this as AppCompatActivity?, R.layout.dialog_transfer_manager, object : CustomDialog.OnBindView {
                    override fun onBind(dialog: CustomDialog, rootView: View?) {
                        rootView?.apply {
                            findViewById<ConstraintLayout>(R.id.cl_transfer_pause)?.setOnClickListener {
                                setSelectType(it, rootView, 1)
                            }
                            findViewById<ConstraintLayout>(R.id.cl_transfer_contuin)?.setOnClickListener {
                                setSelectType(it, rootView, 2)
                            }
                            findViewById<ConstraintLayout>(R.id.cl_transfer_cancel)?.setOnClickListener {
                                setSelectType(it, rootView, 3)
                            }
                            findViewById<ConstraintLayout>(R.id.cl_transfer_repeat)?.setOnClickListener {
                                setSelectType(it, rootView, 4)
                            }
                            findViewById<ConstraintLayout>(R.id.cl_transfer_clear_all)?.setOnClickListener {
                                setSelectType(it, rootView, 5)
                            }
                        }

                    }
                }).setOnDismissListener {
                    customDialog = null
                }.setAlign(CustomDialog.ALIGN.BOTTOM)
            }
            // Keeps a second tap from showing the dialog again while it is already open.
            if (customDialog?.isShow == false){
                customDialog?.show(R.style.dialog)
            }

        }
    }

    var customDialog: CustomDialog? = null
    // Shows one page and refreshes it from the cache. For example, position 1 loads
    // cachedatasUpload into fragments[1], marks fragments[1] resumed and marks 0 and 2 not
    // resumed. Any position other than 0 to 2 matches no branch, but mIndex is still set.
    private fun switchTitle(position: Int) {
        mIndex = position
        when (position) {
            //下载
            0 -> {
                iv_down.setImageResource(R.mipmap.icon_transfer_down)
                iv_upload.setImageResource(R.mipmap.icon_transfer_upload_unselected)
                iv_done.setImageResource(R.mipmap.icon_transfer_done_unselected)
                mViewPager.currentItem = position
                // If the cached LiveData has no value yet, this page's adapter is not refreshed
                // and its mResume is left as it was. The other two flags are still cleared.
                FileManagerHelper.cachedatasDownload.value?.let {
                    fragments[position].apply {
                        mResume = true
                        adapter?.mData = it
                        adapter?.notifyDataSetChanged()
                    }

                }
                fragments[1].mResume = false
                fragments[2].mResume = false
            }
            //上传
            1 -> {
                iv_down.setImageResource(R.mipmap.icon_transfer_download_unselected)
                iv_upload.setImageResource(R.mipmap.icon_transfer_upload)
                iv_done.setImageResource(R.mipmap.icon_transfer_done_unselected)

                mViewPager.currentItem = position
                FileManagerHelper.cachedatasUpload.value?.let {
                    fragments[position].apply {
                        mResume = true
                        adapter?.mData = it
                        adapter?.notifyDataSetChanged()
                    }
                }
                fragments[0].mResume = false
                fragments[2].mResume = false
            }
            //已完成
            2 -> {
                iv_down.setImageResource(R.mipmap.icon_transfer_download_unselected)
                iv_upload.setImageResource(R.mipmap.icon_transfer_upload_unselected)
                iv_done.setImageResource(R.mipmap.icon_transfer_done)
                mViewPager.currentItem = position

                FileManagerHelper.cachedatasDone.value?.let {
                    fragments[position].apply {
                        mResume = true
                        adapter?.mData = it
                        adapter?.notifyDataSetChanged()
                    }

                }
                fragments[0].mResume = false
                fragments[1].mResume = false
            }
        }
    }
    // The bulk action currently selected in the dialog: 0 for none, 1 pause all, 2 continue all, 3
    // cancel all, 4 retry failed, 5 clear failed.
    private var mType = 0
    // Works like a single-choice toggle. Tapping the selected option clears it and shows no
    // prompt. Tapping another option clears the earlier one, selects this one and asks for
    // confirmation.
    fun setSelectType(it: View, rootView: View?, type: Int){
        if (it.isSelected){
            it.isSelected = false
            mType = 0
        }else{
            // Must run before mType is overwritten, because closeAllType uses the old mType to
            // find the view to clear.
            closeAllType(rootView)
            it.isSelected = true
            mType = type
            // Holds the action label placed in the confirmation question. It stays empty for a
            // type outside 1 to 5.
            var tip = ""
            when(type){
                1->{
                    tip = "全部暂停传输"
                }
                2->{
                    tip = "全部继续传输"
                }
                3->{
                    tip = "全部取消传输"
                }
                4->{
                    tip = "重试全部失败"
                }
                5->{
                    tip = "清空全部失败"
                }
            }
            DialogTipUtil.showTipMessageDialog(this as AppCompatActivity, "更多操作",
                "是否确定$tip",
                "取消",
                "确定",
                object : com.zh.thinnas.utils.TipInterface {
                    override fun sureClick(value: String) {
                        // Reads mType when the user confirms, not when the prompt opened. The
                        // action goes to the fragment on the current page, mIndex.
                        when(mType){
                            1->{
                                fragments[mIndex].allPause()
                                customDialog?.doDismiss()
                            }
                            2->{
                                fragments[mIndex].allContinue()
                                customDialog?.doDismiss()
                            }
                            3->{
                                fragments[mIndex].cancelTransfer()
                                customDialog?.doDismiss()
                            }
                            4->{
                                fragments[mIndex].repeatFailed()
                                customDialog?.doDismiss()
                            }
                            5->{
                                fragments[mIndex].clearFailed()
                                customDialog?.doDismiss()
                            }
                        }
                        // The reference is cleared here as well as in the dismiss listener, so the
                        // next settings tap always builds a new dialog.
                        customDialog = null
                    }

                    // On cancel, the option stays selected and the dialog stays open.
                    override fun cancelClick() {
                    }
                })
        }
    }
    // Clears the selection only on the view that matches the current mType. With mType 0, no view
    // is touched.
    private fun closeAllType(rootView: View?){
        when(mType){
            1->{
                rootView?.findViewById<ConstraintLayout>(R.id.cl_transfer_pause)?.isSelected = false
            }
            2->{
                rootView?.findViewById<ConstraintLayout>(R.id.cl_transfer_contuin)?.isSelected = false
            }
            3->{
                rootView?.findViewById<ConstraintLayout>(R.id.cl_transfer_cancel)?.isSelected = false
            }
            4->{
                rootView?.findViewById<ConstraintLayout>(R.id.cl_transfer_repeat)?.isSelected = false
            }
            5->{
                rootView?.findViewById<ConstraintLayout>(R.id.cl_transfer_clear_all)?.isSelected = false
            }
        }
    }
}
