package com.zh.thinnas.db

/**
 * Shared pieces for the database helpers.
 */
object DaoUtils {
    /**
     * Gets the result of a lookup; obj is null when nothing was found.
     */
    interface Callback {
        fun callback(obj: Any?)
    }
}
