/*
 * Shows a report form for a bookmark passed in through the intent, where the user picks one of
 * eight reasons and may add free text. The click handlers keep at most one reason selected and
 * store its label in mReasion, which the submit button checks before calling the view model. The
 * view model's report state is observed to show a loading dialog, then close the page on success
 * or show the error message on failure.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.BookMarkBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.viewmodel.BookMarkViewModel

//下载发现的内容
class DownloadDiscoverReportActivity : BaseActivity() {

    /**
     * Read from the "DATA" extra in initData; if it is null, setup stops early and only the back
     * button gets a listener.
     */
    private var mData: BookMarkBean? = null // 请求参数
    private lateinit var radioButton1: RadioButton
    private lateinit var radioButton2: RadioButton
    private lateinit var radioButton3: RadioButton
    private lateinit var radioButton4: RadioButton
    private lateinit var radioButton5: RadioButton
    private lateinit var radioButton6: RadioButton
    private lateinit var radioButton7: RadioButton
    private lateinit var radioButton8: RadioButton
    private lateinit var et_report: EditText
    /**
     * Label of the chosen reason; an empty string means no reason is selected, and submit refuses
     * to send in that case.
     */
    private var mReasion: String = ""
    private lateinit var tv_back: TextView
    private lateinit var tv_name: TextView
    private lateinit var tv_sure: TextView

    companion object {
        /**
         * Stores the bean under "DATA", the same key that initData reads back with
         * getParcelableExtra, so the bean must be parcelable.
         */
        fun startActivity(context: Context, bean: BookMarkBean) {
            val intent = Intent(context, DownloadDiscoverReportActivity::class.java)
            intent.putExtra("DATA", bean)
            context.startActivity(intent)
        }
    }

    /**
     * Created on first access and scoped to this activity through ViewModelProvider.
     */
    private val mBookMarkViewModel: BookMarkViewModel by lazy {
        ViewModelProvider(this).get(
            BookMarkViewModel::class.java
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_discover_report

    override fun initData() {

        tv_back = findViewById(R.id.tv_back)
        tv_name = findViewById(R.id.tv_name)
        radioButton1 = findViewById(R.id.radioButton1)
        radioButton2 = findViewById(R.id.radioButton2)
        radioButton3 = findViewById(R.id.radioButton3)
        radioButton4 = findViewById(R.id.radioButton4)
        radioButton5 = findViewById(R.id.radioButton5)
        radioButton6 = findViewById(R.id.radioButton6)
        radioButton7 = findViewById(R.id.radioButton7)
        radioButton8 = findViewById(R.id.radioButton8)
        tv_sure = findViewById(R.id.tv_sure)
        et_report = findViewById(R.id.et_report)

        tv_back.setOnClickListener { finish() }

        // Returning here skips the radio button setup and the observer registration, so a missing
        // bean leaves the form unusable except for going back.
        mData = intent?.getParcelableExtra("DATA")
        if (mData == null) {
            showToast("数据异常")
            return
        }

        tv_name.setText(mData?.name)

        changeRadioButtonSize(radioButton1)
        changeRadioButtonSize(radioButton2)
        changeRadioButtonSize(radioButton3)
        changeRadioButtonSize(radioButton4)
        changeRadioButtonSize(radioButton5)
        changeRadioButtonSize(radioButton6)
        changeRadioButtonSize(radioButton7)
        changeRadioButtonSize(radioButton8)
        radioButtonClick()
        // A reason is required before sending, while the text from et_report is optional and may
        // be empty.
        tv_sure.setOnClickListener {
            if (TextUtils.isEmpty(mReasion)) {
                showToast("请选择举报原因")
                return@setOnClickListener
            }
            mData?.let {
                mBookMarkViewModel.doReportBookmark(
                    it.mark_id,
                    mReasion,
                    et_report.text.toString()
                )
            }
        }
    }

    /**
     * 全部隐藏
     */
    private fun allRadioButtonHide() {
        // Clearing every button before a toggle keeps at most one reason selected.
        radioButton1.isSelected = false
        radioButton2.isSelected = false
        radioButton3.isSelected = false
        radioButton4.isSelected = false
        radioButton5.isSelected = false
        radioButton6.isSelected = false
        radioButton7.isSelected = false
        radioButton8.isSelected = false
    }

    /**
     * RadioButton 点击事件
     */
    private fun radioButtonClick() {
        // Each handler saves the old state, clears all buttons, then inverts the old state.
        // Tapping a button that is already selected leaves nothing selected and sets mReasion to
        // empty. Tapping button 5 while button 3 is selected clears 3, selects 5 and stores the
        // label of 5.
        radioButton1.setOnClickListener {
            val selected = it.isSelected
            allRadioButtonHide()
            it.isSelected = !selected
            mReasion = if (it.isSelected) "广告营销" else ""
        }
        radioButton2.setOnClickListener {
            val selected = it.isSelected
            allRadioButtonHide()
            it.isSelected = !selected
            mReasion = if (it.isSelected) "时政反动" else ""
        }
        radioButton3.setOnClickListener {
            val selected = it.isSelected
            allRadioButtonHide()
            it.isSelected = !selected
            mReasion = if (it.isSelected) "色情低俗" else ""

        }
        radioButton4.setOnClickListener {
            val selected = it.isSelected
            allRadioButtonHide()
            it.isSelected = !selected
            mReasion = if (it.isSelected) "血腥暴力" else ""
        }
        radioButton5.setOnClickListener {
            val selected = it.isSelected
            allRadioButtonHide()
            it.isSelected = !selected
            mReasion = if (it.isSelected) "文不对题" else ""
        }
        radioButton6.setOnClickListener {
            val selected = it.isSelected
            allRadioButtonHide()
            it.isSelected = !selected
            mReasion = if (it.isSelected) "欺诈信息" else ""
        }
        radioButton7.setOnClickListener {
            val selected = it.isSelected
            allRadioButtonHide()
            it.isSelected = !selected
            mReasion = if (it.isSelected) "版权侵犯" else ""
        }
        radioButton8.setOnClickListener {
            val selected = it.isSelected
            allRadioButtonHide()
            it.isSelected = !selected
            mReasion = if (it.isSelected) "其他" else ""
        }
        // The observer is registered only from here, so it exists only after initData has found
        // valid data.
        viewModelObserver()
    }

    private fun viewModelObserver() {
        // 举报结果：加载时显示对话框，成功后关闭页面，失败时提示错误
        mBookMarkViewModel.mReportBookmark.observe(this, Observer { state ->
            runCatching {
                // runCatching swallows any exception thrown while the UI reacts to a state.
                when (state) {
                    is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                    is VmState.Success<*> -> {
                        showToast("举报成功")
                        finish()
                        dismissLoading()
                    }
                    is VmState.Error -> {
                        // On error the page stays open with the chosen reason kept, so the user
                        // can submit again.
                        showToast(state.error.errorMsg)
                        dismissLoading()
                    }
                }
            }
        })
    }

    /**
     * compoundDrawables is ordered left, top, right, bottom, so index 2 is the right drawable. Its
     * bounds are set to one third of its minimum size using integer division, for example 48
     * becomes 16 and 50 also becomes 16. It is then set back as the only compound drawable, which
     * removes any left, top or bottom drawables.
     */
    fun changeRadioButtonSize(radioButton: RadioButton) {
        val drawables = radioButton.compoundDrawables
        val rectF = Rect(
            0, 0,
            drawables[2].minimumWidth * 1 / 3,
            drawables[2].minimumHeight * 1 / 3
        )
        drawables[2].bounds = rectF
        radioButton.setCompoundDrawables(null, null, drawables[2], null)

    }
}
