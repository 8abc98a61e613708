/*
 * Shows pictures either as a flat list or as a list grouped by time, and keeps a side scrollbar in
 * step with the grouped list. initView hands the views and query flags to BaseOperationFragment,
 * then sets up refreshing and the scrollbar. Scrolling the time list turns its scroll offset into
 * a progress value between 0 and 10000, and dragging the bar turns that value back into an item
 * position for the layout manager. mScorllerFromuser stops each direction from feeding the other.
 * After scrolling stops, a delayed handler message fades the bar out.
 */
package com.zh.thinnas.ui.activity.second

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.badoo.mobile.util.WeakHandler
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseOperationFragment
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.adapter.AlbumTimeListAdapter
import com.zh.thinnas.ui.adapter.RandomAdapter
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.PreviewNetworkUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.ScrollBarImage
import com.zh.thinnas.view.TimeSpanSizeLookup
import java.lang.ref.WeakReference

/**
 * 相册列表
 */
class AlbumListSecondImageFragment : BaseOperationFragment() {

    //滚动条
    lateinit var myScrollbar: ScrollBarImage

    //RecyclerView实体类
    private lateinit var mRecyclerView_photo_time: RecyclerView

    /**
     * Flat list used by sort modes 0 and 1; the time list is used by mode 2.
     */
    private lateinit var mRecyclerView_photo: RecyclerView

    //第一个展示的item下标
    private var first: Int = 0

    //最后一个展示的item下标
    private var last: Int = 0

    //item总数
    private var itemCount: Int = 0
    /**
     * Scroll metrics of the time list, kept between onScrolled calls; range only ever grows, and
     * proportion is offset divided by (range - extent).
     */
    private var offset: Int = 0
    private var extent: Int = 0
    private var range: Int = 0
    private var temp: Int = 0
    private var proportion = 0f
    private lateinit var rl_photo_time: RelativeLayout

    //1触摸拖动，0停止滚动
    private var mScorllerFlag = 0

    //当拖动滚动条时候不进行监听回调
    private var mScorllerFromuser = false

    //拖动位置
    private var position = 0
    /**
     * Last progress value the user dragged to; comparing against it tells whether the drag moves
     * forward or backward.
     */
    private var progressPosition = 0
    /**
     * Last item position jumped to; a new jump happens only when the target moves past it in the
     * drag direction, so small jitter does not rescroll.
     */
    private var mScorllerLastpostion = 0

