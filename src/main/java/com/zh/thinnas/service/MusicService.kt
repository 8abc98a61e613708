/*
 * Runs a bound music playback service over a list of FileBean tracks, reusing one MediaPlayer that
 * is reset for each track. A client binds, gets the service from MusicBinder, registers a
 * PlayListener and calls setDatas. startPlayMusic and playMusic then resolve the track's path
 * through SpaceFileRealPathUtils, set the URL and prepare asynchronously, and onPrepared starts
 * playback. playStatus is shared state read by the playback methods and by a background polling
 * thread, which posts loading or progress messages to handler every 200 ms while the status is 6
 * or 2. onCompletion advances by the order in mPlaySort, while onError and the caught exceptions
 * release the player so the next track builds a new one.
 */
package com.zh.thinnas.service

import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import com.badoo.mobile.util.WeakHandler
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.MusicBusBean
import com.zh.thinnas.ui.viewmodel.PathViewModel
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.SpaceFileRealPathUtils
import com.zh.thinnas.utils.URLUtils
import java.lang.ref.WeakReference
import java.util.Collections
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * The service is the listener for all six MediaPlayer callbacks and registers itself on each new
 * player in playMusic. Delegating to MainScope supplies the launch and cancel used by
 * coroutineHandDataIoPath and onDestroy.
 */
class MusicService : Service(), MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnSeekCompleteListener, CoroutineScope by MainScope() {

    /**
     * Held weakly so the service does not keep the view model alive. It may be null when
     * realPathService is called if setPresenter was never called or the model was collected.
     */
    private var mBasePresenter: WeakReference<PathViewModel>? = null

    //播放资源，通过set方法传来
    private var mDatas: MutableList<FileBean>? = Collections.synchronizedList(mutableListOf<FileBean>())

    /**
     * There is a single receiver for status, progress and error callbacks. setListener replaces it
     * rather than adding one, and each call is skipped while it is null.
     */
    private var listener: PlayListener? = null

    //播放器本身
    var mediaPlayer: MediaPlayer? = null
        private set

    //播放状态
    var playStatus: Int = 1
        /**
         * Only this class writes it. Values seen here: 1 reset before a track loads, 6 loading
         * (data source set, preparing), 2 playing, 3 or other codes passed to pausePlayMusic, 4
         * finished, 5 failed.
         */
        private set

    //当前播放的位置
    private var nowPlayPosition: Int = -1

    //音乐播放顺序
    private var mPlaySort = "recycle"

    /**
     * Capacity 3 makes it a counting gate for coroutineHandDataIoPath: a fourth send suspends
     * until a receive frees a slot. It is cancelled in onDestroy.
     */
    private val channel = Channel<FileBean>(3)

    /**
     * 音乐播放接口
     */
    interface PlayListener {
        // The MusicBusBean overload reports status changes for a track. The Int overload is sent
        // from handler with MediaPlayer's position and duration in milliseconds.
        fun onPlaying(data: MusicBusBean)
        fun onPlaying(currentDuration: Int, duration: Int)
        fun onStartPre(str: String)
        fun onStartPlay(data: FileBean, position: Int)
        fun onPlayError(error: String)
        fun onPausePlay()
    }

    fun setListener(listener: PlayListener?) {
        this.listener = listener
    }

    /**
     * playNext matches only "onlyone", "random", "order" and "recycle". Any other string makes
     * playNext do nothing.
     */
    fun setPlaySort(playSort: String) {
        mPlaySort = playSort
    }

    fun getPlaySort(): String {
        return mPlaySort
    }

    /**
     * Order matters. pausePlayMusic(4) still needs the player and the listener to report the final
     * state. Status 1 then ends the polling loop, and the player is released and nulled so later
     * calls see null.
     */
    override fun onDestroy() {
        this.cancel()
        channel.cancel()
        this.pausePlayMusic(4)
        playStatus = 1
        if (thread != null) {
            handler.removeCallbacks(thread!!)
            thread = null
        }
        mediaPlayer?.release()
        mediaPlayer = null
        LoggerUtils.d("音乐服务被销毁")
        super.onDestroy()
    }


    /**
     * 保存 PathViewModel 的弱引用
     * @param mPathViewModel
     */
    fun setPresenter(mPathViewModel: PathViewModel) {
        mBasePresenter = WeakReference(mPathViewModel)
    }

