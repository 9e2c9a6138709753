package net.bither.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Replacement for the compression library's file helpers (not served).
 */
public class FileUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** The folder for results, under the public Pictures folder; made if missing. */
    public static File getPhotoFileDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoCase");
        dir.mkdirs();
        return dir;
    }

    /** For example 1.5 KB or 2 MB. */
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        int unit = Math.min(UNITS.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + UNITS[unit];
    }

    /** The display name that the content resolver reports, else the Uri's last path segment. */
    public static String getFileName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }

    /** {"photo", ".jpg"} for photo.jpg; a name with no dot gives {name, ""}. */
    public static String[] splitFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? new String[]{fileName, ""} : new String[]{fileName.substring(0, dot), fileName.substring(dot)};
    }

    /** Renames the file within its folder and returns the renamed file (the same file if that fails). */
    public static File renameFile(File file, String newName) {
        File renamed = new File(file.getParent(), newName);
        return file.renameTo(renamed) ? renamed : file;
    }
}
