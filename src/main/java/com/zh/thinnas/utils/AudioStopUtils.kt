/*
 * Silences other apps' playback by taking audio focus. When the AudioManager reports music active,
 * it requests AUDIOFOCUS_GAIN, using AudioFocusRequest on API 26 and later and the stream-based
 * call with a logging listener before that. Any exception is swallowed.
 */
package com.zh.thinnas.utils

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

object AudioStopUtils {
    fun stopOrtherAudio(context: Context?) {
        runCatching {
            val audioManager =
                context?.applicationContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            //当前是否有音频播放
            val isPlay = audioManager?.isMusicActive ?: false
            // A null context or a missing AudioManager also ends here, since isPlay then defaults
            // to false.
            if (!isPlay) return
            if (Build.VERSION.SDK_INT >= 26) {
                context?.applicationContext?.run {
                    val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).build()
                    audioManager?.requestAudioFocus(request)
                }
            } else {
                context?.applicationContext?.run {
                    audioManager?.requestAudioFocus({ focusChange ->
                        LoggerUtils.d("音乐监听  $focusChange")
                    }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                }
            }
        }.getOrNull()
    }
}
