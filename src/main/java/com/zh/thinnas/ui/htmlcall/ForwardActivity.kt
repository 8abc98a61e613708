/*
 * Lets the user forward one file to a circle along with a typed opinion. The file arrives as the
 * "DATA" extra, which the companion starter puts in. initData binds the views, reads that extra
 * and shows the file's preview and name. firstData asks the view model for the user's circles, and
 * an observer copies them into mData. The selector popup lists mData and stores the chosen entry
 * in mNavigation. The confirm button needs both the text and that choice before it calls
 * doForwardCircle, and a second observer closes the screen when the forward succeeds.
 */
package com.zh.thinnas.ui.htmlcall

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.example.zhouwei.library.CustomPopWindow
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.Navigation
import com.zh.thinnas.mvvm.vmObserver
import com.zh.thinnas.ui.adapter.CirclerNavigationAdapter
import com.zh.thinnas.ui.viewmodel.CircleViewModel
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

import java.util.Collections

class ForwardActivity : BaseActivity(){

    companion object{
        /**
         * The FileBean is put in as a Parcelable extra under "DATA", the same key initData reads
         * back. A null bean is still sent, and the screen then stops after showing its error
         * toast.
         */
        fun startActivity(context: AppCompatActivity,data: FileBean?){
            val intent = Intent(context,ForwardActivity::class.java)
            intent.putExtra("DATA",data)
            context.startActivity(intent)
        }
    }
    private var mFileBean: FileBean? = null
    private lateinit var tv_back: TextView
    private lateinit var tv_header_title: TextView
    private lateinit var iv_add: ImageView
    private lateinit var tv_sure: TextView
    private lateinit var et: EditText
    private lateinit var tv_des: TextView
    private lateinit var ll_type: LinearLayout
    private lateinit var tv_type: TextView
    private lateinit var iv_up_down: ImageView
    /**
     * This list is handed by reference to the popup adapter each time the popup opens, so the
     * observer's clear-and-refill becomes what the next popup shows.
     */
    val mData = Collections.synchronizedList(mutableListOf<Navigation>())
    /**
     * Stays null until the user picks an item in the popup, and the confirm handler refuses to
     * send while it is null.
     */
    var mNavigation : Navigation? = null

    private val mCircleViewModel: CircleViewModel by lazy {
        ViewModelProvider(this)[CircleViewModel::class.java]
    }

