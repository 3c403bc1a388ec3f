package com.talritra.storyeditor.videostorymaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The device's media store for tests (Robolectric has none): the "media" authority over an
 * in-memory SQLite table per kind, answering the app's projections, selections, sort orders and
 * item uris with the rows a test adds.
 */
public class FakeMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers a new, empty media store for authority "media". */
    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT, _display_name TEXT, datetaken INTEGER, duration INTEGER, _size INTEGER)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, datetaken INTEGER)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, track INTEGER, title TEXT, artist TEXT, duration INTEGER, album TEXT, album_id INTEGER, composer TEXT, year INTEGER, _data TEXT, date_added INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT, numsongs INTEGER)");
        return true;
    }

    /** external/video/media, external/images/media, external/audio/media, external/audio/albums. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.get(2).equals("albums") ? "albums" : path.get(1);
    }

    /** An item uri (one more segment, the row id) narrows the selection to that row. */
    private static String select(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : DatabaseUtils.concatenateWhere(selection, byId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, select(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
