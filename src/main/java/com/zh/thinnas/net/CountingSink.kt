/*
 * Passes each write to the wrapped sink, catching any exception and printing its stack trace
 * instead of throwing it.
 */
package com.zh.thinnas.net

import okio.Buffer
import okio.ForwardingSink
import okio.Sink

class CountingSink(delegate: Sink) : ForwardingSink(delegate) {
    override fun write(source: Buffer, byteCount: Long) {
        //写入
        try {
            super.write(source, byteCount)
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
}
