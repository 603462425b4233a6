/*
 * File helpers for the download and picture folders, existence and deletion checks, extension
 * parsing and file creation. Folder paths end in "/" so a file name can be appended directly. The
 * helpers treat a null or empty path as absent.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * The app's external "Download" folder with a trailing "/", the folder YJDownloadManager
     * downloads into (setDestinationInExternalFilesDir with DIRECTORY_DOWNLOADS).
     */
    public static String getExternalDownloadPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Null when external storage is unavailable. The fallback is a Download folder in internal
        // storage, which may not exist yet.
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The public Pictures folder with a trailing "/", "" when external storage is not mounted.
     */
    @SuppressWarnings("deprecation")
    public static String getExternalStorageImagePath() {
        // Nothing is created here, so the folder may be missing even when storage is mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return dir == null ? "" : dir.getAbsolutePath() + "/";
    }

    public static boolean isExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean delFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // False when the file is missing or the delete fails, as it does for a non-empty
        // directory.
        return file.exists() && file.delete();
    }

    /**
     * The extension of the file a path or URL names, dot included (".apk"); "" when it has none.
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        // Only the last path segment counts, so a dot in a folder name is ignored: "/a.b/file"
        // gives "".
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A name like ".hidden" yields ".hidden", and "app." yields ".".
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * Creates dir (and parents) and an empty file name in it; null when that fails.
     */
    public static File createFile(String dir, String name) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            File folder = new File(dir);
            // An existing folder or file is reused, and an existing file keeps its content.
            if (!folder.exists() && !folder.mkdirs()) {
                return null;
            }
            File file = new File(folder, name);
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (Exception e) {
            LogUtil.e("FileUtils", "createFile failed", e);
            return null;
        }
    }
}
