/*
 * Serves a fake phone book to the contacts screen in tests, from the shared people map that the
 * test fills before registering this provider. Queries whose first path segment is contacts get
 * one row per person. Any other query gets the phone row for the id passed as the first selection
 * argument.
 */
package com.zh.thinnas.more

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract

/** A phone book for tests, served at the contacts authority: name to phone ("" = no number). */
class TestContactsProvider : ContentProvider() {
    companion object {
        /**
         * Kept in insertion order, and ids are 1-based positions in that order. The test must fill
         * it before the screen queries it.
         */
        val people = linkedMapOf<String, String>()
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val list = people.entries.toList()
        return if (uri.pathSegments.firstOrNull() == "contacts") {
            MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER)).apply {
                // Rows are sorted by name but keep their insertion-order id: with 张三, 李四 and 王五
                // inserted in that order, 李四 stays id 2. HAS_PHONE_NUMBER is 0 when the number is
                // empty.
                list.sortedBy { it.key }.forEach { addRow(arrayOf<Any>(list.indexOf(it) + 1, it.key, if (it.value.isEmpty()) 0 else 1)) }
            }
        } else {
            // A missing argument gives id 0, and an id out of range gives an empty cursor.
            val id = args?.firstOrNull()?.toInt() ?: 0
            MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE)).apply {
                list.getOrNull(id - 1)?.let { addRow(arrayOf<Any>(id, it.value, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) }
            }
        }
    }

    /**
     * Type lookups and writes change nothing: they return null or 0.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
