// Stand-in for the device's media store (authority "media"): the pictures a user keeps on the device,
// as the image columns a gallery app asks for. Device.addPhoto puts a picture here.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists every file in photos as one row of the requested columns; unlike Android's media store, it
 * ignores the selection, its arguments and the sort order, and answers 0 for any column it does
 * not fill.
 */
public class Gallery extends ContentProvider {
    static final List<File> photos = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor c = new MatrixCursor(projection);
        if (!uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            return c;
        }
        for (File f : photos) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns.DATA:
                        row[i] = f.getAbsolutePath();
                        break;
                    case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME:
                        row[i] = f.getParentFile().getName();
                        break;
                    case MediaStore.MediaColumns.MIME_TYPE:
                        row[i] = f.getName().endsWith(".png") ? "image/png" : "image/jpeg";
                        break;
                    case MediaStore.MediaColumns.DATE_ADDED:
                        row[i] = f.lastModified() / 1000;
                        break;
                    case MediaStore.MediaColumns.SIZE:
                        row[i] = f.length();
                        break;
                    default:
                        row[i] = 0;
                }
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
