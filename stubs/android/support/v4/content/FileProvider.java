/*
 * Turns files under external storage into content URIs and back, and serves them whole.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the support library's FileProvider, which support-v4 r7 lacks. Serves the files
 * under the external storage root, as the manifest's paths xml says
 * (external-path name="external_files" path="."): that single root is wired in here rather than
 * read from the xml. getUriForFile gives content://authority/external_files/relative/path and
 * openFile hands on to ParcelFileDescriptor.open in the mode asked for, so that the camera can
 * write its photo.
 */
public class FileProvider extends ContentProvider {

    private static final String ROOT_NAME = "external_files";

    private static File getRoot() {
        return Environment.getExternalStorageDirectory();
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String rootPath;
        String filePath;
        try {
            rootPath = getRoot().getCanonicalPath();
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve " + file);
        }
        if (!filePath.startsWith(rootPath + File.separator))
            throw new IllegalArgumentException(filePath + " is outside external storage");
        String relativePath = filePath.substring(rootPath.length() + 1);
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/" + ROOT_NAME + "/" + Uri.encode(relativePath, "/")).build();
    }

    private static File getFileForUri(Uri uri) {
        // uri.getPath() is decoded: "/external_files/<relative path>"
        String prefix = "/" + ROOT_NAME + "/";
        String path = uri.getPath();
        if (path == null || !path.startsWith(prefix))
            throw new IllegalArgumentException(uri + " is not an external_files address");
        return new File(getRoot(), path.substring(prefix.length()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String name = getFileForUri(uri).getName().toLowerCase();
        // Only .jpg, .jpeg and .png get a real type here, where the library looks the extension up
        // in MimeTypeMap, so other types such as .gif come back as octet-stream.
        if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
            return "image/jpeg";
        if (name.endsWith(".png"))
            return "image/png";
        return "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        if (projection == null)
            projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
        ArrayList<String> columns = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        for (String column : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                columns.add(column);
                values.add(file.getName());
            }
            else if (OpenableColumns.SIZE.equals(column)) {
                columns.add(column);
                values.add(file.length());
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]), 1);
        cursor.addRow(values.toArray());
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Serves whole files: no insert");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Serves whole files: no update");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The library's delete removes the file and returns 1 or 0, whereas this stub throws.
        throw new UnsupportedOperationException("Serves whole files: no delete");
    }
}
