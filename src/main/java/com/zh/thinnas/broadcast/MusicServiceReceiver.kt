/*
 * Broadcast receiver whose onReceive does nothing with the context or intent it is given.
 */
package com.zh.thinnas.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * @Description: 音乐变化广播
 */

class MusicServiceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
