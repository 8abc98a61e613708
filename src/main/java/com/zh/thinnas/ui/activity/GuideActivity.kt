/*
 * Beginner guide with three image tiles. The cloud tile opens HomeActivity with INDEX 0 and
 * OBTAIN_SPACE true, then closes the guide. The space and device tiles each open
 * WebviewCommonActivity with a title and a help page address.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity

//新手引导
class GuideActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var iv_guide_cloud: ImageView
    private lateinit var iv_guide_space: ImageView
    private lateinit var iv_guide_device: ImageView


    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        iv_guide_cloud = findViewById(R.id.iv_guide_cloud)

        iv_guide_space = findViewById(R.id.iv_guide_space)
        iv_guide_device = findViewById(R.id.iv_guide_device)
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "新手引导"

        // These extras are the only data passed on to HomeActivity. Calling finish right after
        // startActivity removes the guide, so Back from home does not return here.
        iv_guide_cloud.setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("INDEX", 0)
            intent.putExtra("OBTAIN_SPACE", true)
            startActivity(intent)
            finish()
        }

        // This tile and the device tile do not call finish, so Back from the web page returns to
        // the guide.
        iv_guide_space.setOnClickListener {
            WebviewCommonActivity.startActivity(
                this,
                "获得别人分享的空间",
                "https://api.nas-vendor.example/fileupload/help/gainSharingSpace.html"
            )
        }

        iv_guide_device.setOnClickListener {
            ///如何绑定存储硬件设备
            WebviewCommonActivity.startActivity(
                this,
                "绑定存储硬件设备",
                "https://api.nas-vendor.example/fileupload/help/bondedDevices.html"
            )
        }
    }

}
