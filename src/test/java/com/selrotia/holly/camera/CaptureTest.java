/*
 * Drives the camera flow under Robolectric. setUp starts the local server, registers a back and a
 * front camera, and marks the camera feature and external storage as present. It also resets
 * process-wide camera and activity-stack state, opens MainActivity, follows the camera button to
 * CameraActivity and creates its preview surface. Tests record by letting startRecording put a
 * small file at the recorder's output path, then advancing the clock one second at a time with
 * recordUntil. They then follow the started activities to PreviewActivity, PublishActivity and the
 * user's video list. A 5-second clip is dropped, 15 or more seconds reach preview, and recording
 * ends by itself at 180.
 */
package com.selrotia.holly.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotia.holly.Host;
import com.selrotia.holly.R;
import com.selrotia.holly.app.ActivityStack;
import com.selrotia.holly.explosive.ExplosiveActivity;
import com.selrotia.holly.main.MainActivity;
import com.selrotia.holly.config.ServerConfig;
import com.selrotia.holly.model.RegisterResponse;
import com.selrotia.holly.model.ShortVideo;
import com.selrotia.holly.model.TopicResponse;
import com.selrotia.holly.model.Topic;
import com.selrotia.holly.player.PlayerActivity;
import com.selrotia.holly.publish.PublishActivity;
import com.selrotia.holly.publish.TopicListActivity;
import com.selrotia.holly.util.HttpRequest;
import com.selrotia.holly.util.ThumbnailUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.nio.file.Files;

