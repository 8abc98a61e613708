/*
 * Shows the audio category as a grid of FileBean items, built on the list, refresh and
 * file-operation machinery inherited from BaseOperationActivity. initData looks up the views, sets
 * the query fields and hands the status view, refresh layout and RecyclerView to the base-class
 * fields, and only then calls initRefreshLayout. The item adapter is swapped for an
 * AudioHeaderAdapter over the shared mDatas list. A tap opens AVAudioListSecondActivity, and a
 * long press opens an operation sheet whose actions go to the inherited operate* methods.
 * Registering with EventBus in initData is paired with unregistering in onDestroy.
 */
package com.zh.thinnas.ui.activity.second

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseOperationActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.ui.adapter.AudioHeaderAdapter
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileTypeSortUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.ShowAddFilePopwindowUtils
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.view.MultipleStatusView
import org.greenrobot.eventbus.EventBus

@Suppress("DuplicatedCode")
class AVAudioSecondActivity : BaseOperationActivity() {

    private lateinit var tv_header_title: TextView
    private lateinit var iv_back: ImageView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRecyclerView_av: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var iv_search: ImageView
    private lateinit var iv_upload: ImageView
    private lateinit var iv_setting: ImageView
    /**
     * Unregisters before super.onDestroy, matching the register call made in initData, so the
     * destroyed activity stops receiving EventBus events.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    override fun initData() {
        tv_header_title = findViewById(R.id.tv_header_title)
        iv_back = findViewById(R.id.iv_back)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRecyclerView_av = findViewById(R.id.mRecyclerView_av)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        iv_search = findViewById(R.id.iv_search)
        iv_upload = findViewById(R.id.iv_upload)
        iv_setting = findViewById(R.id.iv_setting)
        // The same "dir-audio" value is passed again as the file type for mCurrentFile, the
        // add-file popup and operateAll, so these calls all share one category.
        mQueryType = "dir-audio"
        mQueryDataBaseAll = true
        mCurrentPageName = "AVAudioSecondActivity"
        iv_back.setOnClickListener { finish() }
        tv_header_title.text = "音乐"

        //开启EventBus
        EventBus.getDefault().register(this)

        // The safe call does nothing when no current file is set.
        mCurrentFile?.fileType = "dir-audio"

        // These assignments come before initRefreshLayout at the end of initData, so the
        // base-class fields already point at this layout's views when it runs.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mRecyclerView = mRecyclerView_av
        iv_search.setOnClickListener {
            //搜索
            StartActivityUtils.startSearchActivity(this)
        }
        iv_upload.setOnClickListener {
            //添加文件
            showAddFile()
        }
        iv_setting.setOnClickListener {
            //设置
            operateSetting()
        }
        initRefreshLayout()
    }
    override fun initCommonAdapterItemListener() {
        super.initCommonAdapterItemListener()
        // super runs first, and then its adapter is replaced by an AudioHeaderAdapter over the
        // same mDatas list.
        mCommonAdapter = AudioHeaderAdapter(this, mDatas)
        // Uses the grid layout manager held by the base class.
        mRecyclerView_av.layoutManager = mLayoutManagerGrid
        // The local name shadows the property. The as? cast gives null, and so no listener, if the
        // adapter is not an AudioHeaderAdapter; here it was assigned just above.
        val mCommonAdapter = mCommonAdapter as? AudioHeaderAdapter
        mCommonAdapter?.setOnItemClickListener(object : AudioHeaderAdapter.ItemClickListener {
            override fun onItemClick(data: FileBean, position: Int) {
                //音频二级页面
                AVAudioListSecondActivity.startActivity(this@AVAudioSecondActivity, data)
            }

            // The labels split from the item feed the bottom sheet. The add and delete label
            // callbacks also receive the sheet's label adapter. Any other action goes to
            // operateAll with removeFlag true and a one-item removal list holding this item.
            override fun onItemLongClick(data: FileBean, position: Int) {
                //标签数据列表
                val splitMark = MarkUtils.splitMark(data)
                //显示对应的文件操作
                OperationUtil.showCategoryOperation(
                    context = this@AVAudioSecondActivity,
                    isDir = CheckFileType.checkIsDir(data),
                    isCollected = data.isCollected,
                    labelList = splitMark,
                    labelAddListener = { _: BottomLabelEntity, adapter: BottomLableAdapter ->  operateAddLabel(data, adapter)
                    },
                    labelDelListener = { labelDel: BottomLabelEntity, adapter: BottomLableAdapter ->
                        operateDeleteLabel(data, labelDel, adapter)
                    },
                    clickListener = {

                        operateAll(
                            ope = it,
                            act = this@AVAudioSecondActivity,
                            data = data,
                            position = position,
                            fileType = "dir-audio",
                            removeFlag = true,
                            removeData = mutableListOf(data),
                        )
                    }

                )
            }

        })

    }
    /**
     * The popup is anchored to the settings icon, not the upload icon. When currentFile() returns
     * null, an empty fileId and a null currentFile are passed.
     */
    private fun showAddFile() {
        val currentFileBean = currentFile()
         ShowAddFilePopwindowUtils.showAddFile(
            activity = this,
            anchorView = iv_setting,
            mPresenter =  mFileOperateViewModel,
            fileId = currentFileBean?.fileId ?: "",
            fileType =  "dir-audio",
            uploadActivityIndex = 2,
            currentFile = currentFileBean,
        )
    }
    override fun operateSetting() {
        super.operateSetting()
        // The chosen option arrives as it. It is passed to the batch handler and also stored as
        // mQuerySort, so both use the same choice.
        FileTypeSortUtils.sort_batch_name_time_size(this, mQueryType, mDatas
        ) {
            // The batch reorder of mDatas runs in coroutineHandData's listenerDelay block
            // (Dispatchers.Default). mQuerySort is stored and the list redrawn only in listenerResult,
            // after that work.
            coroutineHandData(
                this,
                listenerDelay = {
                    FileTypeSortUtils.handle_batch_name_time_size(
                        it,
                        mDatas,
                        mCommonAdapter
                    )
                },
                listenerResult = {
                    mQuerySort = it
                    when (it) {
                        "hide category" -> {}
                        else -> {}
                    }
                    mCommonAdapter?.notifyDataSetChanged()
                }
            )
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_audio
    }
    companion object {
        /**
         * The same title string is stored under both the "TITLE" and "DATA" extras. initData sets
         * the header text itself and does not read either extra.
         */
        fun startActivity(context: Context, title: String) {
            val intent = Intent(context, AVAudioSecondActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("DATA", title)
            context.startActivity(intent)
        }
    }
}