    /**
     * 启动音乐播放服务
     * @param data
     * @param position 当前播放的位置
     */
    fun setDatas(data: List<FileBean>, position: Int, playSort: String) {
        // Contents are replaced in place. A position of -1 or at least data.size is stored but
        // gives no onStartPlay and no playback, since startPlayMusic and playMusic both check it.
        mDatas?.clear()
        mDatas?.addAll(data)
        nowPlayPosition = position
        mPlaySort = playSort
        startPlayMusic(position)
    }

    /**
     * 在你的Activity进行Bind时会调用此方法
     * @param intent
     * @return
     */
    override fun onBind(intent: Intent?): IBinder {
        LoggerUtils.d("onBind")
        // When present and non-null, the DATA extra overrides the current play order at bind time.
        if (intent != null && intent.hasExtra("DATA")) {
            val stringExtra = intent.getStringExtra("DATA")
            if (stringExtra != null) {
                mPlaySort = stringExtra
            }
        }
        // A new binder is returned on each bind. It exposes this instance, so clients call its
        // methods directly.
        return MusicBinder()
    }

    /**
     * 建立通讯桥梁
     */
    inner class MusicBinder : Binder() {
        val service: MusicService
            get() = this@MusicService
    }

    /**
     * prepare完成后
     * @param arg0 MediaPlayer
     */
    override fun onPrepared(arg0: MediaPlayer?) {
        // A stop or pause that came while preparing holds; a resume (status 2) still starts it.
        if (playStatus == MusicLocalService.PlayListener.STATUS_PAUSE || playStatus == MusicLocalService.PlayListener.STATUS_STOP) {
            return
        }
        if (arg0 != null) {
            arg0.start()
        }
        LoggerUtils.d("onPrepared--position:$nowPlayPosition")

        // The polling thread started in playMusic is still looping because both 6 and 2 keep it
        // alive. It therefore switches from loading messages to progress messages without a new
        // thread.
        playStatus = 2
        listener?.onPlaying(MusicBusBean(mDatas!![nowPlayPosition].fileId, nowPlayPosition, true, playStatus))
    }

    /**
     * 播放完成后
     * @param arg0
     */
    override fun onCompletion(arg0: MediaPlayer?) {
        // Status 4 ends the polling loop before playNext picks the next track. If order mode stops
        // at the last track, the status stays 4.
        playStatus = 4
        playNext()
    }

    fun currentPlayPosition(): Int {
        return nowPlayPosition
    }

