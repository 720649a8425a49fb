/*
 * Checks for a newer app version through the Umeng update agent and handles the answer itself
 * instead of using Umeng's automatic popup. The constructor registers the listener, and
 * onUpdateReturned then shows an update dialog, a no-update notice or a failure toast, depending
 * on the status code. Choosing to update installs a package that is already downloaded, or starts
 * a download whose end is reported to downloadListener. The last numeric segment of the remote
 * version, read by matchesBuildNumber, decides whether the dialog is skipped and whether the app
 * terminates after install, cancel or download.
 */
package com.selrotia.holly.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.selrotia.holly.util.DisplayUtils;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 负责检测应用版本更新。
 * 远程版本号以".0"结尾时视为debug版本，不提示更新；
 * 以".20"结尾时，在安装、取消或下载完成后退出应用。
 */
public class UpdateChecker{
    public static final Logger LOG = LoggerFactory.getLogger(UpdateChecker.class);
    public Activity activity;
    /**
     * When false, the no-update dialog and the timeout toast are not shown and the exit after
     * install, cancel or download is skipped; the update dialog itself still appears.
     */
    public boolean interactive; //是否提供用户交互，默认true

    /**
     * Set to STATUS_UPDATING while onUpdateReturned handles a result and back to STATUS_IDLE when
     * it finishes.
     */
    private int status = STATUS_IDLE;
    //更新结果已处理完毕
    private static final int STATUS_IDLE = 1;
    //正在处理更新结果
    private static final int STATUS_UPDATING = 3;

    /**
     * When true, onUpdateReturned ignores every result; the constructor starts it as false.
     */
    private boolean canceled;
    /**
     * Filled from the update response and read by matchesBuildNumber in the dialog and download
     * callbacks, so it holds the last version received.
     */
    private String remoteVersion; //远程版本号

    public UpdateChecker(Activity activity) {
        this.activity = activity;

        interactive = true;
        canceled = false;

        // Auto popup is off so that the agent's own dialog stays hidden and updateListener builds
        // the dialog instead.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateAutoPopup(false);//关闭自动弹出更新对话框
        UmengUpdateAgent.setUpdateListener(updateListener);
    }

    private UmengUpdateListener updateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, final UpdateResponse response) {
            LOG.debug("onUpdateReturned. updateStatus = {}", updateStatus);

            if (canceled) {
                LOG.debug("update canceled.");
                return;
            }

            // Only codes 0, 1 and 3 are handled; any other code passes through with just the
            // status change.
            status = STATUS_UPDATING;
            switch (updateStatus) {
                case 0: // has update
                    if (response != null) {
                        //存放远程版本号
                        remoteVersion = response.version;

                        // A remote version whose last segment is 0, such as 1.2.0, counts as a
                        // debug build and gets no dialog.
                        if (matchesBuildNumber(0)) {
                            LOG.debug("it's debug version.");
                            break;
                        }

                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setTitle("版本更新")
                                .setMessage(response.updateLog)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A package already downloaded for this response is
                                        // installed directly instead of being fetched again.
                                        final File file = UmengUpdateAgent.downloadedFile(activity, response);
                                        if (file != null && file.exists()) {
                                            LOG.debug("apk exists. start install...");
                                            UmengUpdateAgent.startInstall(activity, file);
                                            if (interactive) {
                                                if (matchesBuildNumber(20)) {
                                                    // 当前为正式版，立即退出应用，等待安装
                                                    activity.getApplication().onTerminate();
                                                }
                                            }
                                            return;
                                        }

                                        LOG.debug("apk not exists. start download...");
                                        // The listener is set before the download starts so that
                                        // OnDownloadEnd receives the result.
                                        UmengUpdateAgent.setDownloadListener(downloadListener);
                                        UmengUpdateAgent.startDownload(activity, response);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (interactive) {
                                            if (matchesBuildNumber(20)) {
                                                // 当前为正式版，立即退出应用
                                                activity.getApplication().onTerminate();
                                            }
                                        }
                                    }
                                })
                                .create();

                        // Because the dialog is not cancelable, the back key cannot dismiss it,
                        // and the user must pick one of the two buttons.
                        dialog.setCancelable(false);

                        dialog.show();
                    }
                    break;
                case 1: // has no update
                    if (interactive) {
                        new AlertDialog.Builder(activity)
                                .setTitle("版本更新")
                                .setMessage("当前版本已是最新版本！")
                                .setPositiveButton("确定", null)
                                .show();
                    }
                    break;
                case 3: // time out
                    if (interactive) {
                        DisplayUtils.showToast(activity,"检查更新失败", Toast.LENGTH_SHORT);
                    }
                    break;
            }
            status = STATUS_IDLE;
        }
    };

    /**
     * Compares the remote version's last dot-separated segment, when it is all digits, with
     * number. The greedy pattern takes the text after the last dot: "3.1.20" gives 20 and matches
     * 20, and "3.1.020" also gives 20. "3.1.beta", a version without a dot, or an empty version
     * gives false.
     */
    final boolean matchesBuildNumber(final int number) {
        if (!TextUtils.isEmpty(remoteVersion)) {
            Pattern pattern = Pattern.compile(".+\\.(\\d+)");
            Matcher matcher = pattern.matcher(remoteVersion);
            if (matcher.matches()) {
                int build = Integer.valueOf(matcher.group(1)).intValue();
                if (build == number) {
                    return true;
                }
            }
        }

        return false;
    }

    UmengDownloadListener downloadListener = new UmengDownloadListener() {
        @Override
        public void OnDownloadStart() {
        }

        @Override
        public void OnDownloadUpdate(int progress) {
        }

        @Override
        public void OnDownloadEnd(int result, String file) {
            LOG.debug("OnDownloadEnd. result = {}, file = {}", result, file);
            switch (result) {
                case 1:
                    // 下载成功
                    if (interactive) {
                        if (matchesBuildNumber(20)) {
                            // 当前为正式版，立即退出应用
                            activity.getApplication().onTerminate();
                        }
                     }
                     break;
                // Result 0 shows the failure toast whatever interactive is; any result other than
                // 0 or 1 is ignored.
                case 0:
                    DisplayUtils.showToast(activity,"下载升级包失败", Toast.LENGTH_SHORT);
                    break;
            }
        }
    };
}
