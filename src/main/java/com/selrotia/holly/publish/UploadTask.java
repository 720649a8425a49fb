/*
 * Uploads a video and its details in a single request on a background thread and reports the
 * outcome through UploadCallback. doInBackground checks the inputs and builds a parameter map:
 * user id, token, title, duration, anonymity, an optional topic id, and the video and optional
 * cover files. It sends that map to /api/videos/upload. onPostExecute turns a missing body or a
 * non-empty error field into a null result, so callers see only responses the server accepted, and
 * it reports nothing once the task is cancelled.
 */
package com.selrotia.holly.publish;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selrotia.holly.config.ServerConfig;
import com.selrotia.holly.util.HttpRequest;
import com.selrotia.holly.util.PreferenceHelper;
import com.selrotia.holly.model.UploadVideoResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadTask extends AsyncTask<UploadParams, Void, UploadVideoResponse> {
    private static final Logger logger = LoggerFactory
            .getLogger(UploadTask.class);

    private Context context;

    private UploadCallback callback;

    @Override
    protected UploadVideoResponse doInBackground(UploadParams... params) {

        UploadVideoResponse response = null;

        // Only the first UploadParams is used. An empty call, or a missing or nonexistent video
        // file, returns null, which onPostExecute reports as a failure.
        if (params == null || params.length == 0) {
            return response;
        }

        UploadParams uploadParams = params[0];

        if (uploadParams == null || TextUtils.isEmpty(uploadParams.videoPath)) {
            logger.debug("uploadParams or videoPath is null.");
            return response;
        }

        File uploadingFile = new File(uploadParams.videoPath);

        if (!uploadingFile.exists()) {
            logger.debug("uploadingFile not exist.");
            return response;
        }

        File coverFile = null;
        if (!TextUtils.isEmpty(uploadParams.coverPath)) {
            coverFile = new File(uploadParams.coverPath);
        }

        Map<String, Object> parameters = new HashMap<String, Object>();

        // The stored user is read here; PublishFragment starts the task only after a user is
        // saved.
        parameters.put("uid", String.valueOf(PreferenceHelper.getInstance(context).getUserInfo().userId));
        parameters.put("token", PreferenceHelper.getInstance(context).getUserInfo().accesstoken);


        parameters.put("title", uploadParams.title);
        parameters.put("duration", String.valueOf(uploadParams.duration));
        // Scalar values are converted to strings, so anonymous is sent as true or false.
        parameters.put("anonymous", String.valueOf(uploadParams.anonymous));
        if (uploadParams.topicId != 0) {
            parameters.put("tid", String.valueOf(uploadParams.topicId));
        }

        // Files go into the map as File objects beside the strings, and the whole map is handed to
        // HttpRequest.
        parameters.put("file", uploadingFile);

        if (coverFile != null) {
            parameters.put("poster", coverFile);
        }

        HttpRequest<UploadVideoResponse> request =
                new HttpRequest<UploadVideoResponse>(ServerConfig.getScheme() + ServerConfig.serverAddress + "/api/videos/upload",
                        parameters, UploadVideoResponse.class);

        response = request.execute();

        return response;
    }

    @Override
    protected void onPostExecute(UploadVideoResponse uploadVideoResponse) {

        // A cancelled task sends no report, so a closed fragment never gets onFinish.
        if (!this.isCancelled()) {

            if (uploadVideoResponse != null && uploadVideoResponse.data != null) {

                if (TextUtils.isEmpty(uploadVideoResponse.data.error)) {
                    notifyCallback(uploadVideoResponse);

                } else {
                    notifyCallback(null);
                }

            } else {
                notifyCallback(null);
            }



        }
    }

    public UploadTask(Context context, UploadCallback callback) {
        super();

        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    private void notifyCallback(UploadVideoResponse response) {
        if (callback != null) {
            callback.onFinish(response);
        }
    }

    public static interface UploadCallback {
        void onStart();
        void onFinish(UploadVideoResponse videoResponse);
    }
}