    /**
     * 播放下一首
     */
    fun playNext() {
        // Every branch except order mode at the last track moves nowPlayPosition and calls
        // startPlayMusic. With 3 tracks at index 2: recycle wraps to 0, order stays at 2 and shows
        // a toast, onlyone replays 2, and random picks any of 0..2, possibly 2 again.
        if (mDatas!!.size > 0) {
            when (mPlaySort) {
                "onlyone" -> {
                    startPlayMusic(nowPlayPosition)
                    LoggerUtils.d("循环播放: $nowPlayPosition")
                }
                "random" -> {
                    if (mDatas!!.size > 0) {
                        nowPlayPosition = Random.nextInt(mDatas!!.size)
                        startPlayMusic(nowPlayPosition)
                        LoggerUtils.d("随机一首: $nowPlayPosition")
                    }
                }
                "order" -> {
                    if (nowPlayPosition < mDatas!!.size - 1) {
                        nowPlayPosition++
                        startPlayMusic(nowPlayPosition)
                        LoggerUtils.d("播放下一首: $nowPlayPosition")
                    } else {
                        playStatus = 4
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
            }
        } else {
            showToast("没有歌曲！")
        }
    }

    /**
     * 播放上一首
     */
    fun playPre() {
        if (mDatas!!.size > 0) {
            // There is no backward wrap-around and the play order is ignored; the index only moves
            // down by one.
            if (nowPlayPosition == 0) {
                showToast("当前歌曲已经是第一首了！")
            } else {
                nowPlayPosition -= 1
                startPlayMusic(nowPlayPosition)
            }
        } else {
            showToast("没有歌曲！")
        }
    }

    /**
     * 播放失败后
     * @param mp MediaPlayer
     * @param what Int
     * @param extra Int
     * @return Boolean
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and no next track starts automatically.
        showToast("播放出错")
        // A playing track is reported through pausePlayMusic(3); otherwise the listener gets the
        // error status directly. In both cases the status then becomes the error code.
        if (playStatus == 2) {
            this.pausePlayMusic(3)
        } else {
            listener?.onPlaying(MusicBusBean(mDatas!![nowPlayPosition].fileId, nowPlayPosition, true, MusicLocalService.PlayListener.STATUS_ERROR))
        }
        playStatus = MusicLocalService.PlayListener.STATUS_ERROR
        if (thread != null) {
            handler.removeCallbacks(thread!!)
            thread = null
        }
        // The player is released and nulled. resumePlayMusic then returns early and the next
        // playMusic builds a new player.
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
        }
        mediaPlayer = null
        return true
    }

    /**
     * 加载
     * @param percent Int
     */
    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
    }

    override fun onSeekComplete(arg0: MediaPlayer?) {
        LoggerUtils.d("onSeekComplete")
    }

    /**
     * Returning true marks info events as handled; they have no other effect.
     */
    override fun onInfo(arg0: MediaPlayer?, arg1: Int, arg2: Int): Boolean {
        return true
    }

    /**
     * Setting status 1 first makes any running polling thread leave its loop before playMusic
     * starts another. onStartPlay fires only for an index inside the list.
     */
    private fun startPlayMusic(i: Int) {
        nowPlayPosition = i
        playStatus = 1
        if (i in 0 until mDatas!!.size) {
            listener?.onStartPlay(mDatas!![nowPlayPosition], nowPlayPosition)
        }
        playMusic()//播放
    }

    /**
     * 恢复播放
     */
    fun resumePlayMusic() {
        // This returns without effect after an error or exception released the player; a track has
        // to be started instead.
        if (mediaPlayer == null) {
            return
        }
        try {
            // Status 2 is set before the thread starts, so the loop condition holds on its first
            // check. Assigning the new thread also makes any older polling thread fail its
            // identity check and exit.
            playStatus = 2
            thread = Thread(runnable)
            thread!!.start()
            if (mediaPlayer != null) {
                mediaPlayer!!.start()
            }
            listener?.onPlaying(
                MusicBusBean(
                    mDatas!![nowPlayPosition].fileId,
                    nowPlayPosition,
                    true,
                    playStatus
                )
            )
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            playStatus = 5
            e.printStackTrace()
        }

    }

    /**
     * 暂停播放
     */
    fun pausePlayMusic(status: Int) {
        try {
            // pause is called only on a playing player, but status, thread and listener are
            // updated regardless. A pause during loading is therefore recorded, and onPrepared
            // holds it if the code matches its pause or stop checks.
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
            playStatus = status
            if (thread != null) {
                handler.removeCallbacks(thread!!)
                // Dropping the reference ends the polling loop at its next check even if the
                // status still reads 2 or 6.
                thread = null
            }
            // The third argument is false only for status 4, the code onDestroy passes.
            listener?.onPlaying(MusicBusBean(mDatas!![nowPlayPosition].fileId, nowPlayPosition, status != 4, playStatus))
        } catch (e: Exception) {
            // Any failure here, including reading the list at an invalid index, releases the
            // player so later calls start with a new one.
            CrashReport.postCatchedException(e)
            e.printStackTrace()
            if (mediaPlayer != null) {
                mediaPlayer!!.release()
            }
            mediaPlayer = null
        }

    }

    /**
     * 歌曲播放进度
     * @return Int
     */
    fun currentPosition(): Int {
        var c = 0
        // Only statuses 2 and 3 query the player. While loading (6), after completion (4) or after
        // an error, this returns 0.
        if (playStatus == 2 || playStatus == 3) {
            c = mediaPlayer?.currentPosition ?: 0
        }
        return c
    }

    /**
     * 获取总时长
     * @return Int
     */
    fun duration(): Int {
        var c = 0
        // This uses the same gate as currentPosition, so a track still preparing reports 0 rather
        // than asking the player.
        if (playStatus == 2 || playStatus == 3) {
            c = mediaPlayer?.duration ?: 0
        }
        return c
    }

    /**
     * 当前播放的文件
     * @return FileBean
     */
    fun currentFileBean(): FileBean? {
        val listAll = mDatas!!.size
        // Returns null before any setDatas (position -1) or when the position is past the end of
        // the list.
        return if (nowPlayPosition in 0 until listAll) {
            mDatas!![nowPlayPosition]
        } else null
    }

    /**
     * 播放音乐
     */
    private fun playMusic() {
        try {
            //如果上一次已经存在则重置不存在则新建
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                val mediaPlayer = mediaPlayer!!
                mediaPlayer.setOnPreparedListener(this)
                mediaPlayer.setOnCompletionListener(this)
                mediaPlayer.setOnErrorListener(this)
                mediaPlayer.setOnBufferingUpdateListener(this)
                mediaPlayer.setOnInfoListener(this)
                mediaPlayer.setOnSeekCompleteListener(this)
            } else {
                // reset returns a used player to the idle state, which setDataSource requires
                // before it can be called again.
                mediaPlayer?.reset()
            }
            // If the index fails this check, the player is left reset or new and nothing is
            // reported.
            if (nowPlayPosition != -1 && nowPlayPosition < mDatas!!.size) {
                val bean = mDatas!![nowPlayPosition]
                //判断文件源
                SpaceFileRealPathUtils.realPathService(
                    WeakReference(this).get(),
                    mBasePresenter?.get(),
                    bean,
                    { item: FileBean, status: Boolean ->
                        if (status) {

                            // The URL is built from bean captured above, not from the item passed
                            // to the callback.
                            var filePathUrl = URLUtils.getFilePathUrl(bean)

                            mediaPlayer?.setDataSource(filePathUrl)

                            // Status 6 marks loading. The polling thread started below sends
                            // message 2 every 200 ms until onPrepared sets 2.
                            playStatus = 6
                            listener?.onPlaying(
                                MusicBusBean(
                                    mDatas!![nowPlayPosition].fileId,
                                    nowPlayPosition,
                                    true,
                                    playStatus
                                )
                            )
                            listener?.onStartPre("正在加载中...")
                            thread = Thread(runnable)
                            thread?.start()

                            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                            // prepareAsync returns at once. Playback then begins in onPrepared, or
                            // an error arrives in onError.
                            mediaPlayer?.prepareAsync()

                        } else {
                            // When the path lookup fails, no data source is set and no polling
                            // thread is started. The player stays reset until another track is
                            // started.
                            playStatus = 5
                            listener?.onPlaying(
                                MusicBusBean(
                                    mDatas!![nowPlayPosition].fileId,
                                    nowPlayPosition,
                                    true,
                                    playStatus
                                )
                            )
                            listener?.onPlayError("获取文件路径失败")
                        }
                    }
                )
            }

        } catch (e: Exception) {
            // Releases the player and stops polling so the next playMusic starts with a new
            // player. The listener still gets status 5 for the current index.
            CrashReport.postCatchedException(e)
            e.printStackTrace()
            playStatus = 5
            if (mediaPlayer != null) {
                mediaPlayer!!.release()
            }
            mediaPlayer = null
            if (thread != null) {
                handler.removeCallbacks(thread!!)
                thread = null
            }
            listener?.onPlaying(MusicBusBean(mDatas!![nowPlayPosition].fileId, nowPlayPosition, true, playStatus))
            LoggerUtils.d("播放出错")
        }


    }