    override fun initData() {
        tv_back = findViewById(R.id.tv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        iv_add = findViewById(R.id.iv_add)
        tv_sure = findViewById(R.id.tv_sure)
        et = findViewById(R.id.et)
        tv_des = findViewById(R.id.tv_des)
        ll_type = findViewById(R.id.ll_type)
        tv_type = findViewById(R.id.tv_type)
        iv_up_down = findViewById(R.id.iv_up_down)

        tv_back.setOnClickListener {
            finish()
        }
        intent?.let {
            if (it.hasExtra("DATA")) {
                mFileBean = it.getParcelableExtra("DATA")
            }
        }
        // Returning here leaves only the back button working: the confirm and selector listeners
        // and the view-model observers are never set up for a missing bean.
        if (mFileBean == null) {
            showToast("数据异常")
            return
        }
        tv_sure.setOnClickListener {
            if (TextUtils.isEmpty(et.text)) {
                showToast("请输入你的观点")
                return@setOnClickListener
            }
            if(mNavigation == null){
                showToast("请选择转发的圈子")
                return@setOnClickListener
            }
            // If the chosen circle has a null uid, the click does nothing, with no toast and no
            // request.
            mNavigation!!.uid?.let { it1 -> mCircleViewModel.doForwardCircle(et.text.toString(),mFileBean!!.fileId,it1) }
        }
        mFileBean?.let {
            // A preview is loaded only when the file has a loadable path; otherwise iv_add keeps
            // whatever the layout gave it.
            if(CheckFileType.checkHasLoadPath(it)){
            iv_add.load(URLUtils.getShowUrl(it)){
                target(
                    onStart = { placeholder ->
                        placeholder?.let { drawable -> this@ForwardActivity.iv_add.setImageDrawable(drawable) }
                    },
                    onError = { error ->
                        error?.let { drawable -> this@ForwardActivity.iv_add.setImageDrawable(drawable) }
                    }
                ) { result ->
                    this@ForwardActivity.iv_add.setImageDrawable(result)
                }
                size(ScreenUtil.sScreenWidth3_1)
                error(R.mipmap.icon_error_default)
            }
            }
            tv_des.text = it.fileName
        }

        // An empty mData means the circle list hasn't arrived or came back empty, so a toast is
        // shown instead of an empty popup.
        ll_type.setOnClickListener { view ->
            if(mData.size == 0){
                showToast("没有圈子可选择")
            }else{
                showChoiceFilter(view, tv_type, iv_up_down)

            }
        }
        viewModelObserver()
    }

    private fun viewModelObserver() {
        mCircleViewModel.mAddUserCircleNavigation.vmObserver(this, loadingStyle = LoadingStyle.DialogStyle) { data ->
            mData.clear()
            data.navigations?.let {
                mData.addAll(it)
            }
        }
        // DialogStyle shows a loading dialog while the forward request runs. On success the screen
        // is closed, so it can't be forwarded twice from here.
        mCircleViewModel.mForwardCircle.vmObserver(this, loadingStyle = LoadingStyle.DialogStyle) {
            showToast("转发成功")
            finish()
        }
    }


    private fun showChoiceFilter(view: View, tv_type: TextView, iv_up_down: ImageView) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val circle_choice = CustomPopWindow.PopupWindowBuilder(this).setView(R.layout.popwindow_circle_type)
            .enableBackgroundDark(false) //弹出popWindow时，背景是否变暗
            .enableOutsideTouchableDissmiss(true) //是否PopupWindow 以外触摸dissmiss
            .setBgDarkAlpha(0.5f)
            .setTouchable(true) //pop出来之后，是否可触摸
            .create()

        // The arrow switches to "down" while the popup is open and to "up" only after an item is
        // picked. Dismissing by touching outside leaves it as "down".
        iv_up_down.setImageResource(R.mipmap.icon_circle_down)
        val mRecyclerView: RecyclerView = circle_choice.popupWindow.contentView.findViewById(R.id.mRecyclerView)
        val adapter = CirclerNavigationAdapter(this, mData)
        adapter.setOnItemClickListener(object : CirclerNavigationAdapter.ItemClickListener {
            override fun onItemClick(data: Navigation, position: Int) {
                tv_type.text= data.circleName
                mNavigation = data
                iv_up_down.setImageResource(R.mipmap.icon_circle_up)
                circle_choice.dissmiss()
            }
        })
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = WrapContentLinearLayoutManager(this,RecyclerView.VERTICAL, false)
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        // location[1] is the anchor's top Y in screen coordinates. On a 2000px-tall screen the
        // centre is 1000, so an anchor at y=1200 is in the lower half and the popup is shifted up
        // by 200dp; at y=400 it drops straight below with no offset.
        val mYPosition = location[1]
        val mYScreenCenter = ScreenUtil.sScreenHeight / 2
        LoggerUtils.d("Y: $mYPosition screen: $mYScreenCenter")
        if (mYPosition > mYScreenCenter) {
            circle_choice.showAsDropDown(
                view,
                0,
                -ScreenUtil.dp2px(200f)
            )
        } else {
            circle_choice.showAsDropDown(
                view,
                0,
                ScreenUtil.dp2px(0f)
            )
        }
    }

    override fun firstData() {
        super.firstData()
        // The navigation list is fetched only while mData is still empty, so an already loaded
        // list isn't requested again.
        if(mData.size == 0){
            mCircleViewModel.doAddUserCircleNavigation()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_forward
    }
}
