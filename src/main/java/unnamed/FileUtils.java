package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for pictures and logs.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes the file; false when it could not be deleted. */
    public static boolean delete(File file) {
        return file != null && file.delete();
    }

    /** Deletes a picture or icon file by path or file:// URI; null and "" are ignored. */
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0)
            return false;
        if (path.startsWith("file://"))
            path = Uri.parse(path).getPath();
        return path != null && delete(new File(path));
    }

    /** Makes the drawable draw its bitmap at the screen density. */
    public static void setDensity(BitmapDrawable drawable, DisplayMetrics metrics) {
        drawable.setTargetDensity(metrics);
    }

    /**
     * Decodes the picture at path (a file path or a URI) scaled down so that its larger side is
     * about sizePx; null when it cannot be read.
     */
    public static Bitmap loadThumbnail(Context context, String path, int sizePx) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(context, path, o);
        int larger = Math.max(o.outWidth, o.outHeight);
        int sample = 1;
        while (sizePx > 0 && larger / (sample * 2) >= sizePx)
            sample *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap b = decode(context, path, o);
        return b == null ? null : PictureChooser.scale(b, sizePx);
    }

    private static Bitmap decode(Context context, String path, BitmapFactory.Options o)
            throws IOException {
        if (path.startsWith("/"))
            return BitmapFactory.decodeFile(path, o);
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
        if (in == null)
            return null;
        try {
            return BitmapFactory.decodeStream(in, null, o);
        } finally {
            in.close();
        }
    }
}
