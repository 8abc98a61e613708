/*
 * Shows the disks that can join a RAID array, lets the user tick them, and sends the chosen disks
 * with a RAID mode to the device. The mode arrives as the "INDEX" intent extra, which the
 * companion startActivity sets. firstData asks RaidViewModel for candidates, and its mDisks result
 * fills mDatas and the DiskRaidSetupAdapter. The config button checks the selection count against
 * the mode, asks for confirmation, then calls doDiskFormat. Its mDiskFormat result hides the
 * progress bar and, on success, posts a space-bind status and opens HomeActivity, while
 * UrlConstant.deviceDiskInfo supplies the device for both requests.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus
import com.zh.thinnas.mvp.model.bean.DiskBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.adapter.DiskRaidSetupAdapter
import com.zh.thinnas.ui.viewmodel.RaidViewModel
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

import java.util.Collections

class RaidChoiceActivity : BaseActivity() {

    /**
     * Made visible when a format request is sent, and hidden again by either the success or the
     * error result of mDiskFormat.
     */
    lateinit var progress:ProgressBar

    /**
     * RAID mode code: 0 is raid0, 1 is raid1, 5 is raid5 and 6 is jbod; it holds -1 until initData
     * reads the intent.
     */
    private var mIndex = -1
    /**
     * Shared list behind the adapter; the mDisks observer appends candidates to it and select-all
     * marks every entry.
     */
    var mDatas:MutableList<DiskBean> = Collections.synchronizedList(mutableListOf())
    /**
     * Nullable, so click handlers and observers reach it through ?.; it is set once in initData.
     */
    var adapter: DiskRaidSetupAdapter? =null


    private val linearLayoutManager by lazy{
        WrapContentLinearLayoutManager(this, OrientationHelper.VERTICAL, false)
    }

    private val mRaidViewModel: RaidViewModel by lazy {
        ViewModelProvider(this).get(RaidViewModel::class.java)
    }




    override fun getLayoutId(): Int = R.layout.activity_disk_manager


    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var tv_selectAll:TextView
    private lateinit var tv_config: TextView

    private lateinit var mRecyclerView_device: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout


    override fun initData() {

        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_device = findViewById(R.id.mRecyclerView_device)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        tv_selectAll = findViewById(R.id.tv_selectAll)
        tv_config = findViewById(R.id.tv_config)
        progress = findViewById(R.id.progress)

        iv_back.setOnClickListener{
            finish()
        }


        tv_header_title.text = "选择磁盘"

        // A missing "INDEX" extra yields 0, so mIndex stays -1 only when there is no intent at
        // all.
        intent?.let { mIndex = it.getIntExtra("INDEX",0) }

        // Hands these views to the BaseActivity fields; the mDisks observer later switches
        // mLayoutStatusView between its empty and content states.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        mRecyclerView_device.run {


            // Inside run, a bare adapter means the RecyclerView's own property, so the activity
            // field needs the qualifier here and in the assignment below.
            this@RaidChoiceActivity.adapter = DiskRaidSetupAdapter(this@RaidChoiceActivity,mDatas).apply {
                setOnItemClickListener(object : DiskRaidSetupAdapter.ItemClickListener {
                    override fun onSelectClick(data: DiskBean, position: Int, view: ImageView) {
                        // Toggles the icon view's selected state and copies it into the bean, so
                        // the selection can later be read from the data.
                        view.isSelected = !view.isSelected
                        data.select = view.isSelected

                        if (view.isSelected){
                            view.setImageResource(R.mipmap.icon_selected4)
                        }else{
                            view.setImageResource(R.mipmap.icon_unselected4)
                        }
                    }

                })
            }


            layoutManager = linearLayoutManager
            adapter = this@RaidChoiceActivity.adapter
        }


        // Marks every disk selected and asks the adapter for a full rebind; this handler has no
        // way to deselect.
        tv_selectAll.setOnClickListener {

            if (mDatas.size>0){
                mDatas.forEach {
                    it.select = true
                }
                adapter?.notifyDataSetChanged()
            }

        }


        tv_config.setOnClickListener {

            if (mIndex ==-1){
                showToast("请选择模式")
            }else{
                // This is a plain let, so a null result from a missing adapter still enters the
                // block; TextUtils.isEmpty treats null and "" alike and shows the choose-disk
                // toast.
                adapter?.getSelect().let {
                    LoggerUtils.d("当前选择的磁盘 $it")
                    if (TextUtils.isEmpty(it)){
                        showToast("请选择磁盘")
                    }else{
                        var diskFormat = ""

                        // Counts the comma-separated entries, so a selection string with two
                        // commas gives num 3.
                        var num:Int = if (it == null){
                            0
                        }else{
                            it.split(",").size
                        }

                        // Each mode sets its format name and enforces its own minimum count; an
                        // index outside these four leaves diskFormat empty and skips every count
                        // check.
                        if (mIndex==0){ //raid0
                            diskFormat = "raid0"

                            if (num ==0){
                                showToast("请选择一块磁盘")
                                return@setOnClickListener
                            }


                        }else if (mIndex ==1){ //raid1
                            diskFormat = "raid1"

                            // raid1 needs an even count of at least two: 2 or 4 pass, while 3
                            // fails the parity check below.
                            if (num<2){
                                showToast("请至少选择两块磁盘")
                                return@setOnClickListener
                            }


                            //必须为偶数块
                            if (num%2!=0){
                                showToast("请选择偶数块磁盘")
                                return@setOnClickListener
                            }


                        }else if (mIndex ==5){ //raid5
                            diskFormat = "raid5"

                            if (num<3){
                                showToast("请至少选择三块磁盘")
                                return@setOnClickListener
                            }


                        }else if (mIndex ==6){ //jbod
                            diskFormat = "jbod"
                            if (num<2){
                                showToast("请至少选择两块磁盘")
                                return@setOnClickListener
                            }


                        }


                        // The jbod message leaves out the note that capacity follows the smallest
                        // disk.
                        DialogTipUtil.showTipMessageDialog(
                            this,
                            "格式化硬盘",
                            if (diskFormat == "jbod") {"组建RAID会格式化硬盘\n请确定组建RAID吗？"} else {"组建RAID会格式化硬盘,容量以最小磁盘为准\n请确定组建RAID吗？"} ,
                            "取消",
                            "确定",
                            object : TipInterface {
                                override fun sureClick(value: String) {
                                    // The request is sent only when deviceDiskInfo holds a value;
                                    // otherwise confirming does nothing and the progress bar stays
                                    // hidden. Here it is the selection string from the outer let
                                    // and v is the disk info.
                                    UrlConstant.deviceDiskInfo.value?.let {v ->

                                        mRaidViewModel.doDiskFormat(
                                            it!!,
                                            diskFormat,
                                            v.deviceBean!!
                                        )

                                        progress.visibility = View.VISIBLE

                                    }
                                }

                                override fun cancelClick() {

                                }


                            }
                        )





                    }
                }



            }

        }


        viewModelObserver()

    }

    private fun viewModelObserver(){
        mRaidViewModel.run {

            mDiskFormat.observe(this@RaidChoiceActivity, {

                // runCatching drops any exception thrown while handling a state, so a failing step
                // ends that branch without a message.
                kotlin.runCatching {
                    when (it) {
                        is VmState.Loading -> {
                            showLoading(loadingStyle = LoadingStyle.DialogStyle)
                        }
                        is VmState.Success -> {
                            it.data
                            progress.visibility = View.GONE
                            showToast("raid组建完成")

                            // Posts a bind status so that observers of deviceSpaceChange can react
                            // before HomeActivity opens.
                            UrlConstant.deviceSpaceChange.value = BindSpaceOrUnBindSpaceStatus(AppConstant.SPACE_BIND)
                            startActivity(Intent(this@RaidChoiceActivity, HomeActivity::class.java))


                            dismissLoading()
                        }
                        is VmState.Error -> {
                            progress.visibility = View.GONE
                            showToast(it.error.errorMsg)
                            dismissLoading()
                        }

                    }
                }


            })

            mDisks.observe(this@RaidChoiceActivity,{

                kotlin.runCatching {


                    when(it){

                        is VmState.Loading ->{
                            showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                        }

                        is VmState.Success ->{



                            // Candidates are appended without clearing mDatas, so each successful
                            // load adds to the rows already listed; a null candidates list leaves
                            // mDatas unchanged.
                            it.data.candidates?.let {v ->

                                mDatas.addAll(v)

                            }

                            // Picks the empty or the content view from the list size after the
                            // append.
                            if (mDatas.size==0){
                                mLayoutStatusView?.showEmpty()
                            }else{
                                mLayoutStatusView?.showContent()
                            }


                            adapter?.notifyDataSetChanged()


                            dismissLoading()
                        }

                        is VmState.Error ->{

                            showToast(it.error.errorMsg)
                            dismissLoading()
                        }


                    }




                }

            })
        }
    }


    override fun firstData() {
        super.firstData()

        UrlConstant.deviceDiskInfo.value?.deviceBean?.let {
            // Builds the candidates endpoint from the device's current_url; without a device bean
            // no request is made and the list keeps its initial state.
            mRaidViewModel.doDisks("${it.current_url}/majordom/api/v1/raid/candidates",it)
        }
    }



    companion object{
        /**
         * Stores the mode code under the same "INDEX" key that initData reads.
         */
        fun startActivity(context: AppCompatActivity,index:Int){
            context.startActivity(Intent(context,RaidChoiceActivity::class.java).apply {
                putExtra("INDEX",index)
            })
        }
    }
}
