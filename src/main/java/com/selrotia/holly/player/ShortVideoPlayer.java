/*
 * Plays one short video at a time inside a RecyclerView item, through a single shared instance. A
 * type 0 video uses a VideoView whose URL is first resolved by MediaOpener; any other type uses an
 * inflated frame with a scalable view prepared through android.media.MediaPlayer. playItem
 * attaches the player to the item's video container, and detachView removes it and clears the
 * shared fields. Playback end, completion and errors all go through onPlaybackFinished, which
 * returns to portrait before detaching. toggleOrientation swaps between a small inline controller
 * and a full-screen controller anchored to the window. It reads activity, mediaController and
 * video, so activity must be set and a video attached before it runs.
 */
package com.selrotia.holly.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.exoplayer.ExoPlayer;
import com.selrotia.holly.R;
import com.selrotia.holly.channel.list.VideoItemView;
import com.selrotia.holly.util.BaseViewController;
import com.selrotia.holly.util.DisplayUtils;
import com.selrotia.holly.model.ShortVideo;
import com.selrotia.holly.widget.CustomScalableVideoView;
import com.selrotia.holly.widget.PlayerController;
import com.selrotia.holly.widget.SmallPlayerController;
import com.selrotia.holly.widget.VideoView;
import com.selrotia.holly.widget.WatermarkConfig;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortVideoPlayer {

    static final Logger logger = LoggerFactory.getLogger(ShortVideoPlayer.class);

    /**
     * Created on the first getInstance call and kept until release drops it.
     */
    private static ShortVideoPlayer instance;

    private ShortVideo video;

    private Context context;
    public Activity activity;

    private BaseViewController uiHelper;
    /**
     * Records the orientation this class last requested, not the device's actual one.
     * onPlaybackFinished checks it to know whether to rotate back.
     */
    private int orientationState = Configuration.ORIENTATION_PORTRAIT;

    private MediaOpener videoLoader;

    /**
     * Reset to false by each playItem and set to true when ExoPlayer reports STATE_ENDED.
     */
    private boolean ended;

    // view hierarchy
    View itemView;
    VideoView videoView;
    CustomScalableVideoView scalableVideoView;
    RelativeLayout shutterContainer;
    public PlayerController mediaController;
    /**
     * Kept across videos: detachView removes it from its parent but keeps the reference, so the
     * next non-zero-type video reuses the same frame and watermark.
     */
    private FrameLayout scalableVideoFrame;

    private ShortVideoPlayer() {}

    public static ShortVideoPlayer getInstance() {
        if (instance == null) {
            instance = new ShortVideoPlayer();
        }
        return instance;
    }

    /**
     * Only clears the static reference; no view is detached and no playback is stopped here.
     */
    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Plays in the laid-out item at position. Does nothing if that view is missing or not a
     * VideoItemView; moving to another item, or to another video in the same item, detaches the
     * previous one first.
     */
    public final void playItem(RecyclerView rv, ShortVideo video, int position) {
        // findViewByPosition returns null for a position that is not currently laid out, which
        // falls through to the "check item failed" log.
        View holder = rv.getLayoutManager().findViewByPosition(position);
        ended = false;
        if (holder != null && (holder instanceof VideoItemView)) {

            // On the first call itemView is null, so detachView does nothing. If the same holder
            // gets a different video, the old one is detached and the holder is reattached. If it
            // gets the same video, nothing changes.
            if (itemView != holder || this.video != video) {
                detachView(itemView);
                itemView = holder;
                context = itemView.getContext().getApplicationContext();
            }

            // A fresh controller is built for every new video, so no controller state carries over
            // from the previous one.
            if (this.video != video) {
                this.video = video;

                mediaController = new SmallPlayerController(context);
                mediaController.setOnClickPannelListener(clickPanelListener);

                RelativeLayout parent = ((VideoItemView) itemView).getVideoContainer();

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if (this.video.type == 0) {
                    // detachView nulls videoView, so in practice a new VideoView is built after
                    // every detach.
                    if (videoView == null) {
                        videoView = new VideoView(context);
                        videoView.setOnPlayerCoreListener(playerCoreListener);
                    }
                    parent.addView(videoView, lp);

                    mediaController.setZoomButtonVisible(View.VISIBLE);
                    videoView.setMediaController(mediaController);
                } else {
                    // Whether the frame is inflated now decides whether a watermark must be added,
                    // so it is captured before the field is assigned.
                    boolean freshFrame = scalableVideoFrame == null;
                    if (freshFrame) {
                        scalableVideoFrame = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.scala_video_frame, null);
                    }

                    // Looked up on every attach because detachView nulls scalableVideoView even
                    // though the frame itself is kept.
                    scalableVideoView = (CustomScalableVideoView) scalableVideoFrame.findViewById(R.id.scale_view);
                    shutterContainer = (RelativeLayout) scalableVideoFrame.findViewById(R.id.shutter_container);

                    WatermarkConfig watermarkConfig = new WatermarkConfig(context, scalableVideoView);
                    // The reused frame keeps the watermark it got when it was inflated.
                    if (freshFrame) {
                        ImageView watermark = new ImageView(watermarkConfig.context);
                        watermark.setImageResource(watermarkConfig.watermarkResId);
                        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        iconLp.gravity = Gravity.RIGHT;
                        // Places the watermark in the top-right corner, 10dp from the top and 15dp
                        // from the right edge.
                        iconLp.topMargin = DisplayUtils.dpToPx(watermarkConfig.context, 10);
                        iconLp.rightMargin = DisplayUtils.dpToPx(watermarkConfig.context, 15);
                        ((FrameLayout) watermarkConfig.view.getParent()).addView(watermark, iconLp);
                    }
                    parent.addView(scalableVideoFrame, lp);

                    scalableVideoView.setMediaController(mediaController);

                    // The controller stays disabled, with zoom hidden, until onPrepared enables
                    // it. No orientation toggle can start before the media is ready.
                    mediaController.setZoomButtonVisible(View.GONE);
                    mediaController.setEnabled(false);
                }

                if (this.video.type == 0) {
                    // The callback works on the fields as they are when it runs. A null or empty
                    // resolved URL detaches the player instead of starting playback.
                    videoLoader = new MediaOpener(context, new MediaOpener.OpenCallback() {
                        @Override
                        public void onResult(String url) {
                            logger.debug("url loaded. url = {}", url);
                            if (TextUtils.isEmpty(url)) {
                                detachView(itemView);
                                return;
                            }

                            videoView.setVideoURI(Uri.parse(url));
                        }
                    });
                    videoLoader.open(this.video.url);
                } else {
                    try {
                        // setDataSource can throw IOException and prepareAsync can throw
                        // IllegalStateException. Either one detaches the item, so no half-attached
                        // view is left behind.
                        scalableVideoView.setDataSource(context, Uri.parse(this.video.url));

                        // The shutter covers the view until onPrepared hides it and starts
                        // playback.
                        shutterContainer.setVisibility(View.VISIBLE);

                        scalableVideoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                logger.debug("onPrepared. video size = [{}, {}]", mp.getVideoWidth(), mp.getVideoHeight());
                                shutterContainer.setVisibility(View.GONE);
                                mediaController.setEnabled(true);
                                scalableVideoView.start();
                            }
                        });

                        scalableVideoView.setOnCompletionListener(completionListener);
                        scalableVideoView.setOnInfoListener(infoListener);
                        scalableVideoView.setOnErrorListener(errorListener);
                    } catch (IOException e) {
                        logger.warn("set data source failed. e = {}", e.getMessage());
                        detachView(itemView);
                    } catch (IllegalStateException e) {
                        logger.warn("prepare async failed. e = {}", e.getMessage());
                        detachView(itemView);
                    }
                }
            }
        } else {
            logger.debug("check item failed");
        }
    }

    /**
     * Casts the view to VideoItemView, so callers must pass an item view or null. Only one player
     * kind is removed, and videoView is checked first. Shared state is cleared only when a player
     * was actually removed. When neither view is held, the fields are left untouched.
     */
    public final void detachView(View view) {
        if (view != null) {
            RelativeLayout parent = ((VideoItemView) view).getVideoContainer();

            boolean done = false;
            if (videoView != null) {
                parent.removeView(videoView);
                videoView.stop();
                videoView = null;
                done = true;
            } else if (scalableVideoView != null) {
                parent.removeView(scalableVideoFrame);
                scalableVideoView.release();
                scalableVideoView = null;
                done = true;
            }

            if (done) {
                itemView = null;

                mediaController = null;
                video = null;

                if (videoLoader != null) {
                    videoLoader.close();
                    videoLoader = null;
                }

                uiHelper = null;
            }
        }
    }

    /**
     * Rotates back to portrait before detaching, so the full-screen controller is replaced while
     * the video fields it needs are still set.
     */
    public final void onPlaybackFinished() {
        if (orientationState == Configuration.ORIENTATION_LANDSCAPE) {
            toggleOrientation();
        }
        detachView(itemView);
    }

    /**
     * Needs both a current video and a live view, so the state right after a failed attach reads
     * as not attached.
     */
    public final boolean isPlayerAttached() {
        return video != null && (videoView != null || scalableVideoView != null);
    }

    public final void toggleOrientation() {
        // get orientation state
        int orientation = activity.getResources().getConfiguration().orientation;
        logger.debug("setOrientation. orientation = {}", orientation);

        // set orientation
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            orientationState = Configuration.ORIENTATION_LANDSCAPE;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientationState = Configuration.ORIENTATION_PORTRAIT;
        }

        // reset media controller
        {
            logger.debug("resetMediaController.");

            // clear controller
            mediaController.handler.removeMessages(PlayerController.PROGRESS_BAR);
            mediaController.handler.removeMessages(PlayerController.HIDE_PLAYER_UI);
            mediaController.handler.removeMessages(PlayerController.PROGRESS_BAR_BOTTOM);
            mediaController.setAnchorView(null);

            // create uihelper
            if (uiHelper == null) {
                if (video.type == 0) {
                    uiHelper = BaseViewController.create(activity, videoView, BaseViewController.FLAG_FULLSCREEN);
                } else {
                    uiHelper = BaseViewController.create(activity, scalableVideoFrame, BaseViewController.FLAG_FULLSCREEN);
                }

                uiHelper.show();
            }

            // Portrait gets a small controller and a refresh of the helper. Landscape gets the
            // full controller with the title, hides the helper and anchors to the decor view.
            if (orientationState == Configuration.ORIENTATION_PORTRAIT) {
                mediaController = new SmallPlayerController(context);

                if (video.type == 0) {
                    mediaController.setZoomButtonVisible(View.VISIBLE);
                    videoView.setMediaController(mediaController);
                } else {
                    mediaController.setZoomButtonVisible(View.GONE);
                    scalableVideoView.setMediaController(mediaController);
                }

                uiHelper.refresh();
            } else {
                mediaController = new PlayerController(context);

                mediaController.setVideoTitle(video.title);
                mediaController.setUiHider(uiHelper);

                if (video.type == 0) {
                    videoView.setMediaController(mediaController);
                } else {
                    scalableVideoView.setMediaController(mediaController);
                }

                uiHelper.hide();

                // Reads the mediaController field when each event fires, so callbacks reach
                // whichever controller is current at that moment.
                uiHelper.setListener(new BaseViewController.Listener() {

                    @Override
                    public void onShow() {
                        if (mediaController.visibleCallback != null) {
                            mediaController.visibleCallback.onVisibilityChange(true);
                        }
                    }

                    @Override
                    public void onHide() {
                        if (mediaController.visibleCallback != null) {
                            mediaController.visibleCallback.onVisibilityChange(false);
                        }
                    }

                });

                mediaController.setAnchorView((ViewGroup) activity.getWindow().getDecorView());
                // Moves the top panel down by the status bar height so it is not drawn under the
                // status bar in full screen.
                mediaController.setTopPannelTopMargin(DisplayUtils.getStatusBarHeight(context));

                // Gestures are bound to the same view the controller drives: the VideoView for
                // type 0, the scalable view otherwise.
                if (video.type == 0) {
                    mediaController.gestureListener = new PlayerGestureListener(activity, mediaController, videoView);
                } else {
                    mediaController.gestureListener = new PlayerGestureListener(activity, mediaController, scalableVideoView);
                }
            }

            // Every controller built above is new, so the panel click listener must be registered
            // again.
            mediaController.setOnClickPannelListener(clickPanelListener);
        }
    }

    /**
     * Receives state from the ExoPlayer-backed VideoView used for type 0 videos.
     */
    private PlayerCore.Listener playerCoreListener = new PlayerCore.Listener() {

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            String stateString = "playWhenReady=" + playWhenReady + ", playbackState=" + playbackState;

            switch (playbackState) {
                // playback ended
                case ExoPlayer.STATE_ENDED:
                    ended = true;
                    onPlaybackFinished();
                    break;

                default:
                    break;
            }

            logger.debug("state={}", stateString);
        }

        @Override
        public void onError(Exception e) {
            logger.error("onError={}", e.toString());
            onPlaybackFinished();
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

        }

    };

    /**
     * Completion of a scalable-view video ends playback in the same way as ExoPlayer's ended
     * state.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            onPlaybackFinished();
        }
    };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Returning false marks the info event as not handled.
            return false;
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            logger.error("android.media.MediaPlayer onError={}", extra);
            onPlaybackFinished();
            // Returning false lets MediaPlayer go on to call the completion listener, so
            // onPlaybackFinished can run twice. The second run finds itemView already null, so
            // detachView does nothing.
            return false;
        }
    };

    // click listener
    protected PlayerController.PanelClickListener clickPanelListener = new PlayerController.PanelClickListener() {

        @Override
        public void onBackClicked() {
            logger.debug("onBack");
            toggleOrientation();
        }

        @Override
        public void onZoomClicked() {
            toggleOrientation();
        }

        @Override
        public void onSeekFinished() {}

    };
}
