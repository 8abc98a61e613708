/*
 * Shows the auto-backup sync categories held in FileManagerHelper.cachedatasSyncCategory as a
 * vertical list and offers bulk actions on them. initData binds the views, puts the title passed
 * in the intent into the header, and wraps the cached list in an AutoBackupAdapter. It also adds
 * an AutoBackupContainer, built from that adapter and the layout manager, to FileManagerHelper's
 * listener collection; onDestroy removes it again. The settings icon opens a bottom dialog whose
 * four entries call SyncCategoryManagerExecutor.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.findViewById
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.AutoBackupContainer
import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.file.SyncCategoryManagerExecutor
import com.zh.thinnas.ui.adapter.AutoBackupAdapter
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter

class AutoBackupContentShowActivity : BaseActivity() {

    private lateinit var iv_setting: ImageView
    private lateinit var mRecyclerView_backup: RecyclerView
    private lateinit var tv_header_title: TextView
    private lateinit var iv_back: ImageView
    private var mTitle: String? = null
    private var mAdapter: AutoBackupAdapter? = null
    /**
     * Created lazily on first use. The same instance goes both into the AutoBackupContainer and
     * onto the RecyclerView.
     */
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }
    /**
     * Stays null when there was no cached list at start-up. onDestroy uses that null to skip the
     * removal.
     */
    private var mAutoBackupContainer: AutoBackupContainer? = null

    companion object {
        /**
         * The title travels under the "TITLE" key. initData reads that key, so both sides must use
         * the same string.
         */
        fun startActivity(context: Context, title: String) {
            val intent = Intent(context, AutoBackupContentShowActivity::class.java)
            intent.putExtra("TITLE", title)
            context.startActivity(intent)
        }
    }

    /**
     * The header text is set only after the intent extra is read. Without the extra, mTitle stays
     * null and toString() puts "null" in the header.
     */
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_backup = findViewById(R.id.mRecyclerView_backup)
        iv_setting = findViewById(R.id.iv_setting)
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_backup = findViewById(R.id.mRecyclerView_backup)
        iv_setting = findViewById(R.id.iv_setting)
        iv_back.setOnClickListener {
            finish()
        }
        val intent = intent
        if (intent != null) {
            if (intent.hasExtra("TITLE")) {
                mTitle = intent.getStringExtra("TITLE")
            }
        }
        tv_header_title.text = mTitle.toString()
        iv_setting.setOnClickListener {
            showOperate()
        }
        var cachedatasSyncCategory = FileManagerHelper.cachedatasSyncCategory
        // An adapter is built only if the cache is non-null at this moment. Otherwise mAdapter
        // stays null, the listener setup below is skipped, and the RecyclerView gets a null
        // adapter.
        cachedatasSyncCategory?.let { it ->
            mAdapter = AutoBackupAdapter(this, it)
            mAutoBackupContainer =
                AutoBackupContainer(mAdapter as CommonAdapter<CategorySyncBean>, linearLayoutManager)
            // This adds to a collection owned by FileManagerHelper, so it keeps a reference to the
            // adapter after this screen closes unless onDestroy removes it.
            FileManagerHelper.cachedatasSyncCategoryListener.add(mAutoBackupContainer!!)
        }
        this.mAdapter?.setOnItemClickListener(object : AutoBackupAdapter.ItemClickListener {
            override fun onItemClick(data: CategorySyncBean, position: Int) {

            }

            override fun onMore(data: CategorySyncBean, position: Int) {

            }

            override fun onDelete(data: CategorySyncBean, position: Int) {

            }
        })
        mRecyclerView_backup.adapter = mAdapter
        mRecyclerView_backup.layoutManager = linearLayoutManager
        mRecyclerView_backup.itemAnimator = DefaultItemAnimator()
    }

    /**
     * A new dialog is built on each tap. Each entry calls one executor operation and then
     * dismisses the dialog, so one tap runs exactly one bulk action.
     */
    private fun showOperate() {
        var dialog = DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.dialog_sync_transfer))
            .setGravity(Gravity.BOTTOM)
            .setOutAnimation(R.anim.add_file_out)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
        // findViewById returns null if the inflated layout lacks this id. The safe call then
        // leaves that entry without a listener.
        val tv_all_cancel = dialog.findViewById<TextView>(R.id.tv_all_cancel)
        tv_all_cancel?.setOnClickListener {
            SyncCategoryManagerExecutor.cancelAllSyncCategory()
            dialog.dismiss()
        }
        val tv_all_pause = dialog.findViewById<TextView>(R.id.tv_all_pause)
        tv_all_pause?.setOnClickListener {
            SyncCategoryManagerExecutor.pauseAllSyncCategory()
            dialog.dismiss()
        }
        val tv_all_continue = dialog.findViewById<TextView>(R.id.tv_all_continue)
        tv_all_continue?.setOnClickListener {
            SyncCategoryManagerExecutor.continueAllSyncCategory()
            dialog.dismiss()
        }
        val tv_all_clear_fail = dialog.findViewById<TextView>(R.id.tv_all_clear_fail)
        tv_all_clear_fail?.setOnClickListener {
            SyncCategoryManagerExecutor.clearAllFail()
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onDestroy() {
        // Removal uses the same instance that was added, so it takes out only this screen's
        // container. It runs before super.onDestroy.
        if (null != mAutoBackupContainer) {
            FileManagerHelper.cachedatasSyncCategoryListener.remove(mAutoBackupContainer!!)
        }
        super.onDestroy()
    }

    /**
     * This layout must contain every id that initData looks up with findViewById.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_auto_backup_content
    }
}
