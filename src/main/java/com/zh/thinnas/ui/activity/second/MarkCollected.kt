/*
 * A no-argument callback that shows a toast on the activity, then sets the collected flag of the
 * first bean in results to 1.
 */
package com.zh.thinnas.ui.activity.second

import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.FileList
import kotlin.jvm.internal.Lambda

internal class MarkCollected constructor(private val activity: AVVideoDetailActivity, private val results: FileList) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        activity.showToast("\u6536\u85cf\u6210\u529f")
        results.fileBeans[0].setIsCollected(1)
    }
}
