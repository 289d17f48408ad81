package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

/**
 * Stand-in for the device's media store, the host's content provider for authority "media",
 * which Robolectric does not have. It keeps one SQLite table of _id, _data and date_added for
 * content://media/external/video/media and one for .../images/media (each also as /<id>), and
 * answers the "scan_file" call that MediaScannerConnection makes. Every change notifies its Uri.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String VIDEO = "video";
    private static final String IMAGES = "images";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Only _id, _data and date_added exist here, while platform rows also carry columns such
        // as mime_type and _size; a query naming those fails here.
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[]{VIDEO, IMAGES}) {
                    db.execSQL("CREATE TABLE " + table
                            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, date_added INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only the video and images collections resolve here; the platform media store also serves
        // collections such as audio and files.
        if (segments.size() >= 3 && (VIDEO.equals(segments.get(1)) || IMAGES.equals(segments.get(1)))) {
            return segments.get(1);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static Uri tableUri(String table) {
        return Uri.parse("content://media/external/" + table + "/media");
    }

    /** A Uri ending in a row id narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() > 3 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() > 3
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the platform provider returns MIME types for its media Uris.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        Uri inserted = ContentUris.withAppendedId(tableUri(table), helper.getWritableDatabase().insert(table, null, row));
        notifyChange(inserted);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * "scan_file" with a path: an existing file gets its row (found by path, else added to the
     * table its type belongs to), whose Uri comes back under Intent.EXTRA_STREAM.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle result = new Bundle();
        if (arg == null || !new File(arg).isFile()) {
            return result;
        }
        String type = URLConnection.guessContentTypeFromName(arg);
        // The table is chosen from the file name alone, and anything not image/ lands in video,
        // audio included.
        Uri uri = tableUri(type != null && type.startsWith("image/") ? IMAGES : VIDEO);
        Cursor existing = query(uri, new String[]{"_id"}, "_data = ?", new String[]{arg}, null);
        try {
            if (existing.moveToFirst()) {
                uri = ContentUris.withAppendedId(uri, existing.getLong(0));
                notifyChange(uri);
            } else {
                ContentValues values = new ContentValues();
                values.put("_data", arg);
                uri = insert(uri, values);
            }
        } finally {
            existing.close();
        }
        result.putParcelable(Intent.EXTRA_STREAM, uri);
        return result;
    }
}
