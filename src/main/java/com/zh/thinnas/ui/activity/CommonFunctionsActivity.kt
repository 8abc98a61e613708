/*
 * Builds a fixed grid of seven shortcut tiles and opens a different screen for each tapped tile.
 * initData binds the header views and fills mDatas with title and icon pairs. It then hands that
 * list to CommonFunctionsAdapter and attaches the adapter to a three-column grid. The click
 * listener picks its branch by the tapped item's title, so each title added to mDatas must match a
 * branch of the when block exactly; a title with no matching branch does nothing. Every branch
 * opens its screen only when MyApplication.checkUserHasSpace returns false.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.CommonFunctionBean
import com.zh.thinnas.ui.activity.second.AVAudioSecondActivity
import com.zh.thinnas.ui.activity.second.AVVideoListSecondActivity
import com.zh.thinnas.ui.activity.second.AlbumListSecondActivity
import com.zh.thinnas.ui.activity.second.CollectionListSecondActivity
import com.zh.thinnas.ui.activity.second.DownloadSecondActivity
import com.zh.thinnas.ui.activity.second.ShareListSecondActivity
import com.zh.thinnas.ui.adapter.CommonFunctionsAdapter
import com.zh.thinnas.view.WrapContentGridLayoutManager
import java.util.Collections

class CommonFunctionsActivity : BaseActivity() {

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_common: RecyclerView

    /**
     * Holds the tile entries, and each entry's title also serves as the key the click handler
     * branches on.
     */
    private val mDatas: MutableList<CommonFunctionBean> = Collections.synchronizedList(mutableListOf())
    private lateinit var mAdapter: CommonFunctionsAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_common_functions
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_common = findViewById(R.id.mRecyclerView_common)

        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text = "常用功能"

        // These title strings must stay identical to the when branches below, since renaming one
        // here without renaming its branch makes that tile do nothing.
        mDatas.add(CommonFunctionBean("图片文件",R.mipmap.icon_category_image))
        mDatas.add(CommonFunctionBean("视频文件",R.mipmap.icon_category_video))
        mDatas.add(CommonFunctionBean("音乐文件",R.mipmap.icon_category_audio))
        mDatas.add(CommonFunctionBean("收藏文件",R.mipmap.icon_category_collection))
        mDatas.add(CommonFunctionBean("分享文件",R.mipmap.icon_category_share))
        mDatas.add(CommonFunctionBean("自动备份",R.mipmap.icon_category_auto))
        mDatas.add(CommonFunctionBean("磁力链下载器",R.mipmap.icon_category_bt))

        mAdapter = CommonFunctionsAdapter(this,mDatas)
        // The dispatch uses data.title rather than the position i, so reordering the adds above
        // does not change where a tile leads.
        mAdapter.setOnItemClickListener { data, i ->
            when(data.title){
                "图片文件"->{
                    // When checkUserHasSpace returns true, the tap opens nothing from this
                    // handler; the same check guards all seven branches.
                    if (!MyApplication.checkUserHasSpace(this)){
                        AlbumListSecondActivity.startActivity(this, "照片")
                    }
                }
                "视频文件"->{
                    if (!MyApplication.checkUserHasSpace(this)){
                        AVVideoListSecondActivity.startActivity(this, "视频")
                    }
                }
                "音乐文件"->{
                    if (!MyApplication.checkUserHasSpace(this)){
                        AVAudioSecondActivity.startActivity(this, "音频")
                    }
                }
                "收藏文件"->{
                    if (!MyApplication.checkUserHasSpace(this)){
                        CollectionListSecondActivity.startActivity(this, "收藏")
                    }
                }
                "分享文件"->{
                    if (!MyApplication.checkUserHasSpace(this)){
                        ShareListSecondActivity.startActivity(this, "分享")
                    }
                }
                "自动备份"->{
                    if (!MyApplication.checkUserHasSpace(this)){
                        // The last two branches start a plain Intent instead of a companion
                        // startActivity helper, so no title string is passed to those screens.
                        startActivity(Intent(this, AutoBackupActivity::class.java))
                    }
                }
                "磁力链下载器"->{
                    if (!MyApplication.checkUserHasSpace(this)){
                        startActivity(Intent(this, DownloadSecondActivity::class.java))
                    }
                }
            }
        }

        mRecyclerView_common.run {
            adapter = mAdapter
            // With three columns, the seven tiles lay out as rows of 3, 3 and 1.
            layoutManager = WrapContentGridLayoutManager(this@CommonFunctionsActivity,3)
            itemAnimator = DefaultItemAnimator()
        }
    }


}
