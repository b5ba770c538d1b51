// Stand-in for the host's media provider (authority "media") for the tests to register: Robolectric's
// own fake answers update with 0 rows and delete with a SecurityException when they select rows of a
// collection URI ("_id = ?"), as the app does. It keeps its rows in an in-memory SQLite table and
// serves insert, query, update and delete on them, whatever the URI's collection.
package com.android.providers.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class MediaProvider : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, " +
            "duration INTEGER, _size INTEGER, date_added INTEGER, mime_type TEXT)")
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insert("files", null, values))

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        db.query("files", projection, selection, selectionArgs, null, null, sortOrder)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        db.update("files", values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        db.delete("files", selection, selectionArgs)

    /**
     * The platform's MediaProvider answers getType with a MIME type for media URIs; this stub
     * always returns null.
     */
    override fun getType(uri: Uri): String? = null
}
