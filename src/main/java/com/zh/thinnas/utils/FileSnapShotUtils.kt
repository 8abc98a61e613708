/*
 * Takes the first comma-separated entry of a snapshot string, and treats null and "0" as meaning
 * there is no snapshot.
 */
package com.zh.thinnas.utils

object FileSnapShotUtils {


    /**
     * Returns an empty string when there is no snapshot; for example, "a,b" gives "a".
     */
    fun snapShotFirst(fileSnapshot: String?): String {

        if (fileSnapshot != null && fileSnapshot != "0") {
            val split = fileSnapshot.split(",")
            if (split.isNotEmpty()) {
                return split[0]

            }
        }
        return ""
    }

    /**
     * Uses filePath as the fallback when the snapshot is null or "0".
     */
    fun loadPicUrl(fileSnapshot: String?, filePath: String?): String? {

        if (fileSnapshot != null && fileSnapshot != "0") {
            val split = fileSnapshot.split(",")
            if (split.isNotEmpty()) {
                return split[0]

            }
        } else {

            return filePath

        }
        return filePath
    }
}
