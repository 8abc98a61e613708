/*
 * Collects a magnet or plain download link and an optional save folder, then submits them through
 * BtSeedViewModel. The caller's flag in the "DATA" extra sets the header and input hint. The
 * folder picker replies through onActivityResult with request code 0 and fills mUploadSelectFile,
 * whose fileId is sent with the link when the next button is pressed. The view model's mAddBtSeed
 * LiveData drives the loading dialog and the error toast, and on success it returns a result
 * intent carrying "BT"=true and then finishes.
 */
package com.zh.thinnas.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.BtEntity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.viewmodel.BtSeedViewModel
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.StartActivityUtils

class DownloadMagneticActivity : BaseActivity() {
    private val mBtSeedViewModel by lazy { ViewModelProvider(this).get(BtSeedViewModel::class.java) }

    companion object {
        /**
         * Opens the screen for a result with request code 0. The flag should be "magnetic-link" or
         * "normal-link"; any other value keeps the magnet header but sets no hint.
         */
        fun startActivity(context: Activity, flag: String) {
            val intent = Intent(context, DownloadMagneticActivity::class.java)
            intent.putExtra("DATA", flag)
            context.startActivityForResult(intent, 0)
        }
    }

    /**
     * Stays null when the starting intent lacks "DATA". In that case initData returns early, so
     * only the back button gets a listener and no observer is registered.
     */
    private var mFlag: String? = null

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var et_input: EditText
    private lateinit var iv_select_path: ImageView
    private lateinit var next_btn: Button
    private lateinit var tv_all_dir: TextView

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        et_input = findViewById(R.id.et_input)
        iv_select_path = findViewById(R.id.iv_select_path)
        next_btn = findViewById(R.id.next_btn)
        tv_all_dir = findViewById(R.id.tv_all_dir)

        iv_back.setOnClickListener { finish() }

        // 默认磁力
        tv_header_title.text = "添加磁力下载链接"
        mFlag = intent?.getStringExtra("DATA")
        if (mFlag == null) {
            showToast("数据异常")
            return
        }

        if (mFlag == "magnetic-link") {
            tv_header_title.text = "添加磁力下载链接"
            et_input.hint = "输入磁力链接..."
        } else if (mFlag == "normal-link") {
            tv_header_title.text = "添加普通下载链接"
            et_input.hint = "输入链接..."
        }

        iv_select_path.setOnClickListener {
            StartActivityUtils.startSelectUploadPathActivity(
                this,
                "dir-file",
                "选择保存位置"
            )
        }

        next_btn.setOnClickListener {
            // Input is trimmed first, so text made only of spaces counts as empty.
            val content = et_input.text.toString().trim()
            if (TextUtils.isEmpty(content)) {
                showToast("请输入链接")
                return@setOnClickListener
            }
            if (mFlag == null) {
                return@setOnClickListener
            }
            if (mFlag == "normal-link") {
                if (!content.endsWith(".torrent")) {
                    showToast("请输入正确的已.torrent结尾的地址")
                    return@setOnClickListener
                }
            }

            // fileId stays null until a folder is picked, so without a pick the seed is sent with
            // no target folder.
            mBtSeedViewModel.doAddBtSeed(mFlag!!, content, mUploadSelectFile?.fileId)
        }

        viewModelObserver()
    }

    // 初始化请求的回调
    private fun viewModelObserver() {

        // The observer follows this activity's lifecycle. runCatching swallows any exception
        // thrown while the UI is updated for a state.
        mBtSeedViewModel.mAddBtSeed.observe(
            this,
            Observer<VmState<BtEntity>> { state ->
                runCatching {
                    when (state) {
                        is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                        is VmState.Success -> {
                            showToast("添加成功")

                            // The caller gets RESULT_CANCELED with "BT" set to true, so it must
                            // check that extra, not the result code, to know the add succeeded.
                            val returnIntent = Intent()
                            returnIntent.putExtra("BT", true)
                            setResult(RESULT_CANCELED, returnIntent)
                            finish()
                            dismissLoading()
                        }
                        is VmState.Error -> {
                            showToast(state.error.errorMsg)
                            dismissLoading()
                        }
                    }
                }
            })
    }

    /**
     * Holds the folder returned by the path picker; the next button handler reads it.
     */
    private var mUploadSelectFile: FileBean? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's reply is matched by RESULT_CANCELED together with request code 0 and
        // non-null data, not by RESULT_OK.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 0 && data != null) {
            // 获取选择的路径
            val path = data.getStringExtra("TITLE")
            mUploadSelectFile = data.getParcelableExtra("DATA")
            LoggerUtils.d("path: $path  mUploadSelectFile:$mUploadSelectFile")
            if (mUploadSelectFile != null) {
                // With a picked folder, the label joins the returned title and the folder name;
                // for example, "Root" and "Movies" give "Root/Movies". Without a folder, only the
                // path is shown.
                tv_all_dir.text = path.toString() + "/" + mUploadSelectFile!!.fileName
            } else {
                tv_all_dir.text = path
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_download_magnetic
    }
}
