package com.zh.thinnas.transfer

import com.zh.thinnas.StandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** F1: upload from the phone into the current NAS space. */
@RunWith(RobolectricTestRunner::class)
class UploadTest {
    @Test
    fun homeConnects() {
        val space = TransferStart.seedUser("13900000001")
        val home = TransferStart.home()
        println("texts: " + StandIn.texts(home))
    }
}
