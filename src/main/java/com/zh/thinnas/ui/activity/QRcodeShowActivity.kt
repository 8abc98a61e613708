/*
 * Shows a QR code for a device space passed in the intent under "DATA" and lets the user share or
 * save it. initData binds the views and reads the space, then runs coroutineHandData: the first
 * block builds the bitmap and the second shows it with the bind status. share reads the bitmap
 * back from the image view's background and hands it to ShareUtil, whose item callback can save
 * the image locally. The companion launcher and finish play the same bottom push animation.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.MobBean
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.utils.CreateBitmapUtils
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.ShareUtil

import java.lang.ref.WeakReference

class QRcodeShowActivity : BaseActivity() {

    /**
     * Null until the QR is built, and stays null if creation yields nothing; recycled in
     * onDestroy.
     */
    private var bitmap: Bitmap? = null
    private var deviceSpaceBean: DeviceSpaceBean? = null

    private lateinit var iv_cancel: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var tv_name: TextView
    private lateinit var tv_bind_status: TextView
    private lateinit var iv: ImageView
    private lateinit var ll_next_btn: LinearLayout

    /**
     * Created lazily, so the view model exists only once share runs.
     */
    private val mFileOperateViewModel by lazy { ViewModelProvider(this)[FileOperateViewModel::class.java] }

    override fun getLayoutId() = R.layout.activity_qrcode_show

    /**
     * Every close, including the cancel button, plays the bottom push animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out)
    }

    override fun initData() {
        iv_cancel = findViewById(R.id.iv_cancel)
        tv_header_title = findViewById(R.id.tv_header_title)
        tv_name = findViewById(R.id.tv_name)
        tv_bind_status = findViewById(R.id.tv_bind_status)
        iv = findViewById(R.id.iv)
        ll_next_btn = findViewById(R.id.ll_next_btn)
        iv_cancel.setOnClickListener {
            finish()
        }
        tv_header_title.text = "分享空间"
        // The key matches the one written by the companion startActivity.
        deviceSpaceBean = intent?.getParcelableExtra<DeviceSpaceBean>("DATA")
        // Returning here also skips wiring the next button, so it does nothing without data.
        if (deviceSpaceBean == null) {
            showToast("数据异常")
            return
        }
        bitmap = null
        // The QR bitmap is produced in from and read in to. The bitmap field carries it
        // between the two blocks.
        coroutineHandData(this, this, {
            deviceSpaceBean?.let { spaceBean ->
                // Shared spaces and user-binding spaces encode different QR payloads
                val map = LinkedHashMap<String, String>()
                if (spaceBean.is_share == "1") {
                    map["type"] = "space"
                    map["device_id"] = spaceBean.device_id
                    map["space_id"] = spaceBean.id.toString()
                } else {
                    map["flag"] = "FLAG_ADD_USER"
                    map["device_id"] = spaceBean.device_id
                    map["spaceId"] = spaceBean.id.toString()
                    map["nas_url"] = spaceBean.nas_url
                    map["nas_public_url"] = spaceBean.nas_public_url
                }
                bitmap = CreateBitmapUtils.createSpaceBitmap(map)
            }
        }, {
            deviceSpaceBean?.let { spaceBean ->
                tv_name.text = spaceBean.name
                // A null or empty uid means unbound. The suffix is the shared-space label only
                // when is_share is "1", otherwise empty.
                if (TextUtils.isEmpty(spaceBean.uid)) {
                    tv_bind_status.text = "未绑定 ${when (spaceBean.is_share) {
                        "1" -> "共享空间"
                        else -> ""
                    }}"
                } else {
                    tv_bind_status.text = "已绑定 ${when (spaceBean.is_share) {
                        "1" -> "共享空间"
                        else -> ""
                    }}"
                }
            }
            if (bitmap == null) {
                showToast("生成二维码失败")
            } else {
                // The image is kept as the view background, which share later reads instead of the
                // field.
                bitmap?.let { iv.background = BitmapDrawable(it) }
            }
        })
        ll_next_btn.setOnClickListener {
            share()
        }
    }

    override fun onDestroy() {
        // Recycled before super; the BitmapDrawable on iv still references this same bitmap.
        bitmap?.recycle()
        super.onDestroy()
    }

    private fun share() {
        val drawable = iv.background
        // Returns silently when no QR bitmap is shown or there is no current user value.
        val bitmap = (if (drawable is BitmapDrawable) drawable else null)?.bitmap ?: return
        val user = UrlConstant.user.value ?: return
        ShareUtil.show(this,
            WeakReference(mFileOperateViewModel), user, bitmap, mobListener = object : PlatformActionListener{
                // Completion and cancel do nothing here; only an error shows a toast.
                override fun onComplete(p0: Platform?, p1: Int, p2: HashMap<String, Any>?) {

                }

                override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {
                    showToast("失败")
                }

                override fun onCancel(p0: Platform?, p1: Int) {}
            }
        ) { data: MobBean, _: Int ->
            when (data.type) {
                "save_local" -> {
                    // Only the "save_local" item is handled; any other type is ignored. The result
                    // of saveImage picks the toast.
                    if (FileUtils.saveImage(this, bitmap)) {
                        showToast("保存二维码成功")
                    } else {
                        showToast("保存二维码失败")
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Puts the space under "DATA" and applies the same bottom push animation pair that finish
         * uses.
         */
        fun startActivity(context: AppCompatActivity, deviceSpaceBean: DeviceSpaceBean) {
            context.startActivity(Intent(context, QRcodeShowActivity::class.java).also {
                it.putExtra("DATA", deviceSpaceBean)
            })
            context.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out)
        }

    }

}
