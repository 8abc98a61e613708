package com.zh.thinnas.transfer

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/** The phone's media store for tests: content://media/external/{images,video,audio,file}/... backed by SQLite. */
class PhoneMedia : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        for (t in TABLES) db.execSQL(
            "CREATE TABLE $t (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT, " +
                "mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, duration INTEGER, " +
                "artist TEXT, album TEXT, bucket_id TEXT, bucket_display_name TEXT, width INTEGER, height INTEGER, " +
                "media_type INTEGER, parent INTEGER, relative_path TEXT, orientation INTEGER)"
        )
        return true
    }

    private fun table(uri: Uri) = uri.pathSegments.getOrNull(1).let { if (it in TABLES) it!! else "file" }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        Uri.withAppendedPath(uri, db.insert(table(uri), null, values).toString())

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        db.delete(table(uri), selection, selectionArgs)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        db.update(table(uri), values, selection, selectionArgs)

    override fun getType(uri: Uri): String? = null

    companion object {
        private val TABLES = listOf("images", "video", "audio", "file")

        fun install() {
            Robolectric.buildContentProvider(PhoneMedia::class.java).create(MediaStore.AUTHORITY)
        }

        /** Writes a file on the phone and lists it in the media store under [uri]; returns the file. */
        fun add(uri: Uri, dir: File, name: String, mime: String, bytes: ByteArray, addedSec: Long): File {
            dir.mkdirs()
            val f = File(dir, name).apply { writeBytes(bytes) }
            org.robolectric.RuntimeEnvironment.getApplication().contentResolver.insert(uri, ContentValues().apply {
                put("_data", f.path); put("_display_name", name); put("title", name.substringBeforeLast('.'))
                put("mime_type", mime); put("_size", bytes.size.toLong()); put("date_added", addedSec)
                put("date_modified", addedSec); put("datetaken", addedSec * 1000); put("duration", 1000L)
                put("bucket_display_name", dir.name); put("bucket_id", dir.path.hashCode().toString())
            })
            return f
        }
    }
}
