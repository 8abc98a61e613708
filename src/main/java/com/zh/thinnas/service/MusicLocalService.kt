/*
 * A bound Android service that plays a list of local audio files through one MediaPlayer, keeping
 * a current index and a play-mode string that picks what follows a finished track. A client binds,
 * gets the service from MusicBinder, registers a PlayListener and calls setDatas, which goes
 * through startPlayMusic and playMusic to reset the player, set the file path and prepare
 * asynchronously; onPrepared then starts playback. While preparing or playing, a background thread
 * wakes every 200 ms and posts to a WeakHandler, which calls the listener on the main thread with
 * a loading text or the position and duration. playStatus is the shared state that gates the
 * poller, the position queries and onPrepared.
 */
package com.zh.thinnas.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import com.badoo.mobile.util.WeakHandler
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.MusicBusBean
import com.zh.thinnas.utils.LoggerUtils
import java.util.Collections
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel

/**
 * Registers itself in playMusic as every MediaPlayer listener; the MainScope coroutine scope is
 * cancelled in onDestroy.
 */
class MusicLocalService : Service(), MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, CoroutineScope by MainScope() {

   private var listener: PlayListener? = null
   /**
    * Built lazily in playMusic and released and nulled on errors and in onDestroy, so null makes
    * the next playMusic create a fresh player with its listeners attached.
    */
   var mediaPlayer: MediaPlayer? = null
       private set
   /**
    * Read by the polling thread in its loop test while the main thread replaces or nulls it, so a
    * poller ends once it is no longer the stored thread.
    */
   @Volatile
   private var thread: Thread? = null
   private var mDatas: MutableList<TransferItemData> = Collections.synchronizedList(mutableListOf())
   /**
    * -1 means no track chosen; playMusic loads nothing while it is -1 or past the list end.
    */
   private var nowPlayPosition: Int = -1
   /**
    * Holds one of the PlayListener STATUS constants.
    */
   var playStatus: Int = PlayListener.STATUS_IDEL
       private set
   /**
    * playNext matches "onlyone", "random", "order" and "recycle"; any other value makes playNext
    * do nothing. onBind or setDatas may replace it.
    */
   private var mPlaySort = "recycle"

   private val channel = Channel<TransferItemData>(3)

   @SuppressLint("HandlerLeak")
   private val handler =
       WeakHandler { msg ->
           if (msg.what == 1) {
               // Both values are 0 unless the status is PLAYING or PAUSE, so polls during PRE
               // report 0 and 0.
               listener?.onPlaying(currentPosition(), duration())
           } else if (msg.what == 2) {
               listener?.onStartPre("正在加载中...")
           }
           true
       }

   private val runnable =
       Runnable {
           // The loop runs only while this is the current polling thread and playStatus is PLAYING
           // or PRE, so replacing the thread or any other status assignment ends this thread after
           // its current 200 ms sleep. In PRE it posts a loading message, and otherwise it posts a
           // progress message.
           while (thread === Thread.currentThread() && (playStatus == PlayListener.STATUS_PLAYING || playStatus == PlayListener.STATUS_PRE)) {
               try {
                   Thread.sleep(200)
                   if (playStatus == PlayListener.STATUS_PRE) {
                       handler.sendEmptyMessage(2)
                   } else {
                       handler.sendEmptyMessage(1)
                   }
               } catch (e: InterruptedException) {
                   e.printStackTrace()
               }
           }
       }

   fun setListener(listener: PlayListener?) {
       this.listener = listener
   }

   /**
    * position is not checked here: with 3 items and position 5, the listener is not told, the
    * player is reset with no source and the status stays IDEL.
    */
   fun setDatas(
       data: List<TransferItemData>,
       position: Int,
       playSort: String
   ) {
       mDatas?.clear()
       mDatas?.addAll(data)
       nowPlayPosition = position
       mPlaySort = playSort
       startPlayMusic(position)
   }

   fun setPlaySort(playSort: String) {
       mPlaySort = playSort
   }

   override fun onBind(intent: Intent?): IBinder? {
       LoggerUtils.d("onBind")
       intent?.let {
           if (it.hasExtra("DATA")){
               // The optional "DATA" extra sets the starting play mode.
               it.getStringExtra("DATA")?.let { sort -> mPlaySort = sort }
           }
       }
       return MusicBinder()
   }

   // 一切准备好
   override fun onPrepared(mp: MediaPlayer?) {
       // A pause or stop that came while preparing holds.
       if (playStatus == PlayListener.STATUS_PAUSE || playStatus == PlayListener.STATUS_STOP) return
       mp?.start()
       LoggerUtils.d("onPrepared--position:$nowPlayPosition")
       playStatus = PlayListener.STATUS_PLAYING
       listener?.onPlaying(MusicBusBean(mDatas[nowPlayPosition].fileId,nowPlayPosition,true,playStatus))
   }

