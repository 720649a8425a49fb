package com.selrotia.holly.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThumbnailUtil {
    private static final Logger LOG = LoggerFactory.getLogger(ThumbnailUtil.class);

    /**
     * Returns null for a null bitmap or when no file can be made. The file is returned even if the
     * write failed. On success the bitmap is recycled, so callers must not reuse it.
     */
    public static File saveThumbnail(final Bitmap bitmap) {
        if (bitmap == null) {
            LOG.warn("bitmap is null.");
            return null;
        }

        File file = StorageFiles.newThumbnailFile();
        if (file != null) {
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(file);
                // PNG is lossless, so the quality of 80 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, output);//将bitmap保存为png
                output.flush();
                bitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return file;
    }

    public static Bitmap cropToSquare(final Bitmap source) {
        return cropCenterSquare(source);
    }

    /**
     * This cuts the largest centered square. A 1920x1080 source gives size 1080 at x 420, y 0. The
     * source is recycled only when the crop succeeds as a new bitmap; an immutable square source
     * comes back as itself and stays usable. On failure the result is null.
     */
    private static Bitmap cropCenterSquare(final Bitmap source) {
        Bitmap bitmap = null;
        if (source != null) {
            int w = source.getWidth();
            int h = source.getHeight();
            int size = (w > h) ? h : w;
            int x = (w - size) / 2;
            int y = (h - size) / 2;

            try {
                bitmap = Bitmap.createBitmap(source, x, y, size, size);//创建一个定长bitmap
                if (bitmap != source) {
                    source.recycle();
                }
            } catch (Exception e) {
            }
        }
        return bitmap;
    }
}
