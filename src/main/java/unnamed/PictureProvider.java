package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets the viewer or share target that a journal picture is sent to read it: the app's saved
 * pictures (files/pictures) as read-only content:// URIs.
 */
public class PictureProvider extends ContentProvider {
    public static final String AUTHORITY = "com.bridania.baby.trial.pictures";

    /** The URI to hand to another app for a stored picture path. */
    public static Uri uriFor(Context context, String path) {
        File f = new File(path);
        if (isPicture(context, f))
            return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(f.getName()).build();
        // A path outside the pictures folder is returned as Uri.parse(path) and is not served by
        // this provider.
        return Uri.parse(path);
    }

    static File dir(Context context) {
        return new File(context.getFilesDir(), "pictures");
    }

    static boolean isPicture(Context context, File f) {
        try {
            // Canonical forms resolve ".." and links, so a file counts only when its real parent
            // is the pictures folder itself; files in subfolders do not count.
            return dir(context).getCanonicalFile().equals(f.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    File fileOf(Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        // A URI with no last segment fails as file not found.
        File f = name == null ? null : new File(dir(getContext()), name);
        if (f == null || !isPicture(getContext(), f) || !f.isFile())
            throw new FileNotFoundException(String.valueOf(uri));
        return f;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File f;
        try {
            f = fileOf(uri);
        } catch (FileNotFoundException e) {
            // An unknown or refused URI gives a null cursor rather than an exception.
            return null;
        }
        MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        c.addRow(new Object[] { f.getName(), f.length() });
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
