/*
 * Shows the audio files of one folder in a list and keeps a bottom player bar in step with a bound
 * MusicService. Taps on list items, the play button or the play-order buttons go through
 * startMusicService. That method binds the service on first use; once bound, it hands the service
 * the whole mDatas list, a start index and mPlaySort. The service reports back through
 * mServiceListener and the bar redraws from those callbacks. mCurrentPosition and mIsBind are
 * shared by every path. Because the first bind finishes asynchronously, the track index must be
 * stored before binding so onServiceConnected can start the right track.
 */
package com.zh.thinnas.ui.activity.second

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseOperationActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.coroutineHandDataMain
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.FileAudioDatasBean
import com.zh.thinnas.model.MusicBusBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.service.MusicService
import com.zh.thinnas.ui.adapter.AudioCenterAdapter
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileTypeSortUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.view.MultipleStatusView

import org.greenrobot.eventbus.EventBus

/**
 * Fields it uses but does not declare, such as mDatas, mCurrentFile, mQueryType, mCommonAdapter
 * and mFileOperateViewModel, are inherited from BaseOperationActivity.
 */
class AVAudioListSecondActivity : BaseOperationActivity(){

    /**
     * Forwards playback callbacks from the service to the bottom bar; it is attached again in
     * itemPlay, serviceSetListener and onActivityResult.
     */
    private val mServiceListener = object : MusicService.PlayListener {

        override fun onStartPlay(data: FileBean, position: Int) {
            tv_name_bottom.text =data.fileName
        }

        override fun onPlaying(currentDuration: Int, duration: Int) {
            tv_file_time_bottom.text = TimeUtils.getTimeString(currentDuration)
            tv_all_time_bottom.text = TimeUtils.getTimeString(duration)
        }

        // Runs inside coroutineHandDataMain. While the screen is stopped (mResume false) the bar
        // is hidden instead of updated.
        override fun onPlaying(data: MusicBusBean) {
            coroutineHandDataMain(this@AVAudioListSecondActivity, {
                if (!mResume) {
                    cl_bottom.visibility = View.GONE
                } else {
                    changebottom(data.position, data.status, data.hideAdd)
                }
            })
        }

        override fun onPausePlay() {

        }

        override fun onStartPre(str: String) {
            tv_file_time_bottom.setText("正在加载中...")
        }

        override fun onPlayError(error: String) {
            tv_file_time_bottom.setText("获取文件路径失败")
        }
    }

    /**
     * Set in onServiceConnected and never cleared, so mIsBind, not a null check on this field,
     * tells whether the binding is live.
     */
    var mMusicService: MusicService? = null
    private var mRotate: Animation? = null

    /**
     * True only between onServiceConnected and onServiceDisconnected; decides whether
     * startMusicService pushes data or binds first.
     */
    var mIsBind = false
    /**
     * True between onResume and onStop; read by the listener to hide the bar while the screen is
     * not visible.
     */
    var mResume = false

    /**
     * Persisted through Preference under "audio_play_sort", with "recycle" as the default; this
     * screen writes only "recycle", "random" or "onlyone".
     */
    private var mPlaySort by Preference("audio_play_sort", "recycle")
    /**
     * Index into mDatas of the track the bottom bar refers to.
     */
    private var mCurrentPosition = 0

