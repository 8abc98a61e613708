/*
 * Listens for UDP datagrams on port 32000 and logs each one, blocking the calling thread until it
 * is stopped or a receive fails. startListener binds the socket and always closes it when the loop
 * exits, while stopListener only clears the running flag.
 */
package com.zh.thinnas.utils

import com.tencent.bugly.crashreport.CrashReport
import java.net.DatagramPacket
import java.net.DatagramSocket

class SocketReceiveUtils {
    private var receiveDatagramSocket: DatagramSocket? = null//Udp接收数据套接字
    private val Receive_Port = 32000
    private val bytes = ByteArray(256)//接收缓冲区256字节
    private val receiveDatagramPacket =
        DatagramPacket(bytes, bytes.size)//接收数据的packet
    private var isRunning = true

    /**
     * 开始监听广播
     */
    fun startListener() {
        // The socket is bound here and closed when the receive loop ends.
        if (receiveDatagramSocket == null) {
            receiveDatagramSocket = DatagramSocket(Receive_Port)//绑定指定的端口
        }
        //udp接收
        receiveDatagramSocket?.let {
            LoggerUtils.d("广播监听开启")
            try {
                while (isRunning) {
                    // The flag is checked only after a datagram arrives and the one-second pause
                    // ends, so a stop takes effect after the next datagram. Datagrams longer than
                    // 256 bytes are cut to the buffer size.
                    it.receive(receiveDatagramPacket)//此方法在接收到数据报之前会一直阻塞
                    LoggerUtils.d("广播接收数据:${String(receiveDatagramPacket.data, receiveDatagramPacket.offset, receiveDatagramPacket.length)}")
                    Thread.sleep(1000)
                }
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                e.printStackTrace()
            } finally {
                it.close()
                receiveDatagramSocket = null
            }
        }
    }

    fun stopListener() {
        // The flag is never set back to true, so a stopped instance exits at once if it is started
        // again.
        isRunning = false
    }
}
