/*
 * Shows whether album, video and category auto backup are on for the current NAS space, and opens
 * a settings screen for each one. showStatus reads the flags from UrlConstant.deviceSpaceNas,
 * where the string "1" means on. It runs once at start and again whenever UrlConstant.user emits a
 * non-null user. The sync row keeps its layout visibility until at least one flag is on.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.utils.StartActivityUtils

class AutoBackupActivity : BaseActivity() {

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView

    private lateinit var rl_sync: RelativeLayout

    private lateinit var rl_album: RelativeLayout
    private lateinit var tv_album: TextView

    private lateinit var rl_video: RelativeLayout
    private lateinit var tv_video: TextView

    private lateinit var rl_category: RelativeLayout
    private lateinit var tv_category: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_auto_backup
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)

        rl_sync = findViewById(R.id.rl_sync)

        rl_album = findViewById(R.id.rl_album)
        rl_video = findViewById(R.id.rl_video)
        rl_category = findViewById(R.id.rl_category)
        tv_album = findViewById(R.id.tv_album)
        tv_video = findViewById(R.id.tv_video)
        tv_category = findViewById(R.id.tv_category)
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "自动备份"

        // A user change triggers a refresh, but the labels still come from deviceSpaceNas, not
        // from the emitted user.
        UrlConstant.user.observe(this) { userBean ->
            userBean?.let {
                showStatus()
            }
        }
        // Also called right away, so the labels are filled before the observer delivers anything.
        showStatus()

        rl_sync.setOnClickListener {
            StartActivityUtils.startAutoBackupContentShowActivity(this)
        }

        rl_album.setOnClickListener {
            startActivity(Intent(this, AutoBackupAlbumActivity::class.java))
        }
        rl_video.setOnClickListener {
            startActivity(Intent(this, AutoBackupVideoActivity::class.java))
        }
        rl_category.setOnClickListener {
            startActivity(Intent(this, AutoBackupCategoryActivity::class.java))
        }
    }

    private fun showStatus() {
        // A null space makes every flag read as off, so all three labels show the off text.
        val isAlbum = (UrlConstant.deviceSpaceNas.value)?.isAutoSyncAlbum == "1"
        tv_album.text = if (isAlbum) "已开启" else "未开启"
        val data = (UrlConstant.deviceSpaceNas.value)
        val isVideo = data?.isAutoSyncVideo == "1"
        tv_video.text = if (isVideo) "已开启" else "未开启"
        val isCategory = (UrlConstant.deviceSpaceNas.value)?.isAutoSyncCategory == "1"
        tv_category.text = if (isCategory) "已开启" else "未开启"
        // This only ever sets VISIBLE, so once the row is shown it stays visible for the life of
        // this screen.
        UrlConstant.deviceSpaceNas.value?.let {
            if (it.isAutoSyncAlbum == "1" || it.isAutoSyncVideo == "1" || it.isAutoSyncCategory == "1") {
                rl_sync.visibility = View.VISIBLE
            }
        }
    }
}
