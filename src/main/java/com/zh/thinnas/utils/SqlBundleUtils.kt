/*
 * Builds the Bundle of SQL query arguments that ContentResolver.query accepts, from an optional
 * selection, optional selection arguments and an optional sort order.
 */
package com.zh.thinnas.utils

import android.content.ContentResolver
import android.os.Bundle

object SqlBundleUtils {

    fun createSqlQueryBundle(
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?,
        limitCount: Int = 0,
        offset: Int = 0
    ): Bundle? {
        // When all three are null it returns null rather than an empty Bundle.
        if (selection == null && selectionArgs == null && sortOrder == null) {
            return null
        }
        // Each non-null part is stored under its own ContentResolver key; for example, passing
        // only sortOrder "date DESC" gives a Bundle holding just QUERY_ARG_SQL_SORT_ORDER.
        val queryArgs = Bundle()
        selection?.let {
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                it
            )
        }
        selectionArgs?.let {
            queryArgs.putStringArray(
                ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                it
            )
        }
        sortOrder?.let {
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                it
            )
        }

        return queryArgs
    }
}
