/*
 * Help menu with five rows and a header back button that finishes the screen. Each row's listener
 * works on its own, opening WebviewCommonActivity with its own title and help page address. The
 * rows share no state. Rows two and three open the same pages as GuideActivity's space and device
 * tiles, under slightly different titles.
 */
package com.zh.thinnas.ui.activity

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity

//帮助
class HelperActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var rl_type1: RelativeLayout//免费硬盘申请
    private lateinit var rl_type2: RelativeLayout//获得别人分享的空间
    private lateinit var rl_type3: RelativeLayout//如何绑定存储硬件设备
    private lateinit var rl_type4: RelativeLayout//如何给别人分配空间
    private lateinit var rl_type5: RelativeLayout//用户如何分享文件

    override fun getLayoutId(): Int {
        return R.layout.activity_helper
    }

    /**
     * Each row must be bound here before its listener is set, because the lateinit fields throw if
     * read first.
     */
    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        rl_type1 = findViewById(R.id.rl_type1)
        rl_type2 = findViewById(R.id.rl_type2)
        rl_type3 = findViewById(R.id.rl_type3)
        rl_type4 = findViewById(R.id.rl_type4)
        rl_type5 = findViewById(R.id.rl_type5)
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "帮助"

        // The page title passed here appears in the web view screen, which stays above this menu
        // on the back stack.
        rl_type1.setOnClickListener {
            ///怎样体验免费硬盘
            WebviewCommonActivity.startActivity(
                this,
                "怎样体验免费硬盘",
                "https://api.nas-vendor.example/fileupload/help/freeCloudApplication.html"
            )
        }


        // This is the same page as the guide's space tile, under a question-form title.
        rl_type2.setOnClickListener {
            ///如何获得别人分享的空间
            WebviewCommonActivity.startActivity(
                this,
                "如何获得别人分享的空间",
                "https://api.nas-vendor.example/fileupload/help/gainSharingSpace.html"
            )
        }

        // This page matches the guide's device tile.
        rl_type3.setOnClickListener {
            ///如何绑定存储设备
            WebviewCommonActivity.startActivity(
                this,
                "如何绑定存储硬件设备",
                "https://api.nas-vendor.example/fileupload/help/bondedDevices.html"
            )
        }

        // This row's page has no counterpart in GuideActivity.
        rl_type4.setOnClickListener {
            ///怎样给别人分配空间
            WebviewCommonActivity.startActivity(
                this,
                "怎样给别人分配空间",
                "https://api.nas-vendor.example/fileupload/help/otherUsersUhareSpace.html"
            )
        }

        // Like the other rows, this one leaves the help menu open underneath.
        rl_type5.setOnClickListener {
            ///用户如何分享文件
            WebviewCommonActivity.startActivity(
                this,
                "用户如何分享文件",
                "https://api.nas-vendor.example/fileupload/help/shareFiles.html"
            )
        }
    }

}
