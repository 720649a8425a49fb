/*
 * Static helpers that share no state. Each call stands alone, and the formatters and JSON helper
 * create a fresh SimpleDateFormat or Gson per call, so no instance is shared between threads.
 */
package com.selrotia.holly.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonUtils {
    private static final Logger LOG = LoggerFactory.getLogger(CommonUtils.class);

    /**
     * Millisecond spans used by formatRelativeTime's thresholds and divisions.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Meizu devices with a SmartBar answer Build.hasSmartBar(); other devices lack the method.
     */
    public static boolean isSmartBarDevice() {
        try {
            // getMethod throws where Build has no such method, and the catch turns that, like any
            // other failure, into false.
            Method method = Build.class.getMethod("hasSmartBar");
            // invoke with a null receiver calls the static method.
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Under a minute (or in the future) gives 刚刚, then N分钟前, N小时前 and N天前; from 30 days on
     * the date itself.
     */
    public static String formatRelativeTime(Date date) {
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        } else if (diff < DAY) {
            // Integer division floors, so 119 minutes reads as 1 hour: 7140000 / 3600000 = 1.
            return (diff / HOUR) + "小时前";
        } else if (diff < 30 * DAY) {
            return (diff / DAY) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * Seconds as mm:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(long seconds) {
        if (seconds >= 3600) {
            // For example, 3725 gives 1:02:05; below an hour, 125 gives 02:05, with minutes padded
            // to two digits.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * seconds is a unix timestamp.
     */
    public static String formatDate(String pattern, long seconds) {
        // Converted to milliseconds for Date and formatted in the Chinese locale, so any month or
        // day names in the pattern come out in Chinese.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static void openActivity(Context context, Class<?> clazz) {
        // No new-task flag is added, so context should be an Activity.
        context.startActivity(new Intent(context, clazz));
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Saves a square frame of the video as a PNG and returns its path, or null when no frame or
     * file could be made.
     */
    public static String getVideoThumbnail(String videoPath) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        if (frame == null) {
            LOG.warn("no frame from video. path = {}", videoPath);
            return null;
        }
        // The frame is cropped to a square before saving, and a failed save comes back as a null
        // file and so as a null path.
        File file = ThumbnailUtil.saveThumbnail(ThumbnailUtil.cropToSquare(frame));
        return file != null ? file.getAbsolutePath() : null;
    }
}
