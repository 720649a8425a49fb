/*
 * Shows a recorded clip for review before publishing: path and duration arrive as fragment
 * arguments, the clip plays in a square area sized to the screen width, and the user either
 * publishes or discards it. Playback is set up again on every resume and paused on pause. A cover
 * thumbnail is made on the main thread after onCreate returns and is passed to the publish screen
 * with the path and duration. Cancel and the back key both open the same discard confirmation,
 * whose confirm button deletes the file and closes the activity.
 */
package com.selrotia.holly.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseActivity;
import com.selrotia.holly.base.BaseFragment;
import com.selrotia.holly.util.CommonUtils;
import com.selrotia.holly.util.DisplayUtils;
import com.selrotia.holly.util.StorageFiles;
import com.selrotia.holly.publish.PublishActivity;
import com.selrotia.holly.widget.CustomScalableVideoView;
import com.selrotia.holly.widget.PreviewPlayerController;

import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreviewFragment extends BaseFragment implements BaseActivity.BackPressHandler {

    static final Logger logger = LoggerFactory.getLogger(PreviewFragment.class);
    CustomScalableVideoView videoView;
    String videoPath;
    String coverPath;
    private int videoDuration;
    private TextView finishButton;
    private TextView cancelButton;
    private Handler handler = new Handler();
    private FrameLayout videoContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).backPressHandler = this;


        // Registering as backPressHandler above sends the activity's back key to handleBackPress.
        // The arguments bundle must be present, and a missing duration reads as 0.
        Bundle bundle = getArguments();
        videoPath = bundle.getString("video_path");
        videoDuration = bundle.getInt("video_duration");

        // Posted rather than run inline, so the thumbnail is made after onCreate returns; until
        // the runnable runs, coverPath is null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                coverPath = CommonUtils.getVideoThumbnail(videoPath);
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoContainer = (FrameLayout) findView(R.id.flayout_videoview);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        // The height is set to the screen width, so the video area is square when its width also
        // matches the screen.
        params.height = DisplayUtils.getScreenWidth(getActivity());
        videoContainer.setLayoutParams(params);
        videoView = (CustomScalableVideoView) findView(R.id.video_view);
        videoView.setMediaController(new PreviewPlayerController(getActivity()));
        cancelButton = (TextView) findView(R.id.tv_cancel);
        finishButton = (TextView) findView(R.id.tv_finish);

        cancelButton.setOnClickListener(cancelClickListener);
        finishButton.setOnClickListener(finishClickListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The stream only supplies a file descriptor for setDataSource, and finally closes it
        // whether setup succeeded or not. Playback starts in onPrepared once asynchronous
        // preparation finishes.
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(videoPath);
            videoView.setDataSource(fileInputStream.getFD());
            videoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    logger.debug("onPrepared. video size = [{}, {}]", mp.getVideoWidth(), mp.getVideoHeight());
                    videoView.start();
                }
            });
        } catch (IOException e) {
            logger.warn("set data source failed. e = {}", e.getMessage());
        } catch (IllegalStateException e) {
            logger.warn("prepare async failed. e = {}", e.getMessage());
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onPause() {
        // Only pauses; the next onResume sets the source up again from the file.
        videoView.pause();
        super.onPause();

    }

    @Override
    public final boolean handleBackPress() {
        showDiscardDialog();
        return true;
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDiscardDialog();
        }
    };

    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PublishActivity.startPublish(getActivity(), videoPath, coverPath, videoDuration);
        }
    };

    /**
     * The negative button only dismisses the dialog; the positive one deletes the recorded file
     * and finishes the activity.
     */
    private void showDiscardDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("要放弃此次拍摄的视频吗?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StorageFiles.deleteFile(videoPath);
                        getActivity().finish();
                    }
                })
                .show();
    }
}
