/*
 * Stand-in for Umeng update's UmengDownloadListener; not the real library.
 */
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    /** progress in percent */
    void OnDownloadUpdate(int progress);

    /** result 1 with the downloaded file's path, or 0 and null on failure */
    void OnDownloadEnd(int result, String file);
}