    //列表静止且非用户拖动时，淡出隐藏滚动条
    private val handler = WeakHandler(Handler.Callback {
        // The state is checked when the message arrives, so if scrolling resumed within the 800 ms
        // delay the bar is not faded.
        if (mRecyclerView_photo_time.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            if (!mScorllerFromuser) {
                myScrollbar.animate().alpha(0F).setDuration(200L)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            // Hides the bar only after its alpha reaches 0; a later drag restores
                            // both alpha and visibility.
                            myScrollbar.visibility = View.INVISIBLE
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }

                    })
            }
        }
        // The message is reported as handled, whatever its what value.
        true
    })
    private lateinit var mRefreshLayout: SmartRefreshLayout

    private lateinit var multipleStatusView: MultipleStatusView
    override fun getLayoutId(): Int = R.layout.fragment_album_list_album

    /**
     * 初始化
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDefaultTitle = "相册"
    }

    /**
     * 初始化控件
     */
    override fun initView(view: View) {
        multipleStatusView = view.findViewById<MultipleStatusView>(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        mRecyclerView_photo = view.findViewById<RecyclerView>(R.id.mRecyclerView_photo)
        mRecyclerView_photo_time = view.findViewById<RecyclerView>(R.id.mRecyclerView_photo_time)
        myScrollbar = view.findViewById<ScrollBarImage>(R.id.myScrollbar)
        rl_photo_time = view.findViewById<RelativeLayout>(R.id.rl_photo_time)

        //赋值父类
        mQueryType = "picture"
        // Starts in the flat-list setup that operateLayoutManagerSort also uses for modes 0 and 1.
        mIsRandomFragment = true
        mQueryDataBaseAll = false
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mRecyclerViewRandom = mRecyclerView_photo
        mRecyclerViewTime = mRecyclerView_photo_time

        // initScroller needs the views looked up above, so it must run after them.
        initRefreshLayout()
        initScroller()
    }

    /**
     * 侧边滚动条与时间列表联动
     */
    private fun initScroller() {
        //监听时间列表的滚动
        mRecyclerView_photo_time.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // While the user drags the bar, list scrolling must not write progress back, or
                // the bar would fight the finger.
                if (!mScorllerFromuser) {
                    // The flag is set only on DRAGGING and IDLE, so it stays 1 through the fling
                    // that follows a drag; a scroll started in code, with no drag, leaves it 0 and
                    // does not move the bar.
                    if (mScorllerFlag == 1) {
                        // The largest range seen is kept, so the bar does not jump when the range
                        // briefly shrinks.
                        temp = recyclerView.computeVerticalScrollRange()
                        if (temp > range)
                            range = temp
                        offset = recyclerView.computeVerticalScrollOffset()
                        extent = recyclerView.computeVerticalScrollExtent()
                        // Example: offset 450, range 2000, extent 500 gives 450/1500 = 0.3, which
                        // becomes progress 3000.
                        proportion = (offset * 1.0 / (range - extent)).toFloat()
                        myScrollbar.setProgress(((proportion) * 10000F).toInt())
                        LoggerUtils.d("侧边栏 proportion：" + (((proportion) * 10000F).toInt()))
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                //1触摸拖动
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Showing the bar at full alpha on each new drag undoes any fade from an
                    // earlier stop.
                    mScorllerFlag = newState
                    // The running fade is cancelled first, so the alpha and visibility set below
                    // are applied after it stops.
                    myScrollbar.animate().cancel()
                    myScrollbar.alpha = 1F
                    myScrollbar.visibility = View.VISIBLE
                }
                //0停止滚动
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mScorllerFlag = newState
                    // Queues the fade 800 ms after the list settles.
                    handler.sendEmptyMessageDelayed(1, 800);
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        myScrollbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // b is true only for touch changes, and it gates the onScrolled updates above.
                mScorllerFromuser = b
                if (b) {
                    // The visible window size (last - first) is removed from the count, so the top
                    // of the bar maps to the last position that can sit at the top.
                    first = mLayoutManagerGridTime.findFirstVisibleItemPosition()
                    last = mLayoutManagerGridTime.findLastCompletelyVisibleItemPosition()
                    itemCount = mCommonTimeAdapter?.itemCount?:0
                    if (itemCount > 0) {
                        //计算推动bar
                        position = (1F * i / 10000 * (itemCount - (last - first))).toInt()
                        LoggerUtils.d("侧边栏 itemCount：$itemCount last:$last first:$first i：$i position：$position")
                        if (i > progressPosition) {
                            if (mScorllerLastpostion < position) {
                                mScorllerLastpostion = position
                                // Offset 0 puts the target item at the top of the list.
                                mLayoutManagerGridTime.scrollToPositionWithOffset(
                                    position, 0
                                )
                            }
                            // Updated even when no jump happens, so the direction is always judged
                            // against the latest progress.
                            progressPosition = i
                        } else if (i < progressPosition) {
                            if (mScorllerLastpostion > position) {
                                mScorllerLastpostion = position
                                mLayoutManagerGridTime.scrollToPositionWithOffset(
                                    position, 0
                                )
                            }
                            progressPosition = i
                        }
                    }
                    // Keeps the bar visible while it is being dragged.
                    myScrollbar.visibility = View.VISIBLE
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Clearing the flag lets list scrolling drive the bar again, and the fade is
                // queued just as when the list stops.
                mScorllerFromuser = false
                handler.sendEmptyMessageDelayed(1, 800);
            }

        })
    }

    /**
     * 设置滚动条起止时间
     */
    override fun initScrollBarText() {
        super.initScrollBarText()
        //设置时间
        if (mDatasTime.size > 0) {
            val start: String = mDatasTime[0].title
            val end: String =
                mDatasTime[mDatasTime.size - 1].title
            myScrollbar.seText(start, end)
        }
    }

    /**
     * 随机模式
     */
    override fun initCommonRandomAdapterItemListener() {
        super.initCommonRandomAdapterItemListener()
        if (activity != null) {
            // Rebuilt on each call, and only while the fragment is attached to an activity.
            mCommonRandomAdapter = RandomAdapter(activity!!, mDatasRandom, false)
            (mCommonRandomAdapter as? RandomAdapter)?.setOnItemClickListener(object :
                RandomAdapter.ItemClickListener {
                override fun onMore(data: FileBean, position: Int) {
                    // Returns quietly when there is no AppCompatActivity to host the menu.
                    var activityT = activity as? AppCompatActivity ?: return
                    val marks = MarkUtils.splitMark(data)
                    OperationUtil.showCategoryOperation(activityT,
                        CheckFileType.checkIsDir(data),
                        data.isCollected, marks,
                        { labelADD, adapter ->
                            operateAddLabel(data, adapter)
                        },
                        { labelDel, adapter ->
                            operateDeleteLabel(data, labelDel, adapter)
                        }, {
                            // Operations remove just this file from the shown data when removal
                            // applies.
                            operateAll(it, activityT, data, position, "dir-picture", removeFlag = true, removeData = mutableListOf(data))
                        })

                }

                override fun onItemClick(data: FileBean, position: Int) {
                    var activityT = activity as? AppCompatActivity ?: return
                    // The whole random list goes to the preview, with the tapped file as the
                    // start.
                    PreviewNetworkUtils.sendDatasRandom(activityT, mDatasRandom, data)
                }

            })
        }
    }

    /**
     * 时间模式
     */
    override fun initCommonTimeAdapterItemListener() {
        super.initCommonTimeAdapterItemListener()
        if (activity != null) {
            // The adapter holds the activity through a WeakReference.
            mCommonTimeAdapter = AlbumTimeListAdapter(
                WeakReference(activity!!),
                mDatasTime
            )
            // The span lookup is built from this adapter and the grid manager, and it is set
            // before the adapter is attached.
            val timeSpanSizeLookup =
                TimeSpanSizeLookup(
                    mCommonTimeAdapter!!,
                    mLayoutManagerGridTime
                )
            mLayoutManagerGridTime.spanSizeLookup = timeSpanSizeLookup
            mRecyclerView_photo_time.adapter = mCommonTimeAdapter
            mCommonTimeAdapter?.setPresenter(mPathViewModel)
            mCommonTimeAdapter?.setOnItemClickListener(object :
                AlbumTimeListAdapter.ItemClickListener {
                override fun onhederClick(category: Int, isChoose: Boolean) {
                    // Toggling a header applies the selection to its whole group.
                    mCommonTimeAdapter?.headerSelect(category, isChoose)
                }

                override fun onItemSelect(category: Int, position: Int, isChoose: Boolean) {
                    mCommonTimeAdapter?.itemSelect(
                        category,
                        position,
                        isChoose
                    )
                }

                override fun onItemLongClick(category: Int, position: Int, data: Boolean) {
                    var activityT = activity as? AppCompatActivity ?: return
                    // The group index is range-checked; a null data list or a missing item skips
                    // the menu.
                    if (category >= 0 && category < mDatasTime.size) {
                        val albumPhotoEntity =
                            mDatasTime[category].data?.get(position)
                        albumPhotoEntity?.let {

                            OperationUtil.showFileOperation(
                                activityT,
                                albumPhotoEntity.isCollected,
                                { it1 ->
                                    operateAll(
                                        it1,
                                        activityT,
                                        albumPhotoEntity,
                                        position,
                                        "dir-picture",
                                        removeFlag = true,
                                        removeData = mutableListOf(albumPhotoEntity)
                                    )
                                })
                        }
                    }

                }

                override fun onItemClick(category: Int, position: Int, data: Boolean) {
                    // A bad index or null group data is caught here and sent to the crash reporter
                    // rather than crashing the tap.
                    try {
                        var activityT = activity as? AppCompatActivity ?: return
                        PreviewNetworkUtils.sendDatasAlbumTime(
                            activityT,
                            mDatasTime,
                            mDatasTime[category].data!![position]
                        )
                    } catch (e: Exception) {
                        CrashReport.postCatchedException(e)
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * 设置管理器
     */
    override fun operateLayoutManagerSort() {
        // Modes 0 and 1 set the same state: the flat list is shown, and the time list and its
        // container, which holds the bar, are hidden. Mode 2 shows the time list and queries the
        // whole database.
        if (mLayoutManagerSort == 0) {
            mIsRandomFragment = true
            mQueryDataBaseAll = false
            mRecyclerView_photo_time.visibility = View.GONE
            rl_photo_time.visibility = View.GONE
            mRecyclerView_photo.visibility = View.VISIBLE
        } else if (mLayoutManagerSort == 1) {
            mIsRandomFragment = true
            mQueryDataBaseAll = false
            mRecyclerView_photo_time.visibility = View.GONE
            rl_photo_time.visibility = View.GONE
            mRecyclerView_photo.visibility = View.VISIBLE
        } else if (mLayoutManagerSort == 2) {
            mIsRandomFragment = false
            mQueryDataBaseAll = true
            mRecyclerView_photo.visibility = View.GONE
            mRecyclerView_photo_time.visibility = View.VISIBLE
            rl_photo_time.visibility = View.VISIBLE
        }
        // Reloads data on each call, so the query flags set above must come first.
        firstData()
    }

    override fun onDestroyView() {
        // Drops any queued fade so the callback cannot run after the views are destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