   /**
    * STOP is set first so the poller ends before playNext picks and loads the next track.
    */
   override fun onCompletion(mp: MediaPlayer?) {
       playStatus = PlayListener.STATUS_STOP
       playNext()
   }

   /**
    *列表循环播放，从第一首放到最后一首后继续从第一首
    * 单曲循环，重复播放当前这一首
    * 随机播放，放下一曲时，随机选择下一曲
    * 顺序播放（列表播放），从开始播放到结尾
    */
   fun playNext() {
       if (mDatas!!.size > 0) {
           // With 3 tracks at index 2, "recycle" wraps to 0, "order" sets STOP and shows a toast
           // without loading, and "onlyone" reloads index 2.
           when (mPlaySort) {
               "onlyone" -> {
                   startPlayMusic(nowPlayPosition)
                   LoggerUtils.d("循环播放: $nowPlayPosition")
               }
               "random" -> {
                   if (mDatas!!.size > 0) {
                       // nextInt(3) yields 0 to 2, so the current track can be picked again.
                       val random = Random.nextInt(mDatas!!.size)
                       nowPlayPosition = random
                       startPlayMusic(nowPlayPosition)
                       LoggerUtils.d("随机一首: $random")
                   }
               }
               "order" -> {
                   if (nowPlayPosition < mDatas!!.size - 1) {
                       nowPlayPosition++
                       startPlayMusic(nowPlayPosition)
                       LoggerUtils.d("播放下一首: $nowPlayPosition")
                   } else {
                       playStatus = PlayListener.STATUS_STOP
                       showToast("已经播到最后一首了！")
                   }
               }
               "recycle" -> {
                   if (nowPlayPosition < mDatas!!.size - 1) {
                       nowPlayPosition++
                   } else {
                       nowPlayPosition = 0
                   }
                   startPlayMusic(nowPlayPosition)
                   LoggerUtils.d("播放下一首: $nowPlayPosition")
               }
               else -> {}
           }
       } else {
           showToast("没有歌曲！")
       }
   }

   fun playPre() {
       if (mDatas!!.size > 0) {
           // Never wraps, whatever the play mode; at index 0 only a toast is shown.
           if (nowPlayPosition == 0) {
               showToast("当前歌曲已经是第一首了！")
           } else {
               nowPlayPosition--
               startPlayMusic(nowPlayPosition)
           }
       } else {
           showToast("没有歌曲！")
       }
   }

   override fun onError(
       mp: MediaPlayer?,
       what: Int,
       extra: Int
   ): Boolean {
       showToast("播放出错")
       // A playing track reports its pause through pausePlayMusic; otherwise the listener gets an
       // ERROR snapshot directly.
       if (playStatus == PlayListener.STATUS_PLAYING) {
           pausePlayMusic(PlayListener.STATUS_PAUSE)
       } else {
           listener?.onPlaying(MusicBusBean(mDatas[nowPlayPosition].fileId,nowPlayPosition,true,PlayListener.STATUS_ERROR))
       }

       playStatus = PlayListener.STATUS_ERROR
       // Nulling thread ends the poller, since its identity check then fails.
       thread?.let {
           handler.removeCallbacks(it)
           thread = null
       }
       mediaPlayer?.release()
       mediaPlayer = null
       // Returning true marks the error handled, so MediaPlayer does not go on to call
       // onCompletion.
       return true
   }

   /**
    * 开始播放
    */
   private fun startPlayMusic(index: Int) {
       nowPlayPosition = index
       // IDEL replaces any PAUSE or STOP so the early return in onPrepared does not block this
       // track, and it ends any running poller.
       playStatus = PlayListener.STATUS_IDEL
       if (index in 0 until mDatas.size){
           listener?.onStartPlay(mDatas[index], nowPlayPosition)
       }
       playMusic()
   }

   /**
    * 恢复播放
    */
   fun resumePlayMusic() {
       // Does nothing after an error or destroy has released the player.
       if (mediaPlayer == null) return
       try {
           // The status must be PLAYING before the new poller starts or its loop ends at once;
           // replacing thread also ends any earlier poller.
           playStatus = PlayListener.STATUS_PLAYING
           thread = Thread(runnable)
           thread?.start()
           mediaPlayer?.start()
           listener?.onPlaying(MusicBusBean(mDatas[nowPlayPosition].fileId,nowPlayPosition,true,playStatus))
       } catch (e: Exception) {
           CrashReport.postCatchedException(e)
           playStatus = PlayListener.STATUS_ERROR
           e.printStackTrace()
       }

   }

   /**
    * 暂停播放
    */
   fun pausePlayMusic(status: Int) {
       try {
           mediaPlayer?.let {
               if (it.isPlaying) {
                   it.pause()
               }
           }

           playStatus = status
           thread?.let {
               handler.removeCallbacks(it)
               thread = null
           }
           listener?.onPlaying(MusicBusBean(mDatas[nowPlayPosition].fileId,nowPlayPosition,status != PlayListener.STATUS_STOP,playStatus))
       } catch (e: Exception) {
           CrashReport.postCatchedException(e)
           e.printStackTrace()
           mediaPlayer?.release()
           mediaPlayer = null
       }

   }