    /**
     * Handles messages from the polling thread on the thread that created the service, where
     * listener callbacks are made. Message 1 reports position and duration, and message 2 repeats
     * the loading text.
     */
    private val handler = WeakHandler {
        if (it.what == 0x01) {
            listener?.onPlaying(currentPosition(), duration())
        } else if (it.what == 0x02) {
            listener?.onStartPre("正在加载中...")
        }
        // Returning true marks the message as consumed.
        true
    }

    private val runnable = Runnable {
        // The polling thread ends on its own once playStatus leaves 2 and 6 or another thread
        // replaces it, so changing the status or the thread is what stops it. While 6 it asks for
        // the loading text (message 2), while 2 it reports progress (message 1), every 200 ms.
        while ((playStatus == 2 || playStatus == 6) && thread === Thread.currentThread()) {
            try {
                // Sleeping first means the first message arrives about 200 ms after the thread
                // starts. An interrupt is only logged, and the loop re-checks its condition.
                Thread.sleep(200)
                if (playStatus == 6) {
                    handler.sendEmptyMessage(2)
                } else {
                    handler.sendEmptyMessage(1)
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }
    }
    /**
     * Volatile because the main thread reassigns it while the polling thread reads it in its loop
     * condition.
     */
    @Volatile
    private var thread: Thread? = null


    /**
     * 借助容量为3的通道限制同时进行的路径处理
     */
    fun coroutineHandDataIoPath(fileBean: FileBean, listener: () -> Unit) {
        try {
            // The coroutine runs in MainScope, so listener runs on the main thread.
            launch {
                // send suspends while three items are buffered, so at most three listener calls
                // are between send and receive. The finally frees a slot even if listener throws.
                // receive takes the oldest item, not necessarily this fileBean; the channel only
                // counts.
                channel.send(fileBean)
                try {
                    listener()
                } finally {
                    channel.receive()
                }
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            e.printStackTrace()
        }
    }
}
