/*
 * Stand-in for Umeng update's UmengUpdateAgent; not the real library.
 * The check answers from what setCheckResult gave it, or else from the system properties
 * umeng.update.status (0 has update, 1 none, 3 time out) and umeng.update.version /
 * umeng.update.log / umeng.update.path (a version alone means status 0); with nothing set there
 * is no update. Downloads really fetch the package's path into the cache directory. Listeners
 * are called on the main thread.
 */
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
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

    public static final int STATUS_YES = 0;
    public static final int STATUS_NO = 1;
    public static final int STATUS_TIMEOUT = 3;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static boolean autoPopup = true;
    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;

    private static boolean resultSet;
    private static int resultStatus;
    private static UpdateResponse resultResponse;

    private UmengUpdateAgent() {
    }

    /** What the next checks answer; status 0 needs a response. */
    public static synchronized void setCheckResult(int status, UpdateResponse response) {
        resultSet = true;
        resultStatus = status;
        resultResponse = response;
    }

    /** Back to the system properties. */
    public static synchronized void clearCheckResult() {
        resultSet = false;
        resultResponse = null;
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
            if (resultSet) {
                status = resultStatus;
                response = resultResponse;
            } else {
                String version = System.getProperty("umeng.update.version");
                response = version == null ? null : new UpdateResponse(version,
                        System.getProperty("umeng.update.log", ""), System.getProperty("umeng.update.path"));
                String forced = System.getProperty("umeng.update.status");
                status = forced != null ? Integer.parseInt(forced.trim()) : response != null ? STATUS_YES : STATUS_NO;
            }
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

    public static void startDownload(Context context, final UpdateResponse response) {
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
