/*
 * The reverse of MarkCollected: it shows a toast on the activity, then sets the collected flag of
 * the first bean in results back to 0.
 */
package com.zh.thinnas.ui.activity.second

import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.FileList
import kotlin.jvm.internal.Lambda

internal class MarkUncollected constructor(private val activity: AVVideoDetailActivity, private val results: FileList) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        activity.showToast("\u79fb\u9664\u6536\u85cf\u6210\u529f")
        results.fileBeans[0].setIsCollected(0)
    }
}
