package com.zenlenex.feconnect.bt.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Exposes files from the app cache directory, read-only, through openFile. The query, insert,
 * update and delete methods are inert: they return null or 0.
 */
public class CachedFileContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.zenlenex.cachedfile.provider";

    private UriMatcher uriMatcher;

    /**
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "*" matches a single path segment, so URIs with nested paths fall to the default case.
        this.uriMatcher.addURI(CachedFileContentProvider.AUTHORITY, "*", 1);
        return true;
    }

    /**
     * @see android.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    /**
     * @see android.content.ContentProvider#insert(android.net.Uri,
     * android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * @see android.content.ContentProvider#delete(android.net.Uri,
     * java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * @see android.content.ContentProvider#openFile(android.net.Uri,
     * java.lang.String)
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.v("Cache file - openFile", "Called with uri: '" + uri + "'." + uri.getLastPathSegment());

        // Check incoming Uri against the matcher
        switch (uriMatcher.match(uri)) {

            // If it returns 1 - then it matches the Uri defined in onCreate
            case 1:

                // The desired file name is specified by the last segment of the
                // path
                // E.g.
                // 'content://com.zenlenex.cachedfile.provider/myPhoto.jpeg'
                // Take this and build the path to the file
                String fileName = uri.getLastPathSegment();
                // A decoded segment must not leave the cache directory
                if (fileName != null && (fileName.contains(File.separator) || fileName.equals(".."))) {
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }
                String fileLocation = getContext().getCacheDir() + File.separator + fileName;

                // Create & return a read-only ParcelFileDescriptor pointing to
                // the cached file
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(fileLocation), ParcelFileDescriptor.MODE_READ_ONLY);
                return pfd;

            // Otherwise unrecognised Uri
            default:
                Log.v("Cache file - openFile", "Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

}
