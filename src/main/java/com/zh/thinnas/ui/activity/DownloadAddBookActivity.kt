/*
 * Collects a bookmark name and web address, rejects either if blank after trimming, and asks
 * BookMarkViewModel to add the bookmark. The outcome goes back to the launching activity as the
 * boolean "DATA" extra with result code 0. Backing out here sends false, and VmStateObserver sends
 * true once the add succeeds. The observer is registered in initData after the click listeners, so
 * the ViewModel's add result drives the loading dialog and the closing of the screen.
 */
package com.zh.thinnas.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.BookMarkBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.viewmodel.BookMarkViewModel

class DownloadAddBookActivity : BaseActivity() {
    /**
     * Created lazily and scoped to this activity, so the click handler and the observer share one
     * instance and one mAddBookmark LiveData.
     */
    private val mBookMarkViewModel: BookMarkViewModel by lazy {
        ViewModelProvider(this).get(BookMarkViewModel::class.java)
    }
    private lateinit var tv_back: TextView
    private lateinit var tv_sure: TextView
    private lateinit var et_name: EditText
    private lateinit var et_network: EditText
    override fun initData() {
        tv_back = findViewById<TextView>(R.id.tv_back)
        tv_sure = findViewById<TextView>(R.id.tv_sure)
        et_name = findViewById<EditText>(R.id.et_name)
        et_network = findViewById<EditText>(R.id.et_network)
        // Reports DATA=false, so the caller can tell that no bookmark was added.
        tv_back.setOnClickListener {
            val resultIntent = Intent()
            resultIntent.putExtra("DATA", false)
            setResult(0, resultIntent)
            finish()
        }
        tv_sure.setOnClickListener {
            // Both inputs are trimmed first, so text made only of spaces counts as empty and is
            // stopped with a toast before any request is sent.
            val name = et_name.text.toString().trim()
            val network = et_network.text.toString().trim()
            if (TextUtils.isEmpty(name)) {
                showToast("名称不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(network)) {
                showToast("网址不能为空")
                return@setOnClickListener
            }
            // The address is passed first and the name second; the result arrives later through
            // mAddBookmark, not as a return value.
            mBookMarkViewModel.doAddBookmark(network, name)
        }
        viewModelObserver()
    }

    private fun viewModelObserver() {
        // Tied to this activity's lifecycle; the same activity serves as both the loading host and
        // the result host.
        mBookMarkViewModel.mAddBookmark.observe(
            this,
            VmStateObserver<BookMarkBean>(
                mBookMarkViewModel.mAddBookmark, this, LoadingStyle.DialogStyle,
                true, true, this
            )
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_download_addbook

    companion object {
        /**
         * Request code 0; the launcher reads the "DATA" extra in its activity-result callback.
         */
        fun startActivity(context: Activity) {
            context.startActivityForResult(
                Intent(
                    context,
                    DownloadAddBookActivity::class.java,
                ), 0
            )
        }
    }
}
