/*
 * Drives two flows: drawing a new unlock pattern twice to set it, and checking a pattern with
 * limited attempts. Each validate call rewrites message, ok and finished, which the caller reads
 * afterwards through the three getters. A pattern is compared as its hit indices joined by commas,
 * so order matters: 1,2,3,4 and 4,3,2,1 differ.
 */
package com.zh.thinnas.utils

/**
 * Rules for setting and checking the unlock pattern. A new pattern needs at least 4 points and
 * is drawn twice; the second drawing must repeat the first, then it is saved under
 * "gesture_pwd_key". Checking allows 5 attempts.
 */
class PatternHelper {

    private var mPsw: String by Preference("gesture_pwd_key", "")

    private var message: String = ""
    /**
     * Holds the first drawing between the two setting calls. It is cleared after a short or
     * mismatched drawing, so setting starts over from the first drawing.
     */
    private var tmpPwd: String? = null
    /**
     * Counts failed checks. With MAX_TIMES 5, the third failure reports 2 tries left, and the
     * fifth sets finished.
     */
    private var times = 0
    private var finished = false
    private var ok = false

    fun validateForSetting(hitIndexList: List<Int>?) {
        finished = false
        ok = false
        if (hitIndexList == null || hitIndexList.size < MAX_SIZE) {
            tmpPwd = null
            message = "至少连接${MAX_SIZE}个点，请重新绘制"
            return
        }
        if (tmpPwd.isNullOrEmpty()) {
            tmpPwd = convert(hitIndexList)
            message = "请再次绘制解锁图案"
            ok = true
            return
        }
        if (tmpPwd == convert(hitIndexList)) {
            message = "设置成功"
            mPsw = tmpPwd!!
            ok = true
            finished = true
        } else {
            tmpPwd = null
            message = "与上次绘制不一致，请重新设置"
        }
    }

    fun validateForChecking(hitIndexList: List<Int>?) {
        ok = false
        if (hitIndexList == null || hitIndexList.size < MAX_SIZE) {
            times++
            finished = times >= MAX_TIMES
            message = errorMessage()
            return
        }
        // While no pattern is saved nothing matches, so every check counts as a failure.
        if (mPsw.isNotEmpty() && mPsw == convert(hitIndexList)) {
            ok = true
            message = "解锁成功"
            finished = true
        } else {
            times++
            finished = times >= MAX_TIMES
            message = errorMessage()
        }
    }

    fun getMessage(): String = message

    fun isFinish(): Boolean = finished

    fun isOk(): Boolean = ok

    private fun errorMessage(): String = "图案错误，还可以再输入${MAX_TIMES - times}次"

    private fun convert(hitIndexList: List<Int>): String = hitIndexList.joinToString(",")

    companion object {
        private const val MAX_SIZE = 4
        private const val MAX_TIMES = 5
    }
}
