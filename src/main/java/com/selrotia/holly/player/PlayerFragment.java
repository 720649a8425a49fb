/*
 * Plays one video full screen, with its path and title taken from the host activity's intent
 * extras. onActivityCreated builds the video view, its controller panel and the system UI
 * controller, then starts an asynchronous prepare. The prepared listener starts playback and hides
 * the shutter overlay, and the info listener toggles that overlay while buffering and times the
 * first frame. onPause and onResume share needPlayingWhenResume, hasPaused and shouldAutoStart to
 * decide whether playback restarts, and they take and release audio focus, the time-tick receiver
 * and the UI listener as pairs.
 */
package com.selrotia.holly.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseFragment;
import com.selrotia.holly.util.BaseViewController;
import com.selrotia.holly.util.DisplayUtils;
import com.selrotia.holly.widget.CustomScalableVideoView;
import com.selrotia.holly.widget.PlayerController;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerFragment extends BaseFragment {

    static final Logger logger = LoggerFactory.getLogger(PlayerFragment.class);

    /**
     * This is shared by all instances and passed to BaseViewController.create as its flags.
     */
    private static int systemUiFlags = BaseViewController.FLAG_FULLSCREEN;
    /**
     * Assigned in onActivityCreated; onResume and onPause use it without a null check, while the
     * headset receiver checks for null because it is registered earlier, in onCreate.
     */
    private CustomScalableVideoView videoView;
    /**
     * Overlay shown when buffering starts and hidden once playback is prepared or buffering ends.
     */
    private RelativeLayout shutterLayout;
    private ImageButton coverButton;
    private PlayerController mediaController;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private String videoPath, videoTitle;
    /**
     * startTime is the uptime taken just before the data source is set; bufferingTime is the span
     * from it to the first rendered frame, e.g. a start at 5000 ms and a first frame at 6200 ms
     * give 1200.
     */
    private long startTime,bufferingTime;
    /**
     * Counts only buffering starts whose extra is 2; other extras leave it unchanged.
     */
    private int bufferingCount;
    private boolean surfaceReady;
    /**
     * Updated in onPause only when the duration is greater than zero, so a pause before the video
     * is prepared keeps the earlier value, which starts as true.
     */
    private boolean needPlayingWhenResume = true;
    /**
     * Stays false until the first onPause, so the first onResume does not start playback itself
     * and leaves that to the prepared listener.
     */
    private boolean hasPaused = false;
    /**
     * False from onPause until the next onResume; if prepare completes in that window, playback is
     * not started.
     */
    private boolean shouldAutoStart = true;
    /**
     * Created in onActivityCreated; onResume attaches uiListener to it and onPause detaches it
     * again, and all four uiListener callbacks are empty.
     */
    private BaseViewController uiController;
    private Resources resources;

    /**
     * 状态监听
     */
    private BaseViewController.Listener uiListener = new BaseViewController.Listener() {
        @Override
        public void onEnterFullScreen() {
        }

        @Override
        public void onExitFullScreen() {
        }

        @Override
        public void onUpdateVolume(int percent) {
        }

        @Override
        public void onLockScreen(boolean lock) {

        }
    };

    /**
     * 耳机插拔接收器，处理耳机拔出时暂停
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a state extra yields -1, which is neither the unplugged nor the
            // plugged value, so nothing is paused.
            int state = intent.getIntExtra("state", -1);
            logger.debug("headset plug state changed. state={}", state);
            //0表示耳机拔出状态，1表示耳机插入状态
            if (state == 0 && videoView != null && videoView.isPlaying()) {
                videoView.pause();
                logger.info("headset unplugged. pause video playback.");
            }
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            logger.debug("onPrepared");
            // Cleared while the screen is paused; onResume then starts playback instead.
            if (shouldAutoStart) {
                videoView.start();
            }
            // Reset so that a later prepare starts playback unless another pause clears the flag
            // first.
            shouldAutoStart = true;
            // The info listener is attached only once prepare completes, so buffering and
            // first-frame events that arrive before then are not handled.
            mp.setOnInfoListener(infoListener);
            shutterLayout.setVisibility(View.GONE);
        }
    };

    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Every event is left unhandled by returning false; only the three cases below have
            // effects.
            logger.debug("on info msg={}, extra={}", what, extra);
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    //首帧开始渲染
                    if (extra == 0) {
                        // Only the rendering start with extra 0 is timed, so bufferingTime holds
                        // the time to the first frame.
                        long elapsed = SystemClock.uptimeMillis() - startTime;
                        bufferingTime = elapsed;
                        logger.debug("on info extra={}, buffering time={}", "BUFFERING_TYPE_FIRST", elapsed);
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    //开始缓冲
                    shutterLayout.setVisibility(View.VISIBLE);
                    if (extra == 2) {
                        ++bufferingCount;
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    //缓冲结束
                    shutterLayout.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            onVideoCompleted();
        }
    };

    private MediaPlayer.OnInfoListener noopInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            logger.error("android.media.MediaPlayer onError={}", extra);
            // Logs only extra, not what, and returns false, so this listener does not mark the
            // error as handled.
            return false;
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            logger.debug("surface destroyed.");
            if (!surfaceReady) {
                return;
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            logger.debug("surface created");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    };

    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        // Does nothing on a tick; it is registered in onResume and unregistered in onPause, and
        // these calls must stay paired because unregistering a receiver that is not registered
        // throws.
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private PlayerController.PanelClickListener panelListener = new PlayerController.PanelClickListener() {
        @Override
        public void onSeekFinished() {

        }

        @Override
        public void onBackClicked() {
            // Finishing the host activity leads to this fragment's onPause and onDestroy, which
            // release the receivers and audio focus.
            getActivity().finish();
        }

        @Override
        public void onZoomClicked() {

        }
    };

    private MediaOpener.OpenCallback pathListener = new MediaOpener.OpenCallback() {
        @Override
        public void onResult(String path) {
            Uri.parse(path);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            coverButton.setVisibility(View.GONE);
        }
    };


    /**
     * At the end the panels stay up without timeout, so the user can play again or go back.
     */
    private void onVideoCompleted() {
        logger.debug("video completed.");
        mediaController.showWithTimeout(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        //耳机插拔监听广播，处理耳机拔出时暂停播放
        getActivity().registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        // The extras are read here because onActivityCreated parses the path into a Uri for the
        // data source.
        Intent intent = getActivity().getIntent();
        videoTitle = intent.getStringExtra("video_title");
        videoPath = intent.getStringExtra("video_path");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scala_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logger.debug("init views.");
        videoView = (CustomScalableVideoView) findView(R.id.scale_view);
        shutterLayout = (RelativeLayout) findView(R.id.shutter_container);
        ViewGroup.LayoutParams lp= videoView.getLayoutParams();
        lp.width=DisplayUtils.getScreenHeight(getActivity());
        videoView.setLayoutParams(lp);

        // The controller is attached to the video view before its gesture listener, panel listener
        // and title are set; the gesture listener is given both the controller and the view.
        mediaController = new PlayerController(getActivity());
        videoView.setMediaController(mediaController);
        mediaController.gestureListener = new PlayerGestureListener(getActivity(), mediaController, videoView);
        mediaController.setOnClickPannelListener(panelListener);
        mediaController.setVideoTitle(videoTitle);

        // Built with the shared static flags, shown and hidden at once, then handed to the
        // controller through setUiHider.
        uiController = BaseViewController.create(getActivity(), videoView, systemUiFlags);
        uiController.show();
        uiController.hide();
        mediaController.setUiHider(uiController);
        try {
            // Taken right before the data source is set, so the first-frame time covers
            // data-source setup as well as prepare.
            startTime = SystemClock.uptimeMillis();
            videoView.setDataSource(getActivity(), Uri.parse(videoPath));
            videoView.prepareAsync(preparedListener);
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnErrorListener(errorListener);
        } catch (IOException e) {
            // If setting the data source throws, prepareAsync and the listener setup after it are
            // skipped, so the prepared listener never runs; only the stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled so that a prepare completing after this resume starts playback.
        shouldAutoStart = true;
        if (needPlayingWhenResume) {
            // Restarts only when coming back from a pause, and only if playback was running, or
            // its state was unknown, when that pause happened.
            if (hasPaused) {
                videoView.start();
            }
        }
        else {
            // When playback was not running at pause time, a view that reports playing is started
            // and paused at once, leaving it paused.
            if (videoView.isPlaying()) {
                videoView.start();
                videoView.pause();
            }
        }
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // A new listener is made on each resume; onPause abandons it and clears the field, so
        // focus is requested and released once per resume and pause pair.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                logger.debug("audio focus changed. focus={}", focusChange);
            }
        };
        // Transient focus on the music stream is requested; the result is only logged, and
        // playback goes on either way.
        if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            logger.debug("request audio focus success.");
        }
        else {
            logger.warn("request audio focus failed.");
        }
        getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        uiController.setListener(uiListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(timeTickReceiver);
        // Before prepare the duration is not positive and the earlier value is kept; otherwise
        // pausing while the video plays stores true, and pausing while it is already paused stores
        // false.
        if (videoView.getDuration() > 0) {
            needPlayingWhenResume = videoView.isPlaying();
            logger.debug("mNeedPlayingWhenResume={}", needPlayingWhenResume);
        }
        hasPaused = true;
        shouldAutoStart = false;
        videoView.pause();
        // Skips abandoning focus when no onResume has requested it since the last onPause.
        if (audioFocusListener != null) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.abandonAudioFocus(audioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                logger.debug("abandon audio focus success.");
            }
            else {
                logger.debug("abandon audio focus failed.");
            }
            audioFocusListener = null;
        }
        uiController.setListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the headset receiver stays active while the
        // fragment is paused.
        getActivity().unregisterReceiver(headsetReceiver);
    }

}