   fun currentPosition(): Int {
       // In other states the player may be preparing or released, so 0 is returned instead of
       // querying it.
       return if (playStatus == PlayListener.STATUS_PLAYING || playStatus == PlayListener.STATUS_PAUSE) {
           mediaPlayer?.currentPosition ?: 0
       } else {
           0
       }
   }

   fun duration(): Int {
       return if (playStatus == PlayListener.STATUS_PLAYING || playStatus == PlayListener.STATUS_PAUSE) {
           mediaPlayer?.duration ?: 0
       } else {
           0
       }
   }

   //开始播放音乐
   private fun playMusic() {
       try {
           if (mediaPlayer == null) {
               mediaPlayer = MediaPlayer()
               mediaPlayer?.setOnPreparedListener(this)
               mediaPlayer?.setOnCompletionListener(this)
               mediaPlayer?.setOnErrorListener(this)
               mediaPlayer?.setOnBufferingUpdateListener(this)
               mediaPlayer?.setOnInfoListener(this)
               mediaPlayer?.setOnSeekCompleteListener(this)
           } else {
               // reset returns a reused player to its idle state so setDataSource may be called
               // again.
               mediaPlayer?.reset()
           }
           if (nowPlayPosition != -1 && nowPlayPosition < mDatas!!.size) {
               val data = mDatas!![nowPlayPosition]
               mediaPlayer?.setDataSource(data.filePath)
               // PRE is set before the poller starts so its loop holds, and it posts loading
               // messages until onPrepared sets PLAYING.
               playStatus = PlayListener.STATUS_PRE
               listener?.onPlaying(MusicBusBean(mDatas[nowPlayPosition].fileId,nowPlayPosition,true,playStatus))
               listener?.onStartPre("正在加载中...")
               thread = Thread(runnable)
               thread?.start()
               // The stream type is set before prepareAsync, which returns at once and later calls
               // onPrepared or onError.
               mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
               mediaPlayer?.prepareAsync()
           }
       } catch (e: Exception) {
           // A failure such as a bad file path drops the player and poller and reports ERROR to
           // the listener.
           CrashReport.postCatchedException(e)
           e.printStackTrace()
           playStatus = PlayListener.STATUS_ERROR
           mediaPlayer?.release()
           mediaPlayer = null
           thread?.let {
               handler.removeCallbacks(it)
               thread = null
           }
           listener?.onPlaying(MusicBusBean(mDatas[nowPlayPosition].fileId,nowPlayPosition,true,playStatus))
       }

   }

   override fun onDestroy() {
       // Cancels the coroutine scope and channel, then pauses with STOP so the listener is told
       // before the player is released.
       cancel()
       channel.cancel()
       pausePlayMusic(PlayListener.STATUS_STOP)
       playStatus = PlayListener.STATUS_IDEL
       thread?.let {
           handler.removeCallbacks(it)
           thread = null
       }
       mediaPlayer?.release()
       mediaPlayer = null
       LoggerUtils.d("音乐服务被销毁")
       super.onDestroy()
   }

   override fun onSeekComplete(mp: MediaPlayer?) {
       LoggerUtils.d("onSeekComplete")
   }

   override fun onBufferingUpdate(
       mp: MediaPlayer?,
       percent: Int
   ) {
   }

   override fun onInfo(
       mp: MediaPlayer?,
       what: Int,
       extra: Int
   ): Boolean {
       // Returning true marks every info event as handled.
       return true
   }

   /**
    * One onPlaying overload carries a state snapshot, the other the progress position and duration
    * that the handler reports.
    */
   interface PlayListener {
       fun onPlaying(data: MusicBusBean)

       fun onPlaying(currentDuration: Int, duration: Int)

       fun onPausePlay()

       fun onStartPre(message: String)

       fun onPlayError(error: String)

       fun onStartPlay(data: TransferItemData, nowPlayPosition: Int)

       companion object {
           // Stored in playStatus; only PLAYING and PRE keep the poller running.
           const val STATUS_IDEL = 1 // 闲置
           const val STATUS_PLAYING = 2 // 播放中...
           const val STATUS_PAUSE = 3 // 暂停中
           const val STATUS_STOP = 4 // 停止了
           const val STATUS_ERROR = 5 // 播放出错了
           const val STATUS_PRE = 6 // 准备播放
       }
   }

   /**
    * Hands a bound client the outer service object itself, so the client calls its methods
    * directly.
    */
   inner class MusicBinder : Binder() {
       fun getService(): MusicLocalService {
           return this@MusicLocalService
       }
   }
}
