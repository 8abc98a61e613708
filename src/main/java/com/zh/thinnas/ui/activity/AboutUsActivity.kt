/*
 * Builds the about screen: initData sets the header title and a version label, shows the current
 * cache size, and wires a clear-cache row plus two rows that open agreement pages in the shared
 * web view screen. All view setup happens once in initData, and the listeners only act when
 * tapped.
 */
package com.zh.thinnas.ui.activity

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.CleanUtils
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.utils.AppUtils
import com.zh.thinnas.utils.CleanDataUtils
import com.zh.thinnas.utils.URLUtils

class AboutUsActivity : BaseActivity() {

    fun start() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initData() {

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val tv_header_title = findViewById<TextView>(R.id.tv_header_title)
        tv_header_title.text = "关于我们"

        val tv_version = findViewById<TextView>(R.id.tv_version)
        // The label is "V" followed by the version name from AppUtils, so a version name of 1.2.0
        // shows as V1.2.0.
        tv_version.text = "V" + AppUtils.getVerName(MyApplication.context)
        //清除缓存
        findViewById<RelativeLayout>(R.id.rl_clear_cache).setOnClickListener {
            // Only the internal cache is cleared here, and the label is blanked rather than
            // recomputed, so it reads empty instead of a zero size until the screen is rebuilt.
            CleanDataUtils.cleanInternalCache(MyApplication.context)
            val tv_cache = findViewById<TextView>(R.id.tv_cache)
            tv_cache.text = ""
            showToast("已清空缓存")
        }
        // The size lookup is wrapped so that any exception only prints a stack trace, and the
        // label keeps whatever text the layout gave it.
        try {
            // The size is nullable; a null assigned to a TextView's text shows as empty text.
            val cacheSize: String? = CleanDataUtils.getTotalCacheSize(this)
            val tv_cache = findViewById<TextView>(R.id.tv_cache)
            tv_cache.text = cacheSize
        } catch (e: Exception) {
            e.printStackTrace()
        }

        findViewById<RelativeLayout>(R.id.rl_user_protocal).setOnClickListener {
            // Both agreement rows open the same web view screen, each passing its own title and
            // URL constant.
            WebviewCommonActivity.startActivity(this, "服务条款", UrlConstant.USER_AGREEMENT)
        }

        findViewById<RelativeLayout>(R.id.rl_secrity_protocal).setOnClickListener {
            WebviewCommonActivity.startActivity(this, "隐私协议", UrlConstant.SECRITY_AGREEMENT)
        }
    }


    private fun clearCache() {
        showLoading(loadingStyle = LoadingStyle.DialogStyle)
        if (CleanUtils.cleanInternalDbs()) {

            if (CleanUtils.cleanInternalSp()) {
                dismissLoading()
                URLUtils.logout(this)
            } else {
                dismissLoading()
                showToast("清空失败")
            }
        } else {
            dismissLoading()
            showToast("清空失败")
        }
    }
}