    /**
     * Unbinds before clearing the listener. stopMusicService swallows the error when nothing was
     * ever bound.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        stopMusicService()
        super.onDestroy()
        mMusicService?.setListener(null)
    }

    override fun onStop() {
        super.onStop()
        mResume = false
    }

    override fun onResume() {
        mResume = true
        super.onResume()
    }

    /**
     * Runs on return from the detail screen, whatever the request code, and copies the service's
     * current track, times, play order and status back into the bar, then reattaches the listener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mMusicService?.let {
            val fileBean = it.currentFileBean()
            fileBean?.let { f ->
                tv_name_bottom.text = f.fileName
                val size = mDatas.size
                val currentPlayPosition = it.currentPlayPosition()
                // Copies the service index only if it exists in this list; with 5 items, an index
                // of 7 leaves mCurrentPosition unchanged.
                if (currentPlayPosition in 0 until size)
                    mCurrentPosition = it.currentPlayPosition()
            }
            tv_file_time_bottom.text = TimeUtils.getTimeString(it.currentPosition())
            tv_all_time_bottom.text = TimeUtils.getTimeString(it.duration())
            // Takes the play order from the service so a change made on the detail screen shows
            // here, and persists it.
            mPlaySort = it.getPlaySort()
            setPlaySortImageView()
            cl_bottom.visibility = View.VISIBLE
            // Statuses 1, 2 and 6 show the pause icon and spin the cover, 3 and 4 show the play
            // icon and stop it, and 5 shows the play icon with an error text; any other value
            // changes nothing.
            when (it.playStatus) {
                1, 2, 6 -> {
                    iv_play.setImageResource(R.mipmap.icon_audio_bottom_pause)
                    if (mRotate == null)
                        mRotate = AnimationUtils.loadAnimation(this, R.anim.audio_rotate)
                    mRotate?.let {
                        iv_header_bottom.animation = it
                        iv_header_bottom.startAnimation(it)
                    }
                }
                3, 4 -> {
                    iv_play.setImageResource(R.mipmap.icon_audio_bottom_play)
                    iv_header_bottom.clearAnimation()
                }
                5 -> {
                    iv_play.setImageResource(R.mipmap.icon_audio_bottom_play)
                    tv_file_time_bottom.setText("播放出错")
                }
            }
            it.setListener(mServiceListener)
        }
    }

    /**
     * Same status-to-icon mapping as onActivityResult, without touching the name, play order or
     * bar visibility; called once the service connects.
     */
    private fun serviceSetListener() {
        mMusicService?.let {
            it.setListener(mServiceListener)
            tv_file_time_bottom.text = TimeUtils.getTimeString(it.currentPosition())
            tv_all_time_bottom.text = TimeUtils.getTimeString(it.duration())
            when (it.playStatus) {
                1, 2, 6 -> {
                    iv_play.setImageResource(R.mipmap.icon_audio_bottom_pause)
                    if (mRotate == null)
                        mRotate = AnimationUtils.loadAnimation(this, R.anim.audio_rotate)
                    mRotate?.let {
                        iv_header_bottom.animation = it
                        iv_header_bottom.startAnimation(it)
                    }
                }
                3, 4 -> {
                    iv_play.setImageResource(R.mipmap.icon_audio_bottom_play)
                    iv_header_bottom.clearAnimation()
                }
                5 -> {
                    iv_play.setImageResource(R.mipmap.icon_audio_bottom_play)
                    tv_file_time_bottom.setText("播放出错")
                }
                else -> {}
            }
        }
    }

    lateinit var tv_name_bottom: TextView
    private lateinit var iv_play: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var iv_header_bottom: ImageView
    lateinit var tv_file_time_bottom: TextView
    lateinit var tv_all_time_bottom: TextView
    lateinit var cl_bottom: ConstraintLayout
    private lateinit var tv_header_des: TextView
    private lateinit var iv_back: ImageView

    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRecyclerView_av: RecyclerView

    private lateinit var iv_search: ImageView
    private lateinit var iv_upload: ImageView
    private lateinit var iv_setting: ImageView
    private lateinit var iv_close: ImageView
    private lateinit var rl_play_title: RelativeLayout
    private lateinit var iv_play_title: ImageView
    private lateinit var rl_play_sort_title: RelativeLayout
    private lateinit var rl_play_only_title: RelativeLayout
    private lateinit var iv_play_sort_title: ImageView
    private lateinit var iv_play_only_title: ImageView

    override fun getLayoutId(): Int {
        return R.layout.activity_audio_category
    }

    /**
     * Binds every view before anything else uses them, then registers for EventBus, reads the
     * folder passed in under "DATA" and wires the click handlers.
     */
    override fun initData() {
        tv_name_bottom = findViewById(R.id.tv_name_bottom)
        cl_bottom = findViewById(R.id.cl_bottom)
        iv_play = findViewById(R.id.iv_play)
        tv_header_title = findViewById(R.id.tv_header_title)
        iv_header_bottom = findViewById(R.id.iv_header_bottom)
        tv_file_time_bottom = findViewById(R.id.tv_file_time_bottom)
        tv_all_time_bottom = findViewById(R.id.tv_all_time_bottom)
        tv_header_des =findViewById(R.id.tv_header_des)

        iv_back = findViewById(R.id.iv_back)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRecyclerView_av = findViewById(R.id.mRecyclerView_av)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)

