/*
 * Stand-in for Umeng update's UmengUpdateAgent; not the real library.
 * It holds the published release: what setRelease gave it, or else the system properties
 * umeng.update.version / umeng.update.log / umeng.update.path. The check answers status 0 with
 * that release only when its version is newer than the installed versionName (dot groups compared
 * as numbers), else status 1. Downloads really fetch the package's path into the cache directory
 * and start its install. Listeners are called on the main thread.
 */
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UmengUpdateAgent {

    private static final Logger LOG = LoggerFactory.getLogger(UmengUpdateAgent.class);

    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static boolean autoPopup = true;
    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;

    private static UpdateResponse release;

    /** The published release, in place of the system properties; a null version clears it. */
    public static synchronized void setRelease(String version, String updateLog, String path) {
        release = version == null ? null : new UpdateResponse(version, updateLog, path);
    }

    public static synchronized void setDefault() {
        autoPopup = true;
        updateListener = null;
        downloadListener = null;
    }

    public static synchronized void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static synchronized void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static synchronized void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    public static void update(Context context) {
        final int status;
        final UpdateResponse response;
        final UmengUpdateListener listener;
        synchronized (UmengUpdateAgent.class) {
            listener = updateListener;
            String version = System.getProperty("umeng.update.version");
            UpdateResponse published = release != null ? release : version == null ? null
                    : new UpdateResponse(version, System.getProperty("umeng.update.log", ""),
                            System.getProperty("umeng.update.path"));
            String installed;
            try {
                installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                installed = null;
            }
            // Only status 0 or 1 comes back from this stub, whereas Umeng's agent can also report
            // no Wi-Fi or a timeout.
            status = published != null && isNewer(published.version, installed) ? STATUS_YES : STATUS_NO;
            response = status == STATUS_YES ? published : null;
            // With auto popup on, Umeng's agent shows its own update dialog; this stub only logs
            // the release and leaves any prompt to the listener.
            if (autoPopup && status == STATUS_YES) {
                LOG.info("update {} available; the stand-in shows no dialog of its own", response.version);
            }
        }
        LOG.debug("update check. status = {}", status);
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateReturned(status, response);
                }
            });
        }
    }

    /** Whether version is above installed, dot group by dot group as numbers ("1.10" > "1.9"). */
    private static boolean isNewer(String version, String installed) {
        String[] a = version.trim().split("\\.");
        String[] b = installed == null ? new String[0] : installed.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? group(a[i]) : 0;
            long y = i < b.length ? group(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static long group(String digits) {
        try {
            return Long.parseLong(digits.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static File packageFile(Context context, UpdateResponse response) {
        return new File(context.getCacheDir(), "update-" + response.version + ".apk");
    }

    /** The package already downloaded for this response, or null. */
    public static File downloadedFile(Context context, UpdateResponse response) {
        File file = packageFile(context, response);
        return file.exists() ? file : null;
    }

    public static void startInstall(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startDownload(final Context context, final UpdateResponse response) {
        final UmengDownloadListener listener;
        synchronized (UmengUpdateAgent.class) {
            listener = downloadListener;
        }
        final File target = packageFile(context, response);
        new Thread("umeng-update-download") {
            @Override
            public void run() {
                notify(listener, -1, 0, null);
                File part = new File(target.getPath() + ".part");
                try {
                    URLConnection connection = new URL(response.path).openConnection();
                    long total = connection.getContentLengthLong();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent > lastPercent) {
                                lastPercent = percent;
                                notify(listener, 0, percent, null);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot move " + part + " to " + target);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startInstall(context, target);
                        }
                    });
                    notify(listener, 1, 1, target.getPath());
                } catch (IOException | RuntimeException e) {
                    LOG.warn("download of {} failed: {}", response.path, e.toString());
                    part.delete();
                    notify(listener, 1, 0, null);
                }
            }

            /** kind -1 start, 0 progress (value percent), 1 end (value result) */
            private void notify(final UmengDownloadListener l, final int kind, final int value, final String file) {
                if (l == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (kind < 0) {
                            l.OnDownloadStart();
                        } else if (kind == 0) {
                            l.OnDownloadUpdate(value);
                        } else {
                            l.OnDownloadEnd(value, file);
                        }
                    }
                });
            }
        }.start();
    }
}
