package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bridania.baby.trial.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Picks a picture (gallery or camera), scales it so its larger side is at most the size given,
 * and saves it as a PNG in the app's files/pictures; getPath gives the saved file.
 */
public class PictureChooser {
    public static final int REQUEST_PICK = 3101;
    public static final int REQUEST_CAPTURE = 3102;

    private int sizePx;
    private String path;

    /** Size from the saved state (restoreState), else unscaled up to 1024 px. */
    public PictureChooser() {
        this(1024);
    }

    public PictureChooser(int sizePx) {
        this.sizePx = sizePx;
    }

    /** Pictures as wide as the screen. */
    public PictureChooser(Context context) {
        this(context.getResources().getDisplayMetrics().widthPixels);
    }

    public void saveState(Bundle out) {
        out.putInt("picSize", sizePx);
        out.putString("picPath", path);
    }

    public void restoreState(Bundle in) {
        sizePx = in.getInt("picSize", sizePx);
        path = in.getString("picPath");
    }

    /** The last saved picture, or null. */
    public String getPath() {
        return path;
    }

    /**
     * Choose from the gallery or take a photo; with canDelete also "remove", which tells the
     * activity when it is a PictureSelectionListener.
     */
    public Dialog createDialog(final Activity activity, boolean canDelete) {
        final int n = canDelete ? 3 : 2;
        String[] items = new String[n];
        items[0] = activity.getString(R.string.picture_choose);
        items[1] = activity.getString(R.string.picture_take);
        if (canDelete)
            items[2] = activity.getString(R.string.picture_remove);
        return new AlertDialog.Builder(activity).setTitle(R.string.picture_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(activity, which);
                    }
                }).create();
    }

    /** Acts on a choice of the dialog: 0 gallery, 1 camera, 2 remove. */
    public void choose(Activity activity, int which) {
        if (which == 0) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            startSafely(activity, i, REQUEST_PICK);
        } else if (which == 1) {
            startSafely(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } else if (activity instanceof PictureSelectionListener) {
            ((PictureSelectionListener) activity).clearPendingPicture();
        }
    }

    private static void startSafely(Activity activity, Intent i, int request) {
        try {
            activity.startActivityForResult(i, request);
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(activity, R.string.picture_no_app,
                    android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when this was a picture result and a new picture was saved (then getPath gives it).
     */
    public boolean handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE)
                || resultCode != Activity.RESULT_OK || data == null)
            return false;
        Bitmap b = null;
        try {
            if (requestCode == REQUEST_PICK && data.getData() != null) {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                if (in != null) {
                    try {
                        b = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
            } else if (data.getExtras() != null) {
                Object o = data.getExtras().get("data");
                if (o instanceof Bitmap)
                    b = (Bitmap) o;
            }
            if (b == null)
                return false;
            b = scale(b, sizePx);
            File dir = PictureProvider.dir(activity);
            dir.mkdirs();
            File f = new File(dir, UUID.randomUUID() + ".png");
            FileOutputStream out = new FileOutputStream(f);
            try {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            path = f.getAbsolutePath();
            return true;
        } catch (IOException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }

    static Bitmap scale(Bitmap b, int size) {
        int w = b.getWidth(), h = b.getHeight();
        if (size <= 0 || Math.max(w, h) <= size)
            return b;
        float s = size / (float) Math.max(w, h);
        return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(w * s)),
                Math.max(1, Math.round(h * s)), true);
    }
}
