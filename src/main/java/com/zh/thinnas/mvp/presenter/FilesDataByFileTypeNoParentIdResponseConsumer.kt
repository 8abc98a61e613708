/*
 * Handles the no-parent-id file-type response by writing it to the debug log only, without
 * touching the view.
 */
package com.zh.thinnas.mvp.presenter

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

class FilesDataByFileTypeNoParentIdResponseConsumer(val owner: FilesDataByFileTypeNoParentIdLambda) : Consumer<Any> {
    override fun accept(t: Any) {
        Logger.d("doFilesDataByFileTypeNoParentId" + t)
    }

}
