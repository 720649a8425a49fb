/*
 * Collects a title, an anonymity flag and an optional topic for a recorded video, then uploads it.
 * The video, cover and duration come from the fragment arguments. The topic comes either from a
 * pending value left on HollyApplication.instance or from TopicListActivity's result. Pressing
 * publish first checks the title and sends users who are not logged in to LoginActivity. Otherwise
 * it builds UploadParams and runs one UploadTask at a time; on success the callback renames the
 * local video to the server's videoId and opens ExplosiveActivity. The task is cancelled in
 * onDestroy, so its finish callback cannot run after the fragment is gone.
 */
package com.selrotia.holly.publish;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selrotia.holly.R;
import com.selrotia.holly.app.HollyApplication;
import com.selrotia.holly.base.BaseFragment;
import com.selrotia.holly.explosive.ExplosiveActivity;
import com.selrotia.holly.util.PreferenceHelper;
import com.selrotia.holly.util.StorageFiles;
import com.selrotia.holly.model.Topic;
import com.selrotia.holly.model.UploadVideoResponse;
import com.selrotia.holly.my.LoginActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublishFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory
            .getLogger(PublishFragment.class);

    private String videoPath;
    private String coverPath;
    private int videoDuration;

    private EditText blastPointEdit;
    private CheckBox anonymityCheck;
    private Button topicButton;

    /**
     * Selected topic; null means the upload omits tid. It is set from the application-wide pending
     * topic or from the topic picker's result.
     */
    private Topic topic;

    /**
     * The running upload, if any, kept so that a new publish or onDestroy can cancel it.
     */
    private UploadTask uploadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys match the ones put by PublishActivity.startPublish; a missing duration reads
        // as 0.
        this.videoPath = getArguments().getString("video_path");
        this.coverPath = getArguments().getString("cover_path");
        this.videoDuration = getArguments().getInt("video_duration");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = (ImageView)findView(R.id.iv_cover);
        // decodeFile returns null when the cover cannot be decoded, which leaves the image view
        // empty.
        Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
        imageView.setImageBitmap(bitmap);

        blastPointEdit = (EditText)findView(R.id.et_blast_point);
        anonymityCheck = (CheckBox)findView(R.id.cb_anonymity);



        ImageButton closeButton = (ImageButton)findView(R.id.ib_close);
        topicButton = (Button)findView(R.id.btn_topic);
        Button publishButton = (Button)findView(R.id.btn_publish);

        closeButton.setOnClickListener(closeClickListener);
        topicButton.setOnClickListener(topicClickListener);
        publishButton.setOnClickListener(publishClickListener);

        // A topic preset elsewhere in the app is used once: it is copied here and the shared field
        // is cleared, so later publish screens do not inherit it.
        if (HollyApplication.instance.topic != null) {
            topic = HollyApplication.instance.topic;
            topicButton.setText(String.format("#%s", topic.title));

            HollyApplication.instance.topic = null;
        }

    }




    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelUpload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The picker puts data in its result only when a row is chosen, so backing out keeps the
        // current topic.
        if (data != null) {
            topic = (Topic) data.getSerializableExtra("topic");

            if (topic != null) {
                topicButton.setText(String.format("#%s", topic.title));

            }
        }
    }

    private void cancelUpload() {

        if (uploadTask != null) {
            // A cancelled AsyncTask never reaches onPostExecute, so the callback gets no onFinish
            // from it.
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            close();
        }
    };

    private View.OnClickListener topicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TopicListActivity.launchTopicList(PublishFragment.this);
        }
    };


    private View.OnClickListener publishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The title is checked first, so a missing title is reported even to users who are not
            // logged in; UploadTask later reads the stored user's id and token.
            if (checkBlastPoint()) {
                if (PreferenceHelper.getInstance(getActivity()).getUserInfo() != null) {
                    publish();
                } else {
                    LoginActivity.start(getActivity());
                }

            }
        }
    };

    private boolean checkBlastPoint() {
        boolean isValid = true;

        String blastPoint = blastPointEdit.getText().toString().trim();

        // Because of trim(), a title made only of spaces counts as empty.
        if (TextUtils.isEmpty(blastPoint)) {
            isValid = false;

            showToast("请输入视频爆点");
        }

        return isValid;
    }



    /**
     * Both methods run on the main thread: onStart from onPreExecute, and onFinish from
     * onPostExecute, which passes null for any failed or rejected upload.
     */
    private UploadTask.UploadCallback uploadCallback = new UploadTask.UploadCallback() {

        @Override
        public void onStart() {
            showProgress("上传视频中...");
        }

        @Override
        public void onFinish(UploadVideoResponse response) {

            dismissProgress();

            if (response != null) {
                showToast("发布成功");

                // Renames the local video using the server-assigned videoId from the response.
                StorageFiles.renameVideo(videoPath, response.data.videoId);

                ExplosiveActivity.launchExplosive();

            } else {
                showToast("发布失败");
            }
        }
    };

    private void publish() {

        UploadParams uploadParams = new UploadParams();
        uploadParams.title = blastPointEdit.getText().toString().trim();
        uploadParams.anonymous = anonymityCheck.isChecked();
        uploadParams.videoPath = videoPath;
        uploadParams.coverPath = coverPath;
        uploadParams.duration = videoDuration;

        if (topic != null) {
            // The id is cast to int; UploadTask treats a topicId of 0 as no topic.
            uploadParams.topicId = (int)topic.id;
        }

        // Any earlier upload is cancelled before the new one starts, so at most one task reports
        // back.
        cancelUpload();

        uploadTask = new UploadTask(getActivity(), uploadCallback);
        uploadTask.execute(uploadParams);
    }

    private void showProgress(String message) {
        // The dialog reference is kept so that dismissProgress can close it when the upload
        // finishes.
        progressDialog = ProgressDialog.show(getActivity(), null, message);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
