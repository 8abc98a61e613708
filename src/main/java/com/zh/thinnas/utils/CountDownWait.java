/*
 * Lets threads block in startWait until some thread calls stopWait. A single-count latch is
 * shared, so after the first stopWait every current and later startWait returns at once.
 */
package com.zh.thinnas.utils;

import java.util.concurrent.CountDownLatch;

public class CountDownWait {
    final CountDownLatch completeSingle;

    public CountDownWait() {
        this.completeSingle = new CountDownLatch(1);
    }

    public void startWait() {
        for (; ; ) {
            if (completeSingle.getCount() > 0) {
                // An interrupt is swallowed and the loop waits again, so startWait returns only
                // once the latch has reached zero.
                try {
                    completeSingle.await();
                    break;
                } catch (InterruptedException ignored) {
                }
            } else {
                break;
            }
        }
    }

    public void stopWait() {
        completeSingle.countDown();
    }
}
