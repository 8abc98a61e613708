/*
 * Lists the log files kept in a per-day folder under the app's external files directory and lets
 * the user browse, open and share them. initData binds the views, builds the root path, wires the
 * adapter's tap and long-press handlers, then loads the root. getFiles reads a directory in the
 * background and refills the list the adapter already holds, with addBackUp putting a parent entry
 * first below the root. A header toggle stores the log switch preference.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.extension.coroutineHandDataIo
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.ui.adapter.LogAdapter
import com.zh.thinnas.utils.DateUtils
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.io.File
import java.util.Collections

class LogActivity : BaseActivity() {
    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var mRecyclerView_log: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var iv_log_switch: ImageView
    /**
     * The adapter gets this same list instance, so getFiles refills it in place and only notifies
     * the adapter instead of handing it a new list.
     */
    private val mDatas: MutableList<File> = Collections.synchronizedList(mutableListOf())
    private var adapter: LogAdapter? = null
    private val linearLayoutManager by lazy { WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false) }
    /**
     * Browsing root: the date suffix gives each day its own folder, and addBackUp compares paths
     * against this string to decide whether a parent entry is needed.
     */
    private var lSDCard: String = ""

    /**
     * Read and written through the Preference delegate under key "logSwitch", defaulting to false.
     */
    private var mLogSwitch by Preference("logSwitch", false)
    override fun getLayoutId(): Int {
        return R.layout.activity_log
    }

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_log = findViewById(R.id.mRecyclerView_log)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        iv_log_switch = findViewById(R.id.iv_log_switch)

        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "日志"
        // Falls back to the AppConstant path when getExternalFilesDir returns null.
        lSDCard = (this.getExternalFilesDir("口袋视频存储日志")?.path
            ?: AppConstant.FILE_DEFAULT_SD_PATH + "/口袋视频存储日志") +
                File.separator + DateUtils.getTimeYMD(System.currentTimeMillis())
        // Must be set before the first getFiles call, whose completion block shows the content or
        // empty state through this view.
        mLayoutStatusView = multipleStatusView
        iv_log_switch.isSelected = mLogSwitch
        iv_log_switch.setOnClickListener {
            // The icon is flipped first and its new state saved, so the icon and the stored switch
            // always match.
            iv_log_switch.isSelected = !iv_log_switch.isSelected
            mLogSwitch = iv_log_switch.isSelected
        }
        adapter = LogAdapter(this, mDatas).apply {
            setOnItemClickListener(object : LogAdapter.ItemClickListener {
                override fun onItemClick(data: File, position: Int) {
                    when {
                        data.canRead() -> when {
                            data.isDirectory -> getFiles(data)
                            else -> FileUtils.openSingleFile(this@LogActivity, data)
                        }
                        else -> showToast("对不起，文件不可读!")
                    }
                }

                override fun onItemLongClick(data: File, position: Int) {
                    try {
                        val intent = Intent(Intent.ACTION_SEND)
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            val contentUri = FileProvider.getUriForFile(
                                this@LogActivity,
                                MyApplication.getContext().packageName + ".fileProvider", data
                            )
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(data))
                        }
                        intent.type = "*/*"
                        startActivity(Intent.createChooser(intent, "分享"))
                    } catch (e: Throwable) {
                    }

                }

            })
        }
        mRecyclerView_log.adapter = adapter
        mRecyclerView_log.layoutManager = linearLayoutManager
        mRecyclerView_log.itemAnimator = DefaultItemAnimator()
        getFiles(File(lSDCard))
    }

    private fun getFiles(file: File) {
        var listFiles: Array<File>? = null
        // listFiles returns null for a non-directory or an I/O error, so the result is kept in a
        // local var and checked in the completion block.
        coroutineHandDataIo(this,this,{
            listFiles = file.listFiles()
        }, {
            // Clearing first, then addBackUp, then the files keeps the parent entry at index 0.
            mDatas.clear()
            addBackUp(file, lSDCard)
            val files = listFiles
            if (files != null && files.isNotEmpty()) {
                mDatas.addAll(files)
            }
            // Below the root the parent entry keeps the list non-empty, so the empty view only
            // shows for an empty root.
            if (mDatas.size > 0) {
                mLayoutStatusView?.showContent()
                adapter?.notifyDataSetChanged()
            } else mLayoutStatusView?.showEmpty()
        })
    }

    // Below the log root, put a "back to parent" entry at the top of the list
    private fun addBackUp(file: File, phoneSdcard: String) {
        // Plain string comparison: only a path written exactly like lSDCard counts as the root.
        if (file.path != phoneSdcard) {
            mDatas.add(0, File(file.parentFile.path + "/返回上一级"))
        }
    }

}
