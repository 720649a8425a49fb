/*
 * Creates, finds, renames and deletes media files under the Holly folder in the public Movies
 * directory. newVideoFile and newThumbnailFile name new files after the current time in
 * milliseconds, and they return null when external storage is not mounted or the folder cannot be
 * made.
 */
package com.selrotia.holly.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageFiles {
    private static final Logger LOG = LoggerFactory.getLogger(StorageFiles.class);

    /**
     * Only the path is built here; the video file itself is not created on disk.
     */
    public static File newVideoFile() {
        File file = null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // SDCard is not ready.
            LOG.warn("sdcard not mounted.");
            return file;
        }

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Holly");
        //if doesn't exists or can't mk dir(s)
        if (!dir.exists()) {//folder not exist
            if (!dir.mkdirs()) {
                LOG.warn("failed to create directory");
                return file;
            }
        }

        file = new File(dir.getPath() + File.separator + System.currentTimeMillis() + ".mp4");
        return file;
    }

    public static File newThumbnailFile() {
        File file = null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // SDCard is not ready.
            LOG.warn("sdcard not mounted.");
            return file;
        }

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Holly/thumbnail");
        //if doesn't exists or can't mk dir(s)
        if (!dir.exists()) {//folder not exist
            if (!dir.mkdirs()) {
                LOG.warn("failed to create directory");
                return file;
            }
        }

        // A file that already has this millisecond name is returned as it is; otherwise an empty
        // file is created, and null is returned if creation throws.
        file = new File(dir.getPath() + File.separator + System.currentTimeMillis() + ".png");
        if (file.exists()) {
            return file;
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            LOG.warn("create new file failed.");
            file = null;
        }

        return file;
    }

    public static void deleteFile(final String path) {
        // Empty or null paths and missing files are skipped, and the result of delete is not
        // checked.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static void renameVideo(final String srcPath, final String newName) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(newName)) {
            LOG.warn("srcPath or newName is null.");
            return;
        }

        File file = new File(srcPath);
        if (file.exists()) {
            // The file stays in its directory and gets ".mp4" appended to the new name, so
            // "/m/Holly/1.mp4" with name "clip" becomes "/m/Holly/clip.mp4"; the result of
            // renameTo is ignored.
            File targetFile = new File(file.getParent(), newName + ".mp4");
            file.renameTo(targetFile);
        }
    }

    public static File findVideo(final String name) {
        // Looks only in the Holly folder for name plus ".mp4" and returns null when the folder or
        // the file is missing; the storage mount state is not checked.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Holly");

        if (dir.exists()) {
            File file = new File(dir, name + ".mp4");
            if (file.exists()) {
                return file;
            }
        }

        return null;
    }
}
