package com.zh.thinnas.ui.fragment

class PollRunnable internal constructor(
        private val homeFragment: HomeFragment
) : Runnable {
    // Requests the user space every 5 seconds until a refresh has succeeded
    override fun run() {
        if (homeFragment.mDeviceSpaceRefreshSuccess) {
            // Ends polling; removeCallbacks also drops any other pending post of this same
            // runnable.
            homeFragment.handler.removeCallbacks(this)
        } else {
            homeFragment.mDeviceSpaceViewModel.doUserSpace()
            // Each unsuccessful run posts itself again, so a single initial post keeps polling
            // going.
            homeFragment.handler.postDelayed(this, 5 * 1000L)
        }
    }

}