        iv_search =findViewById(R.id.iv_search)
        iv_upload =findViewById(R.id.iv_upload)
        iv_setting =findViewById(R.id.iv_setting)
        iv_close =findViewById(R.id.iv_close)
        rl_play_title = findViewById(R.id.rl_play_title)
        iv_play_title = findViewById(R.id.iv_play_title)
        rl_play_sort_title  = findViewById(R.id.rl_play_sort_title)
        rl_play_only_title  = findViewById(R.id.rl_play_only_title)
        iv_play_sort_title  = findViewById(R.id.iv_play_sort_title)
        iv_play_only_title  = findViewById(R.id.iv_play_only_title)

        EventBus.getDefault().register(this)

        // mQueryType is also passed to the sort dialog in operateSetting.
        mQueryType = "audio"
        mShowCreateCategory = false

        intent?.let {
            if(it.hasExtra("DATA")){
                val parcelableExtra = it.getParcelableExtra<FileBean>("DATA")
                parcelableExtra?.let {  p ->
                    mCurrentFile = p
                }
            }
            // The subtitle is a fixed label when fileId is empty; otherwise it shows the folder's
            // dir_type_audio_count followed by a suffix.
            mCurrentFile?.let {
                tv_header_title.text = it.fileName
                if (TextUtils.isEmpty(it.fileId)){
                    tv_header_des.text = "音频"
                }else{
                    tv_header_des.text = it.dir_type_audio_count.toString() + "个音频"
                }
            }
        }
        iv_back.setOnClickListener {
            finish()
        }
        // Uses the same "dir-audio" type string that is passed to showAddFile and operateAll.
        mCurrentFile?.fileType = "dir-audio"
        // Hands this screen's views to the base class fields it works with.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mRecyclerView = mRecyclerView_av
        iv_search.setOnClickListener {
            // Playback is paused before the search screen opens.
            pauseMusicService()
            StartActivityUtils.startSearchActivity(this)
        }
        iv_upload.setOnClickListener {
            showAddFile("dir-audio", 2, iv_setting)
        }
        iv_setting.setOnClickListener {
            operateSetting()
        }
        // Hides the bar and pauses with status 4, which the status mapping shows with the play
        // icon and no rotation.
        iv_close.setOnClickListener {
            cl_bottom.visibility =View.GONE
            mMusicService?.pausePlayMusic(4)
        }
        setPlaySortImageView()
        // Each play-order button does nothing when its icon is already selected;
        // setPlaySortTitleImageView checks the same flag again.
        rl_play_title.setOnClickListener {
            if (!iv_play_title.isSelected) {
                setPlaySortTitleImageView(0)
            }
        }
        rl_play_sort_title.setOnClickListener {
            if (!iv_play_sort_title.isSelected) {
                setPlaySortTitleImageView(1)
            }
        }
        rl_play_only_title.setOnClickListener {
            if (!iv_play_only_title.isSelected) {
                setPlaySortTitleImageView(2)
            }
        }

