/*
 * Records a video of 15 to 180 seconds. The capture button starts the recorder and a
 * once-per-second tick on RecordHandler. Each tick advances the progress bar's secondary progress,
 * which serves as the elapsed-seconds counter every other step reads. At 15 seconds the button
 * becomes a finish button, and at 180 recording stops by itself. A finished recording opens
 * PreviewActivity, while a shorter one is deleted.
 */
package com.selrotia.holly.camera;

import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseFragment;
import com.selrotia.holly.util.DisplayUtils;
import com.selrotia.holly.util.StorageFiles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordFragment extends BaseFragment {

	private static final Logger LOGGER = LoggerFactory.getLogger(RecordFragment.class);

	private boolean recording = false;

	private Handler handler;

	private CameraPreview cameraPreview;

	private ProgressBar progressBar;

	private View timelineView;

	private TextView recordTimeText;

	private TextView captureButton;

	private ImageButton switchButton;

	private RelativeLayout recordLayout;

	private VideoRecorder videoRecorder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new RecordHandler(this);
		// Handler and recorder exist before the views do; onViewCreated then hands the recorder
		// its preview surface.
		videoRecorder = new VideoRecorder();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_camera, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		cameraPreview = (CameraPreview) findView(R.id.camera_preview);
		recordLayout = (RelativeLayout) findView(R.id.rlayout_preview);
		videoRecorder.previewSurface = cameraPreview.getHolder().getSurface();
		captureButton = (TextView) findView(R.id.tv_capture);
		captureButton.setOnClickListener(captureClickListener);
		progressBar = (ProgressBar) findView(R.id.pb_record_progress);
		// The maximum is the longest recording in seconds, and one unit of progress is one tick.
		progressBar.setMax(180);
		timelineView = findView(R.id.timeline);
		recordTimeText = (TextView) findView(R.id.tv_record_time);
		TextView minDurationText = (TextView) findView(R.id.tv_min_duration);
		TextView maxDurationText = (TextView) findView(R.id.tv_max_duration);
		TextView recordTips = (TextView) findView(R.id.tv_tips);
		String min = formatDuration(15);
		String max = formatDuration(180);
		minDurationText.setText(min);
		maxDurationText.setText(max);
		recordTips.setText(String.format(getString(R.string.record_tips), min, max));
		ImageButton closeButton = (ImageButton) findView(R.id.ib_close);
		switchButton = (ImageButton) findView(R.id.ib_switch_facing);
		closeButton.setOnClickListener(closeClickListener);
		switchButton.setOnClickListener(switchClickListener);

		// The container is a square of screen width, while the 4:3 preview inside it is taller. A
		// 1080-pixel-wide screen gives 1080 and 1440 pixels.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
		int width = DisplayUtils.getScreenWidth(getActivity());
		lp.height = width;
		recordLayout.setLayoutParams(lp);
		
		int height = DisplayUtils.getScreenWidth(getActivity()) * 4 / 3;
		lp = (RelativeLayout.LayoutParams) cameraPreview.getLayoutParams();
		lp.height = height;
		cameraPreview.setLayoutParams(lp);
		
		lp = (RelativeLayout.LayoutParams) timelineView.getLayoutParams();
		// Places the timeline mark at 15/180 of the screen width, the minimum-duration point. A
		// 1080-pixel width gives a margin of 90.
		lp.leftMargin = DisplayUtils.getScreenWidth(getActivity()) * 15 / progressBar.getMax();
		timelineView.setLayoutParams(lp);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		resetUi();
	}

	@Override
	public void onPause() {
		super.onPause();

		stopRecording();
		cancelProgressTick();

		// Also clears the pending button-change and auto-stop messages, which cancelProgressTick
		// leaves queued.
		handler.removeCallbacksAndMessages(null);
	}

	
	private final View.OnClickListener captureClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean isOpened = CameraManager.getInstance().camera != null;
			if (!isOpened) {
				LOGGER.warn("camera is not available.");
				return;
			}
			if (!recording) {
				if (!recording) {
					// If the recorder fails to start, the UI and the flag stay idle and no tick is
					// scheduled.
					boolean succeed = videoRecorder.start();
					if (succeed) {
						setCaptureButton(getString(R.string.cancel_record), R.drawable.btn_cancel_selector);
						recordTimeText.setVisibility(View.VISIBLE);
						switchButton.setVisibility(View.GONE);
						recording = true;
					}
				}
				if (recording) {
					handler.sendEmptyMessageDelayed(1, 1000l);
				}
			} else {
				// Read before stopping, so the elapsed seconds decide between discarding the file
				// and previewing it.
				int progress = progressBar.getSecondaryProgress();
				LOGGER.debug("record progress = {}", progress);
				stopRecording();
				cancelProgressTick();

				String videoFile = videoRecorder.outputPath;
				// Recordings shorter than the minimum duration are discarded
				if (progress < 15) {
					StorageFiles.deleteFile(videoFile);
					resetUi();
				} else {
					PreviewActivity.start(getActivity(), videoFile, progress);
				}
			}
		}
	};

	private final View.OnClickListener closeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			videoRecorder.release();
			finishActivity();
		}
	};

	private final View.OnClickListener switchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switching is refused during recording, because the camera is released and reopened
			// below.
			if (recording) {
				return;
			}
			CameraManager manager = CameraManager.getInstance();
			FragmentActivity activity = getActivity();
			SurfaceHolder holder = cameraPreview.getHolder();
			// Toggles between back and front, and any other value becomes back.
			if (manager.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				manager.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			} else {
				manager.cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
			CameraManager.logger.debug("switch camera. facing = {}", manager.cameraFacing);
			// The open camera is released before the preview restarts on the same surface with the
			// new facing.
			manager.release();
			manager.startPreview(activity, holder);
		}
	};

	/**
	 * Shows elapsed seconds as mm:ss, so 75 gives 01:15.
	 */
	private void updateTimeText(int duration) {
		int minutes = duration / 60;
		int seconds = duration % 60;
		recordTimeText.setText(String.format("%02d:%02d", minutes, seconds));
	}

	/**
	 * Labels a duration for the bar's end marks. Below 60 it shows seconds (15 gives 15s), 60 to
	 * 119 gives 1min, and larger values give whole minutes with leftover seconds dropped (180
	 * gives 3mins, 150 gives 2mins).
	 */
	private static String formatDuration(int duration) {
		if (duration < 60) {
			return String.format("%ds", duration);
		} else if (duration / 60 == 1) {
			return String.format("1min");
		} else {
			return String.format("%dmins", duration / 60);
		}
	}

	private void setCaptureButton(String text, int imgId) {
		captureButton.setText(text);

		Drawable img = getResources().getDrawable(imgId);
		if (img != null) {
			captureButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
		}
	}

	/**
	 * Returns the screen to its pre-recording state: time zeroed and hidden, both progress values
	 * at 0, the start label and image, and camera switching allowed again.
	 */
	private void resetUi() {
		updateTimeText(0);
		recordTimeText.setVisibility(View.GONE);
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		setCaptureButton(getString(R.string.click_record), R.drawable.btn_start_record_selector);
		switchButton.setVisibility(View.VISIBLE);
	}

	private void stopRecording() {
		// Does nothing unless recording, so the pause, stop-click and auto-stop paths can all call
		// it.
		if (recording) {
			VideoRecorder recorder = this.videoRecorder;
			VideoRecorder.logger.debug("stop record.");
			try {
				if (recorder.recorder != null) {
					// The recorder is stopped and reset, then the camera is locked again. A
					// failure here is only logged, and recording is still marked as stopped.
					recorder.recorder.stop();
					recorder.recorder.reset();
				}
				if (recorder.camera != null) {
					recorder.camera.lock();
				}
			} catch (Exception e) {
				VideoRecorder.logger.warn("stop failed. e = {}", e.toString());
			}
			recording = false;
		}
	}
	
	private void cancelProgressTick() {
		// Removes only the tick, so a queued button-change or auto-stop message can still arrive.
		handler.removeMessages(1);
	}

	/**
	 * Created in onCreate, so it handles messages on that thread. Message 1 is a tick, 2 turns the
	 * button into a finish button, and 3 ends a full-length recording.
	 */
	private static final class RecordHandler extends Handler {

		private RecordFragment fragment;

		public RecordHandler(RecordFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each tick adds one second. Primary progress follows it up to 14, and at 15 it
				// drops to 0 for good while message 2 swaps the button.
				int progress = fragment.progressBar.getSecondaryProgress() + 1;
				fragment.updateTimeText(progress);
				LOGGER.debug("recoding. progress = {}", progress);
				fragment.progressBar.setSecondaryProgress(progress);
				if (progress < 15) {
					fragment.progressBar.setProgress(progress);
				} else if (progress == 15) {
					fragment.progressBar.setProgress(0);
					fragment.handler.sendEmptyMessage(2);
				}
				// Ticks reschedule themselves once a second until 180, where message 3 is sent and
				// no further tick is queued.
				if (progress == fragment.progressBar.getMax()) {
					fragment.handler.sendEmptyMessage(3);
				} else {
					fragment.handler.sendEmptyMessageDelayed(1, 1000l);
				}
				break;
			case 2:
				fragment.setCaptureButton(fragment.getString(R.string.finish_record), R.drawable.btn_stop_record_selector);
				break;
			case 3:
				// The file is kept and previewed with the fixed maximum of 180 seconds.
				fragment.stopRecording();
				PreviewActivity.start(fragment.getActivity(), fragment.videoRecorder.outputPath, 180);
				break;
			default:
				break;
			}
		}
	}

}
