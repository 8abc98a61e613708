/*
 * Shows an invite screen with fixed header text and a share button that opens a bottom sheet of
 * share channels. The channel grid is built once from two parallel lists of names and icons into a
 * RecyclerView inside a sheet view inflated ahead of time. Each tap on the share button wraps that
 * same pre-built view in a new DialogPlus anchored to the bottom. Tapping a channel only shows a
 * toast.
 */
package com.zh.thinnas.ui.activity

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.ui.adapter.ShareChannelAdapter
import com.zh.thinnas.ui.adapter.bean.ShareChannelEntity
import com.zh.thinnas.view.WrapContentGridLayoutManager

/**
 * 邀请用户
 *
 */
class InviteUserActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_name: TextView
    private lateinit var tv_name_des: TextView
    private lateinit var tv_share: TextView

    private lateinit var mBottomView: View

    /**
     * This list is paired by index with shareChnanelResId, so entry i of each describes one
     * channel and reordering one list without the other mismatches names and icons.
     */
    private val shareChnanelName = arrayListOf("微信", "朋友圈", "微博", "QQ", "QQ空间", "钉钉")
    private val shareChnanelResId = arrayListOf(R.mipmap.icon_wechat, R.mipmap.icon_wechat_moments, R.mipmap.icon_sina, R.mipmap.icon_qq, R.mipmap.icon_zone, R.mipmap.icon_dingding)
    private val mShareChnanelEntities = mutableListOf<ShareChannelEntity>()
    private var shareAdapter: ShareChannelAdapter? = null
    /**
     * Four columns lay out the six channels as one row of four and one row of two.
     */
    private val gridLayoutManager by lazy { WrapContentGridLayoutManager(this, 4) }


    override fun getLayoutId(): Int {
        return R.layout.activity_invite_user
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_name = findViewById(R.id.tv_name)
        tv_name_des = findViewById(R.id.tv_name_des)
        tv_share = findViewById(R.id.tv_share)

        iv_back.setOnClickListener {
            finish()
        }

        tv_name.text = "【张三的云盘】邀请用户二维码"
        tv_name_des.text = "扫码获得张三 G存储空间"


        // The sheet is inflated with no parent and must exist before showShareDialog runs, because
        // that method looks up the RecyclerView inside it.
        mBottomView = LayoutInflater.from(this).inflate(R.layout.dailog_share, null)

        showShareDialog()
    }

    /**
     * 初始化分享渠道列表，点击分享时弹出底部对话框
     */
    private fun showShareDialog() {

        // Iterates indices 0 through 5 by name count, so the icon list must hold at least as many
        // entries.
        for (i in 0..shareChnanelName.size - 1) {
            mShareChnanelEntities.add(ShareChannelEntity(shareChnanelResId[i], shareChnanelName[i]))
        }

        shareAdapter = ShareChannelAdapter(this, mShareChnanelEntities, R.layout.dailog_share_item)
        val mRecyclerViewShareChannel: RecyclerView = mBottomView.findViewById(R.id.mRecyclerView)
        mRecyclerViewShareChannel.adapter = shareAdapter
        mRecyclerViewShareChannel.layoutManager = gridLayoutManager
        shareAdapter?.setItemClickListener {
            showToast(this, "点击")
        }

        // Every tap creates a new dialog but reuses mBottomView, so the channel grid is set up
        // only once.
        tv_share.setOnClickListener {

            val holderView = ViewHolder(mBottomView)
            DialogPlus.newDialog(this)
                .setContentHolder(holderView)
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create().show()

        }

    }
}