        // When bound: status 2 pauses with status 3, status 3 or 6 resumes, status 5 skips to the
        // next track, and any other status restarts at mCurrentPosition. When not bound, it starts
        // from index 0.
        iv_play.setOnClickListener {
            if (mIsBind) {
                mMusicService?.let {
                    if (it.playStatus == 2) {
                        iv_play.setImageResource(R.mipmap.icon_audio_bottom_play)
                        mMusicService?.pausePlayMusic(3)
                        return@setOnClickListener
                    }
                }
                if (mMusicService?.playStatus == 3 || mMusicService?.playStatus == 6) {
                    iv_play.setImageResource(R.mipmap.icon_audio_bottom_pause)
                    mMusicService?.resumePlayMusic()
                    return@setOnClickListener
                }
                mMusicService?.let {
                    if (it.playStatus == 5) {
                        mMusicService?.playNext()
                        return@setOnClickListener
                    }
                }
                startMusicService(mCurrentPosition)
            } else {
                // Not bound yet: startMusicService stores index 0 and binds, and
                // onServiceConnected then starts that track.
                startMusicService(0)
            }
        }
        // Opens the detail screen with request code 1 so onActivityResult resyncs the bar. The
        // list and index go out as a sticky EventBus event, which stays available if the detail
        // screen subscribes after it is posted.
        cl_bottom.setOnClickListener {
            val intent =Intent(this, AVAudioDetailSecondActivity::class.java)
            intent.putExtra("DATA",true)
            intent.putExtra("INDEX",mCurrentPosition)
            startActivityForResult(intent,1)
            EventBus.getDefault().postSticky(FileAudioDatasBean(mDatas, mCurrentPosition))
        }
        initRefreshLayout()
        viewModelObserver()
    }

    /**
     * Swaps in the audio adapter over the shared mDatas list before attaching item callbacks.
     */
    override fun initCommonAdapterItemListener() {
        super.initCommonAdapterItemListener()
        mCommonAdapter = AudioCenterAdapter(this,mDatas)
        mLayoutManagerSort =1
        (mCommonAdapter as? AudioCenterAdapter)?.setOnItemClickListener(object : AudioCenterAdapter.ItemClickListener {
            override fun onDelete(data: FileBean, position: Int) {
                operateDelete(this@AVAudioListSecondActivity, data, position)
            }

            // Builds the label list from the file, then opens the operation sheet. Its callbacks
            // add a label, delete a label, or run a named operation with this single file as the
            // removal set.
            override fun onMore(data: FileBean, position: Int) {
                val labels = MarkUtils.splitMark(data)
                OperationUtil.showCategoryOperation(this@AVAudioListSecondActivity,
                    CheckFileType.checkIsDir(data), data.isCollected, labels, { _: BottomLabelEntity, adapter: BottomLableAdapter ->
                        operateAddLabel(data, adapter)
                    },{ labelDel: BottomLabelEntity, adapter: BottomLableAdapter ->
                             operateDeleteLabel(data, labelDel, adapter)
                         }, {  str ->
                    operateAll(str, this@AVAudioListSecondActivity, data, position, "dir-audio", removeFlag = true, removeData = mutableListOf(data), downloadFlag = false, requestCode = 0)
                },true)
            }

            override fun onItemClick(data: FileBean, position: Int) {
                itemPlay(position)
            }

            // While the bar is visible and the service is missing or in status 2, a preview tap
            // just plays the item. Otherwise it opens the detail screen; the DATA flag says
            // whether status 2 was active. The intent carries mCurrentPosition, while the sticky
            // event carries the tapped position.
            override fun onPreviewClick(data: FileBean, position: Int) {
                if (cl_bottom.visibility != View.GONE && (mMusicService == null || mMusicService!!.playStatus == 2)) {
                    itemPlay(position)
                }else{
                    val intent =Intent(this@AVAudioListSecondActivity, AVAudioDetailSecondActivity::class.java)
                    intent.putExtra("DATA",mMusicService != null && mMusicService!!.playStatus == 2)
                    intent.putExtra("INDEX",mCurrentPosition)
                    startActivityForResult(intent,1)
                    EventBus.getDefault().postSticky(FileAudioDatasBean(mDatas, position))
                }
            }
        })
    }


    /**
     * Handles the results of deletions. Loading shows a spinner, and every Success or Error
     * dismisses it.
     */
    private fun viewModelObserver(){
        mFileOperateViewModel.mDeleteFileList.observe(this, { result ->
            result?.runCatching {
                when(result){
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.NoStyle)
                    }
                    is VmState.Success -> {
                        val data = result.data
                        if (mIsBind) {
                            // Only when bound and the track now playing is among the deleted files
                            // are those files removed from mDatas here. An empty list then pauses
                            // with status 4; otherwise playback restarts at index 0 with the bar
                            // reset.
                            mMusicService?.let { ms -> ms.currentFileBean()?.let { fms ->
                                data.fileBeans.let { fileBeans ->
                                    if(fileBeans.contains(fms)){
                                        mDatas.removeAll(fileBeans)
                                        if (mDatas.size ==0) {
                                            ms.pausePlayMusic(4)
                                        } else {
                                            startMusicService(0)
                                            tv_name_bottom.text =mDatas[0].fileName
                                            tv_file_time_bottom.text ="00:00"
                                            tv_all_time_bottom.text ="00:00"
                                        }
                                    }
                                }
                            }
                            }
                        }
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        showToast(this@AVAudioListSecondActivity,result.error.errorMsg)
                        result.error.let {
                        }
                        dismissLoading()
                    }
                }
            }
        })
    }

    /**
     * Shows a spinner and resets the bar to the tapped track at 00:00; changebottom dismisses the
     * spinner when the service reports. With status 2 and the same track, it only dismisses the
     * spinner. With status 3 and the same track, it resumes. In every other case it sets
     * mCurrentPosition and starts the tapped track.
     */
    private fun itemPlay(position: Int){
        showLoading(loadingStyle = LoadingStyle.NoStyle)
        mMusicService?.setListener(mServiceListener)
        cl_bottom.visibility = View.VISIBLE
        tv_name_bottom.text =mDatas[position].fileName
        tv_file_time_bottom.text ="00:00"
        tv_all_time_bottom.text ="00:00"
        if (mIsBind) {
            if (mMusicService?.playStatus == 2) {
                if (mCurrentPosition!= position) {
                    mCurrentPosition = position
                    startMusicService(position)
                } else {
                    dismissLoading()
                }
                return
            }
            if (mMusicService?.playStatus == 3) {
                if (mCurrentPosition!= position) {
                    mCurrentPosition = position
                    startMusicService(position)
                }else{
                    mMusicService?.resumePlayMusic()
                }
                return
            }
            mCurrentPosition = position
            startMusicService(position)
        } else {
            mCurrentPosition = position
            startMusicService(position)
        }
    }

    /**
     * The first block reorders mDatas for the chosen sort. The second stores the result in
     * mQuerySort and redraws the adapter.
     */
    override fun operateSetting() {
        super.operateSetting()
        // The sort dialog reports the chosen sort to its callback, and coroutineHandData then runs
        // the two blocks described above.
        FileTypeSortUtils.sort_batch_name_time_size(this,mQueryType,mDatas,{
            coroutineHandData(this, {
                FileTypeSortUtils.handle_batch_name_time_size(it,mDatas, mCommonAdapter)
            }, {
                mQuerySort = it
                mCommonAdapter?.notifyDataSetChanged()
            })
        })
    }

    /**
     * mCurrentPosition is set before any bind so onServiceConnected can call back into this method
     * with the same index. Once bound, the full list, index and play order are sent to the service
     * together.
     */
    fun startMusicService(position: Int) {
        mCurrentPosition = position
        if (mIsBind) {
            mMusicService?.setDatas(
                mDatas,
                position,
                mPlaySort
            )
        } else {
            val intent = Intent(this, MusicService::class.java)
            // The play order also travels in the bind intent under "DATA".
            intent.putExtra("DATA", mPlaySort)
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    private fun stopMusicService() {
        // unbindService throws IllegalArgumentException for a connection that was never bound, and
        // runCatching absorbs it.
        runCatching {
            unbindService(serviceConnection)
        }
    }

    /**
     * Acts only when bound and in status 2, switching to the play icon and pausing with status 3.
     */
    private fun pauseMusicService() {
        if (mIsBind) {
            mMusicService?.let {
                if (it.playStatus == 2) {
                    iv_play.setImageResource(R.mipmap.icon_audio_bottom_play)
                    it.pausePlayMusic(3)
                }
            }
        }
    }

    /**
     * Binding uses BIND_AUTO_CREATE, so the service is created on demand, and the connection is
     * released in onDestroy.
     */
    private val serviceConnection = object : ServiceConnection {
        // Only the flag is cleared; mMusicService keeps its old reference.
        override fun onServiceDisconnected(name: ComponentName) {
            mIsBind = false
            LoggerUtils.d("onServiceDisconnected")
        }

        // After taking the service from its binder and giving it mPathViewModel, it attaches the
        // listener and calls startMusicService again. That call now takes the bound branch and
        // sends the list with the stored index.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mIsBind = true
            mMusicService = (service as MusicService.MusicBinder).service
            mMusicService?.setPresenter(mPathViewModel)
            serviceSetListener()
            startMusicService(mCurrentPosition)
            LoggerUtils.d("onServiceConnected")
        }
    }

    /**
     * hideAdd true shows the bar and spins the cover, and false hides the bar. The index and icon
     * change only for an index inside mDatas; position -1 changes visibility alone. Here only
     * statuses 2 and 6 show the pause icon, so status 1 shows the play icon.
     */
    fun changebottom(position: Int, status: Int, hideAdd: Boolean = false) {
        dismissLoading()
        val mDatas = mDatas
        if (hideAdd) {
            cl_bottom.visibility = View.VISIBLE
            if (mRotate == null)
                mRotate = AnimationUtils.loadAnimation(
                    this,
                    R.anim.audio_rotate
                )
            mRotate?.let {
                iv_header_bottom.animation = it
                iv_header_bottom.startAnimation(it)
            }
        } else {
            cl_bottom.visibility = View.GONE
        }

        if (position in 0 until (mDatas.size)) {
            mCurrentPosition = position
            if (status == 2 || status == 6) {
                iv_play.setImageResource(R.mipmap.icon_audio_bottom_pause)
            } else {
                iv_play.setImageResource(R.mipmap.icon_audio_bottom_play)
                iv_header_bottom.clearAnimation()
            }
        }
    }

    /**
     * Sets the selected flag and icon for the stored play order. Any value other than the three
     * known ones leaves the icons as they are.
     */
    private fun setPlaySortImageView(){
        when(mPlaySort) {
            "recycle" -> {
                iv_play_title.isSelected =true
                iv_play_sort_title.isSelected =false
                iv_play_only_title.isSelected =false
                mPlaySort = "recycle"
                iv_play_title.setImageResource(R.mipmap.icon_auido_play_top_selected)
                iv_play_sort_title.setImageResource(R.mipmap.icon_play_random_unselected)
                iv_play_only_title.setImageResource(R.mipmap.icon_play_only_unselected)
            }
            "random" -> {
                iv_play_sort_title.isSelected =true
                iv_play_title.isSelected =false
                iv_play_only_title.isSelected =false
                mPlaySort = "random"
                iv_play_sort_title.setImageResource(R.mipmap.icon_play_random_selected)
                iv_play_title.setImageResource(R.mipmap.icon_auido_play_top_unselected)
                iv_play_only_title.setImageResource(R.mipmap.icon_play_only_unselected)
            }
            "onlyone" -> {
                iv_play_only_title.isSelected =true
                iv_play_title.isSelected =false
                iv_play_sort_title.isSelected =false
                mPlaySort = "onlyone"
                iv_play_only_title.setImageResource(R.mipmap.icon_play_only_selected)
                iv_play_sort_title.setImageResource(R.mipmap.icon_play_random_unselected)
                iv_play_title.setImageResource(R.mipmap.icon_auido_play_top_unselected)
            }
        }
    }

    /**
     * 0 selects "recycle", 1 selects "random" and any other value selects "onlyone". Afterwards
     * the order is pushed to the service if one exists. With no service, an empty list shows a
     * toast; otherwise playback starts.
     */
    private fun setPlaySortTitleImageView(position: Int){
        when(position) {
            0 -> {
                if (!iv_play_title.isSelected) {
                    iv_play_title.isSelected = true
                    iv_play_sort_title.isSelected = false
                    iv_play_only_title.isSelected = false
                    mPlaySort = "recycle"
                    iv_play_title.setImageResource(R.mipmap.icon_auido_play_top_selected)
                    iv_play_sort_title.setImageResource(R.mipmap.icon_play_random_unselected)
                    iv_play_only_title.setImageResource(R.mipmap.icon_play_only_unselected)
                }
            }
            1 -> {
                if (!iv_play_sort_title.isSelected) {
                    iv_play_sort_title.isSelected = true
                    iv_play_title.isSelected = false
                    iv_play_only_title.isSelected = false
                    mPlaySort = "random"
                    iv_play_sort_title.setImageResource(R.mipmap.icon_play_random_selected)
                    iv_play_title.setImageResource(R.mipmap.icon_auido_play_top_unselected)
                    iv_play_only_title.setImageResource(R.mipmap.icon_play_only_unselected)
                }
            }
            else -> {
                if (!iv_play_only_title.isSelected) {
                    iv_play_only_title.isSelected = true
                    iv_play_title.isSelected = false
                    iv_play_sort_title.isSelected = false
                    mPlaySort = "onlyone"
                    iv_play_only_title.setImageResource(R.mipmap.icon_play_only_selected)
                    iv_play_sort_title.setImageResource(R.mipmap.icon_play_random_unselected)
                    iv_play_title.setImageResource(R.mipmap.icon_auido_play_top_unselected)
                }
            }
        }

        mMusicService?.let {
            mMusicService?.setPlaySort(mPlaySort)
        } ?:run {
            if (mDatas.size == 0) {
                showToast(this, "没有音乐")
            }else {
                showLoading(loadingStyle = LoadingStyle.NoStyle)
                cl_bottom.visibility = View.VISIBLE
                // "recycle" and "onlyone" start at index 0, while "random" picks a uniform index;
                // with 4 files that is one of 0 to 3.
                if (mPlaySort == "recycle" || mPlaySort == "onlyone") {
                    startMusicService(0)
                } else {
                    startMusicService((0 until (mDatas.size)).random())
                }
            }
        }
    }

    companion object{
        /**
         * Passes the folder under "DATA", where initData reads it back. The Parcelable cast
         * selects that putExtra overload.
         */
        fun startActivity(context: Context, fileBean: FileBean){
            val intent = Intent(context, AVAudioListSecondActivity::class.java)
            intent.putExtra("DATA", fileBean as Parcelable)
            context.startActivity(intent)
        }
    }

}