/** Recording, preview and publishing, from the camera button of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	private MainActivity main;
	private CameraActivity camera;

	@Before
	public void setUp() throws Exception {
		// Called before any activity exists, so every request in the flow (topics, register,
		// upload, video list) has a server to reach.
		Host.server();
		// Robolectric's camera, recorder and player stand for the devices
		for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			// Each camera id is registered under its facing value, so getLastOpenedCameraId can be
			// compared directly with the facing constants in switchButtonReopensTheOtherCamera.
			ShadowCamera.addCameraInfo(facing, info);
		}
		shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports 15000 ms with no preparation delay, so the preview's video
		// view has something to play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
		// process-wide state starts as in a new process
		CameraManager.getInstance().release();
		ActivityStack.getInstance().trackedActivities.clear();
		ActivityStack.getInstance().activeActivities = null;

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The camera tab starts CameraActivity by intent, and Host.next takes that started
		// activity.
		main.findViewById(R.id.rb_camera).performClick();
		camera = Host.next(main, CameraActivity.class);
		// the system creates the preview surface
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf((CameraPreview) camera.findViewById(R.id.camera_preview))).getFakeSurfaceHolder();
		// Robolectric does not create the surface itself. Calling surfaceCreated on every
		// registered callback stands in for the system so the preview reacts as it would on a
		// device.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	@Test
	public void recordPast15SecondsOpensPreview() throws Exception {
		File clip = startRecording();
		// While the clip is short, the button offers cancel. At 16 seconds it is past the
		// threshold and offers finish.
		assertEquals(camera.getString(R.string.cancel_record), capture().getText().toString());
		recordUntil(16);
		assertEquals(camera.getString(R.string.finish_record), capture().getText().toString());
		capture().performClick();

		PreviewActivity preview = Host.next(camera, PreviewActivity.class);
		assertEquals(clip.getPath(), preview.getIntent().getStringExtra("video_path"));
		// The duration extra is in whole seconds and matches the 16 one-second ticks of
		// recordUntil.
		assertEquals(16, preview.getIntent().getIntExtra("video_duration", 0));
		PreviewFragment fragment = (PreviewFragment) preview.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The preview starts playing as soon as it opens, with no tap.
		assertTrue(fragment.videoView.isPlaying());
	}

	@Test
	public void recordingStopsItselfAt180SecondsAndOpensPreview() throws Exception {
		startRecording();
		// No tap here: reaching 03:00 alone must end the recording and start PreviewActivity.
		recordUntil(180);
		PreviewActivity preview = Host.next(camera, PreviewActivity.class);
		assertEquals(180, preview.getIntent().getIntExtra("video_duration", 0));
		// Three more seconds of clock leave the time at 03:00, which shows the timer stopped with
		// the recording.
		Host.idleFor(3000);
		assertEquals("03:00", ((TextView) camera.findViewById(R.id.tv_record_time)).getText().toString());
	}

	@Test
	public void switchButtonReopensTheOtherCamera() {
		// The back camera is the one opened on arrival; each tap on switch flips to the other one.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
		camera.findViewById(R.id.ib_switch_facing).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		camera.findViewById(R.id.ib_switch_facing).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void recordUnder15SecondsIsDiscarded() throws Exception {
		File clip = startRecording();
		recordUntil(5);
		capture().performClick();

		// A 5-second clip is deleted, nothing is started, and the button is ready to record again.
		assertFalse(clip.exists());
		assertNull(shadowOf(camera).getNextStartedActivity());
		assertEquals(camera.getString(R.string.click_record), capture().getText().toString());
	}

	@Test
	public void discardFromPreviewDeletesClip() throws Exception {
		PreviewActivity preview = recordToPreview(15);
		File clip = new File(preview.getIntent().getStringExtra("video_path"));
		preview.findViewById(R.id.tv_cancel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(clip.exists());
		assertTrue(preview.isFinishing());
	}

	@Test
	public void publishWithTopicShowsInMyExplosive() throws Exception {
		// A fresh uid gives a new user with no earlier videos. The later check that the list holds
		// exactly one video depends on this.
		Host.signIn("capture-" + System.nanoTime(), null);
		PreviewActivity preview = recordToPreview(15);
		PublishActivity publish = toPublish(preview);
		assertNotNull(((ImageView) publish.findViewById(R.id.iv_cover)).getDrawable());

		publish.findViewById(R.id.btn_topic).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivity();
		TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, pick).setup().get();
		ListView topicList = (ListView) topics.findViewById(R.id.listview);
		// The topic at position 1 is picked, so the list needs at least two rows first.
		Host.waitFor("topics", () -> topicList.getCount() > 1);
		Topic topic = (Topic) topicList.getItemAtPosition(1);
		topicList.performItemClick(topicList.getChildAt(1), 1, topic.id);
		assertTrue(topics.isFinishing());
		// Robolectric does not deliver activity results by itself, so TopicListActivity's result
		// is handed to publish here.
		shadowOf(publish).receiveResult(pick, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
		assertEquals("#" + topic.title, ((TextView) publish.findViewById(R.id.btn_topic)).getText().toString());

		((EditText) publish.findViewById(R.id.et_blast_point)).setText("boom");
		// Toggles the anonymity checkbox; the published video is later expected to be anonymous.
		publish.findViewById(R.id.cb_anonymity).performClick();
		publish.findViewById(R.id.btn_publish).performClick();
		// A successful publish finishes camera, preview and publish, and has main start the next
		// screen.
		Host.waitFor("My explosive", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(camera.isFinishing() && preview.isFinishing() && publish.isFinishing());

		ExplosiveActivity explosive = Host.next(main, ExplosiveActivity.class);
		ListView list = (ListView) explosive.findViewById(R.id.list_explosive);
		Host.waitFor("my videos", () -> list.getCount() == 1);
		ShortVideo video = (ShortVideo) list.getItemAtPosition(0);
		assertEquals("boom", video.title);
		assertEquals(topic.title, video.topicTitle);
		assertTrue(video.anonymous);
		// 15 matches the 15000 ms duration and the 15 seconds of clock set up by recordToPreview.
		assertEquals(15, video.duration);
		assertNotNull(video.poster);

		// the clip now carries the video's id and plays from the device
		list.performItemClick(list.getChildAt(0), 0, video.id);
		Intent play = shadowOf(explosive).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		File local = new File(play.getStringExtra("video_path"));
		assertEquals(video.id + ".mp4", local.getName());
		assertTrue(local.exists());
	}

	@Test
	public void publishWithEmptyBlastPointSendsNothing() throws Exception {
		Host.signIn("capture-" + System.nanoTime(), null);
		PublishActivity publish = toPublish(recordToPreview(15));
		((EditText) publish.findViewById(R.id.et_blast_point)).setText("  ");
		publish.findViewById(R.id.btn_publish).performClick();

		assertEquals("请输入视频爆点", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(publish.isFinishing());
	}

	@Test
	public void uploadFailuresShowFailed() throws Exception {
		String uid = "capture-" + System.nanoTime();
		// A wrong token makes the server refuse the upload. The clip is kept, so publishing can be
		// tried again.
		Host.signIn(uid, "not-the-token");
		PublishActivity publish = toPublish(recordToPreview(15));
		File clip = new File(publish.getIntent().getStringExtra("video_path"));
		((EditText) publish.findViewById(R.id.et_blast_point)).setText("boom");

		// the server refuses the user
		publish.findViewById(R.id.btn_publish).performClick();
		Host.waitFor("refusal", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
		assertTrue(clip.exists());

		// no clip to send
		Host.signIn(uid, null);
		assertTrue(clip.delete());
		publish.findViewById(R.id.btn_publish).performClick();
		Host.waitFor("no file", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		// After both failures nothing has been started from main, so no video list was opened.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void uploadsRequestSendsGetsAndFormPostsToo() {
		// One request class serves both a parameterless topic list request and a register form
		// whose values are all strings. This differs from the upload, which carries a File.
		String base = ServerConfig.getScheme() + ServerConfig.serverAddress;
		TopicResponse topics = new HttpRequest<>(base + "/api/topics/list_all", null, TopicResponse.class).execute();
		assertTrue(topics.data.items.length > 1);
		Map<String, Object> form = new HashMap<>();
		form.put("uid", "form-" + System.nanoTime());
		form.put("pname", "QQ");
		form.put("token", "t");
		RegisterResponse registered = new HttpRequest<>(base + "/api/users/register", form, RegisterResponse.class).execute();
		// A positive userId means the server created the user from the form.
		assertTrue(registered.data.userId > 0);
	}

	@Test
	public void squareImmutableFrameMakesACover() {
		// A bitmap built from a pixel array is immutable. This 240x240 frame is already square and
		// must come back usable, and its saved result must be non-empty.
		Bitmap frame = Bitmap.createBitmap(new int[240 * 240], 240, 240, Bitmap.Config.ARGB_8888);
		Bitmap cover = ThumbnailUtil.cropToSquare(frame);
		assertFalse(cover.isRecycled());
		assertTrue(ThumbnailUtil.saveThumbnail(cover).length() > 0);
	}

	private TextView capture() {
		return (TextView) camera.findViewById(R.id.tv_capture);
	}

	/** Taps record and puts a clip where the recorder writes. */
	private File startRecording() throws Exception {
		capture().performClick();
		// The recorder sits in a private field of the fragment in content_frame and is reached by
		// reflection. Four bytes are written to its output path so later steps have a file to
		// check, delete or upload.
		Field recorder = RecordFragment.class.getDeclaredField("videoRecorder");
		recorder.setAccessible(true);
		File clip = new File(((VideoRecorder) recorder.get(camera.getSupportFragmentManager().findFragmentById(R.id.content_frame))).outputPath);
		Files.write(clip.toPath(), new byte[] {0, 0, 0, 24});
		return clip;
	}

	/** Runs the recording clock until the time shows the given seconds. */
	private void recordUntil(int seconds) {
		TextView time = (TextView) camera.findViewById(R.id.tv_record_time);
		// For example, 16 gives "00:16" and 180 gives "03:00".
		String until = String.format("%02d:%02d", seconds / 60, seconds % 60);
		// Stops as soon as the shown time matches, and after at most twice the asked seconds. A
		// clock that never reaches the time then fails the assertion below instead of looping.
		for (int i = 0; i < 2 * seconds && !until.contentEquals(time.getText()); i++) {
			Host.idleFor(1000);
		}
		assertEquals(until, time.getText().toString());
	}

	private PreviewActivity recordToPreview(int seconds) throws Exception {
		String path = startRecording().getPath();
		// a frame for the cover
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
		ShadowMediaMetadataRetriever.addFrame(path, seconds * 500000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		recordUntil(seconds);
		capture().performClick();
		return Host.next(camera, PreviewActivity.class);
	}

	private static PublishActivity toPublish(PreviewActivity preview) {
		// The finish button of the preview leads on to PublishActivity.
		preview.findViewById(R.id.tv_finish).performClick();
		return Host.next(preview, PublishActivity.class);
	}
}
