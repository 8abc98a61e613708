/*
 * Fans out Lelink player callbacks to any number of registered listeners. The shared instance
 * exposes one ILelinkPlayerListener that passes each event, with its arguments unchanged, to every
 * listener in the list in registration order. A listener only gets events raised after it is
 * added, and stops getting them once it is removed.
 */
package com.zh.thinnas.dlna

import com.hpplay.sdk.source.api.ILelinkPlayerListener

/**
 * 投屏监听者，通过监听数组来调用投屏事件
 */
class CastManager {
    /**
     * Kept in insertion order. A listener added twice is called twice per event, and remove drops
     * only its first occurrence.
     */
    private val mListenerList = mutableListOf<ILelinkPlayerListener>()

    companion object {
        val sInstance = CastManager()
    }

    fun addPlayerListener(listener: ILelinkPlayerListener) {
        mListenerList.add(listener)
    }

    fun removeListener(listener: ILelinkPlayerListener) {
        mListenerList.remove(listener)
    }

    /**
     * Each override walks the list at the moment the event arrives, so listeners added after this
     * object was handed out still get later events.
     */
    val lelinkPlayerListener = object : ILelinkPlayerListener {
        override fun onLoading() = mListenerList.forEach { it.onLoading()}

        override fun onStart() = mListenerList.forEach { it.onStart() }

        override fun onPause() = mListenerList.forEach { it.onPause() }

        override fun onCompletion() = mListenerList.forEach { it.onCompletion() }

        override fun onStop() = mListenerList.forEach { it.onStop() }

        override fun onSeekComplete(seek: Int) = mListenerList.forEach { it.onSeekComplete(seek) }

        override fun onInfo(what: Int, extra: Int) = mListenerList.forEach {
            it.onInfo(what, extra)
        }

        override fun onInfo(what: Int, data: String) = mListenerList.forEach {
            it.onInfo(what, data)
        }

        override fun onError(what: Int, extra: Int) = mListenerList.forEach {
            it.onError(what, extra)
        }

        override fun onVolumeChanged(percent: Float) = mListenerList.forEach {
            it.onVolumeChanged(percent)
        }

        override fun onPositionUpdate(duration: Long, position: Long) =
            mListenerList.forEach { it.onPositionUpdate(duration, position) }
    }

}
