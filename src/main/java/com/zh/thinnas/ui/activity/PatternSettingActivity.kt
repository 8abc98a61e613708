/*
 * Lets the user draw a gesture pattern to either set a new one or check it against the one stored
 * under "gesture_pwd_key". The locker view's completion callback stores the last drawn cell
 * indices; pressing "sure" passes them to PatternHelper, which decides success and the tip
 * message. The result colors the tip, sets the view's error state, and clears the drawing, while
 * the view's clear callback closes the screen once the helper reports it is finished.
 */
package com.zh.thinnas.ui.activity

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.ihsg.patternlocker.OnPatternChangeListener
import com.github.ihsg.patternlocker.PatternLockerView
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.utils.PatternHelper
import com.zh.thinnas.utils.Preference

class PatternSettingActivity : BaseActivity() {

    private lateinit var patternLockerView: PatternLockerView
    private lateinit var cancel: TextView
    private lateinit var sure: TextView
    private lateinit var tv_tip: TextView

    private val patternHelper: PatternHelper by lazy { PatternHelper() }

    /**
     * Holds the indices from the last completed drawing; stays null until one is completed.
     */
    private var hitIndexList: List<Int>? = null

    /**
     * Read and written through the Preference delegate; the default "" means no pattern is stored
     * yet.
     */
    private var mPsw: String by Preference("gesture_pwd_key", "")

    override fun getLayoutId(): Int {
        return R.layout.activity_pattern_setting
    }

    override fun initData() {
        patternLockerView = findViewById(R.id.patternLockerView)
        cancel = findViewById(R.id.cancel)
        sure = findViewById(R.id.sure)
        tv_tip = findViewById(R.id.tv_tip)

        patternLockerView.setOnPatternChangedListener(object : OnPatternChangeListener {
            override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
                this@PatternSettingActivity.hitIndexList = hitIndexList
            }

            override fun onStart(view: PatternLockerView) {
            }

            override fun onClear(view: PatternLockerView) {
                finishIfNeeded()
            }

            override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) {
            }
        })

        cancel.setOnClickListener {
            patternLockerView.clearHitState()
        }

        sure.setOnClickListener {
            // Does nothing if no pattern has been completed yet.
            hitIndexList?.also {

                // no stored pattern yet: set a new one, otherwise verify against it
                if (mPsw.isNullOrEmpty()) {
                    // updateStatus receives true when validation fails, putting the view in its
                    // error state.
                    patternLockerView.updateStatus(!isSettingPswOk(it))
                } else {
                    patternLockerView.updateStatus(!isCheckPswOk(it))
                }
                updateMsg()
                patternLockerView.clearHitState()

            }
        }
    }

    /**
     * The helper keeps the outcome as state, so isOk and getMessage must be read after this
     * validate call.
     */
    private fun isSettingPswOk(hitIndexList: List<Int>): Boolean {
        patternHelper.validateForSetting(hitIndexList)
        return patternHelper.isOk()
    }

    private fun isCheckPswOk(hitIndexList: List<Int>): Boolean {
        patternHelper.validateForChecking(hitIndexList)
        return patternHelper.isOk()
    }


    private fun updateMsg() {
        tv_tip.text = patternHelper.getMessage()
        // Example: a passing validation colors the tip with color_1E7BDE, a failing one with
        // color_ED2626.
        tv_tip.setTextColor(
            if (patternHelper.isOk()) {
                ContextCompat.getColor(this, R.color.color_1E7BDE)
            } else {
                ContextCompat.getColor(this, R.color.color_ED2626)
            }
        )
    }

    /**
     * Called from onClear, so finishing depends on the helper's state after the last validation.
     */
    private fun finishIfNeeded() {
        if (patternHelper.isFinish()) {
            finish()
        }
    }
}
