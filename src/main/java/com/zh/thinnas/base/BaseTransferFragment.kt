/*
 * Base for transfer-list fragments that turns the fragment's tab index into a string code for
 * FileManagerHelper. Each bulk action (pause, continue, cancel, clear failed, retry failed) uses
 * that code.
 */
package com.zh.thinnas.base

import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.ui.adapter.TransferAdapter

abstract class BaseTransferFragment : BaseFragment() {
    var adapter: TransferAdapter? = null
    /**
     * With the starting value of -1, no branch matches, so every bulk action does nothing until a
     * subclass sets 0, 1 or 2.
     */
    protected var mIndex = -1
    var mResume = true

    open fun allPause() {
        // Index 0 sends "2", index 1 sends "1" and index 2 sends "3". The same mapping is repeated
        // in all five actions, so a change must be made in each of them.
        when (mIndex) {
            0 -> FileManagerHelper.pauseAll("2")
            1 -> FileManagerHelper.pauseAll("1")
            2 -> FileManagerHelper.pauseAll("3")
        }
    }

    open fun allContinue() {
        when (mIndex) {
            0 -> FileManagerHelper.continueAll("2")
            1 -> FileManagerHelper.continueAll("1")
            2 -> FileManagerHelper.continueAll("3")
        }
    }

    open fun cancelTransfer() {
        when (mIndex) {
            0 -> FileManagerHelper.cancelAll("2")
            1 -> FileManagerHelper.cancelAll("1")
            2 -> FileManagerHelper.cancelAll("3")
        }
    }

    open fun clearFailed() {
        when (mIndex) {
            0 -> FileManagerHelper.clearAllFail("2")
            1 -> FileManagerHelper.clearAllFail("1")
            2 -> FileManagerHelper.clearAllFail("3")
        }
    }

    open fun repeatFailed() {
        when (mIndex) {
            0 -> FileManagerHelper.repeatAllFail("2")
            1 -> FileManagerHelper.repeatAllFail("1")
            2 -> FileManagerHelper.repeatAllFail("3")
        }
    }

    override fun onPause() {
        super.onPause()
        // Nothing in this class sets mResume back to true after a pause.
        mResume = false
    }
}
