/*
 * A FrameLayout that holds a video surface, a shutter overlay and a subtitle layer, and drives a
 * PlayerCore playback engine for them. Setting a URI releases any current player and calls
 * preparePlayer. preparePlayer builds a PlayerCore with a renderer builder chosen by contentType,
 * wires the internal listeners and binds the surface. The surface callbacks tie the player to the
 * SurfaceView: creation prepares or rebinds the player, and destruction saves the position and
 * releases it so the next creation rebuilds it. Internal listeners toggle the shutter, set the
 * aspect ratio, pass cues to subtitles and replay a pending seek once the player is ready. Touch,
 * key and trackball input go to an attached PlayerController, which drives playback through the
 * MediaPlayerControl methods here.
 */
package com.selrotia.holly.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.metadata.GeobMetadata;
import com.google.android.exoplayer.metadata.PrivMetadata;
import com.google.android.exoplayer.metadata.TxxxMetadata;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.util.Util;
import com.selrotia.holly.R;
import com.selrotia.holly.player.ExtractorRendererBuilder;
import com.selrotia.holly.player.HlsRendererBuilder;
import com.selrotia.holly.player.PlayerCore;
import com.selrotia.holly.util.DisplayUtils;
import com.selrotia.holly.util.CommonUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoView extends FrameLayout implements PlayerController.MediaPlayerControl {
    private static final Logger logger = LoggerFactory.getLogger(VideoView.class);

    /**
     * One cookie store shared by every VideoView. The constructor installs it as the process-wide
     * default handler, and the static block limits it to cookies from the server that set them.
     */
    private static final CookieManager cookieManager = new CookieManager();

    private String tag = "VideoView";

    private Context context;

    /**
     * Last surface size reported by surfaceChanged.
     */
    private int surfaceWidth;

    private int surfaceHeight;

    /**
     * Set while the surface exists; surfaceDestroyed sets it back to null.
     */
    private SurfaceHolder surfaceHolder = null;

    /**
     * Null before a URI is set, after stop and after the surface is destroyed. Callers here check
     * for null or use isPlayerReady before touching it.
     */
    public PlayerCore player = null;

    private PlayerController mediaController;

    /**
     * Picks the branch in getRendererBuilder: 2 builds an HlsRendererBuilder and 3 an
     * ExtractorRendererBuilder. 0 and 1 return null, and any other value throws.
     */
    private int contentType;

    private Uri videoUri;

    private Map<String, String> requestHeaders;

    /**
     * True when renderers must be built before playback can go on: for a new player, or after
     * onError. preparePlayer clears it once the build has started.
     */
    private boolean needsPrepare;

    /**
     * Position taken from the player in surfaceDestroyed. The next player that preparePlayer
     * creates seeks to it, and setVideoURI resets it to 0.
     */
    private long savedPosition;

    private AudioCapabilities audioCapabilities;

    private SurfaceHolder.Callback surfaceListener;

    private PlayerCore.Listener playerCoreListener;

    private PlayerCore.InfoListener infoListener;

    private RelativeLayout shutterContainer;

    private AspectRatioFrameLayout videoFrame;

    private SurfaceView surfaceView;

    private SubtitleLayout subtitleLayout;

    /**
     * A seek in milliseconds asked for before the player was ready. 0 stands for no pending seek.
     */
    private int seekPosition;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        logger.debug("init video view.");
        //根據videoview_frame.xml構造窗體
        LayoutInflater.from(getContext()).inflate(R.layout.videoview_frame, this, true);
        // 取得上下文環境
        this.context = getContext();
        // 播放器的圖片容器層
        shutterContainer = (RelativeLayout)findViewById(R.id.shutter_container);
        // 播放器的影片容器層
        videoFrame = (AspectRatioFrameLayout)findViewById(R.id.video_frame);
        surfaceView = (SurfaceView)findViewById(R.id.surface_view);
        // surfaceCallback is a field initializer, so it is already set when the constructor body
        // runs after super().
        surfaceView.getHolder().addCallback(surfaceCallback);
        // 初始化字幕組件
        subtitleLayout = (SubtitleLayout)findViewById(R.id.subtitles);
        // 播放器的內容類型。這里沒有進行識別只是默認用了直播播放器
        contentType = 2;
        // The shared manager becomes the JVM-wide default only if it is not already, so later
        // instances leave the default as it is.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        // 如果是4.4以上，則要進行字幕配置
        CaptionStyleCompat captionStyle;
        float captionFontScale;
        // The V19 helpers are only reached behind this check, which keeps their CaptioningManager
        // calls off devices below API 19.
        if (Util.SDK_INT >= 19) {
            captionStyle = getUserCaptionStyleV19();
            captionFontScale = getUserCaptionFontScaleV19();
        } else {
            captionStyle = CaptionStyleCompat.DEFAULT;
            captionFontScale = 1.0f;
        }
        // 設置字幕樣式
        subtitleLayout.setStyle(captionStyle);
        subtitleLayout.setFontScale(captionFontScale);
        // 初始視頻寬度和高度
        videoWidth = 0;
        videoHeight = 0;
        // Taking focus lets onKeyDown receive the key events meant for the controller.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        bringToFront();
    }

    /**
     * Reads videoUri, so it must only run once a URI is set; preparePlayer returns early before
     * calling it otherwise.
     */
    private PlayerCore.RendererBuilder getRendererBuilder() {
        // 取得user-agent
        String userAgent = Util.getUserAgent(context, CommonUtils.getAppName(context));
        switch (contentType) {
            case 0:
            case 1:
                return null;
            case 2:
                return new HlsRendererBuilder(context, userAgent, videoUri.toString(), audioCapabilities);
            case 3:
                return new ExtractorRendererBuilder(context, userAgent, videoUri);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * Creates the player if there is none, restarts renderer building when needsPrepare is set,
     * then binds the holder's surface and asks playback to start. Both setVideoURI and
     * surfaceCreated call it, so it must tolerate running again on an existing player.
     */
    private void preparePlayer() {
        // 如果路徑不存在那麼則無法初始化播放器的配置
        if(videoUri == null){
            return;
        }
        if (player == null) {
            // 渲染構造器和配置信息
            player = new PlayerCore(getRendererBuilder());
            player.listeners.add(internalPlayerListener);
            player.captionListener = captionListener;
            player.id3MetadataListener = metadataListener;
            needsPrepare = true;
            // A player rebuilt after surfaceDestroyed goes on from where the old one was.
            player.exoPlayer.seekTo(savedPosition);
            player.infoListener = infoListener;
            // Binds a controller that was set before any player existed, since
            // attachMediaController skipped it then.
            attachMediaController();
        }
        if (needsPrepare) {
            // 停止已構建的播放器並重新構建渲染器
            if (player.rendererBuildingState == PlayerCore.RENDERER_BUILDING_STATE_BUILT) {
                player.exoPlayer.stop();
            }
            player.rendererBuilder.cancel();
            player.videoRenderer = null;
            player.videoFormat = null;
            player.codecCounters = null;
            player.rendererBuildingState = PlayerCore.RENDERER_BUILDING_STATE_BUILDING;
            player.maybeReportPlayerState();
            player.rendererBuilder.buildRenderers(player);
            needsPrepare = false;
        }
        // surfaceCreated calls this method again once the surface exists, so the player ends up
        // bound to a live surface.
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(true);
    }


    /**
     * Reads the user's system caption scale. Only called on API 19 and above, from the
     * constructor.
     */
    @TargetApi(19)
    private float getUserCaptionFontScaleV19() {
        CaptioningManager captioningManager =
                (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(19)
    private CaptionStyleCompat getUserCaptionStyleV19() {
        CaptioningManager captioningManager =
                (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    public void setContentType(int type) {
        contentType = type;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        // Clears headers, the saved position and any seek queued for the previous URI, and releases
        // its player, before preparing.
        videoUri = uri;
        requestHeaders=null;
        seekPosition=0;
        savedPosition=0;
        stop();
        preparePlayer();
        requestLayout();
        invalidate();
    }

    /**
     * The outgoing controller is hidden before it is replaced. The new one is bound at once only
     * if a player exists; otherwise preparePlayer binds it when it creates one.
     */
    public void setMediaController(PlayerController controller) {
        // 如果存在媒體控制器，那麼則進行隱藏
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (player != null && mediaController != null) {
            mediaController.setMediaPlayer(VideoView.this);
            mediaController.setAnchorView(this);
            mediaController.setEnabled(true);
        }
    }

    public void setOnPlayerCoreListener(PlayerCore.Listener listener) {
        playerCoreListener = listener;
    }

    public void setSurfaceListener(SurfaceHolder.Callback listener) {
        surfaceListener = listener;
    }

    public void setOnInfoListener(PlayerCore.InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * Reacts to PlayerCore events for this view. It shows the shutter while preparing or buffering
     * and hides it when idle or ready, then forwards each state change and error to the listener
     * from setOnPlayerCoreListener.
     */
    PlayerCore.Listener internalPlayerListener =
            new PlayerCore.Listener() {
                @Override
                public void onStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState) {
                        // STATE_ENDED matches no case, so the shutter keeps its last visibility.
                        case ExoPlayer.STATE_IDLE:
                            shutterContainer.setVisibility(View.GONE);
                            break;
                        case ExoPlayer.STATE_PREPARING:
                            shutterContainer.setVisibility(View.VISIBLE);
                            break;
                        case ExoPlayer.STATE_BUFFERING:
                            shutterContainer.setVisibility(View.VISIBLE);
                            break;
                        case ExoPlayer.STATE_READY:
                            shutterContainer.setVisibility(View.GONE);
                            // A seek asked for while no player was ready is made now.
                            if (seekPosition != 0) {
                                // With the player now ready, seekTo takes its ready path and
                                // clears seekPosition, so a pending seek runs only once.
                                seekTo(seekPosition);
                            }
                            break;
                    }
                    if (playerCoreListener != null) {
                        playerCoreListener.onStateChanged(playWhenReady, playbackState);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (mediaController != null) {
                        mediaController.hide();
                    }
                    if (playerCoreListener != null) {
                        playerCoreListener.onError(e);
                    }
                    // Marks the renderers for rebuilding, so the next preparePlayer call, for
                    // example from surfaceCreated, starts the build over.
                    needsPrepare = true;
                }

                @Override
                public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
                    logger.info("onVideoSizeChanged. width = {}, height = {}", width, height);
                    shutterContainer.setVisibility(View.GONE);
                    // The ratio is width times pixel ratio over height. For example, 1440x1080
                    // with a pixel ratio of 1.3333 gives 1920 / 1080, about 1.78. A height of 0
                    // falls back to 1 so nothing is divided by zero.
                    videoFrame.setAspectRatio(
                            height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
                }

            };

    private PlayerCore.CaptionListener captionListener = new PlayerCore.CaptionListener() {
        @Override
        public void onCues(List<Cue> cues) {
            // Each cue list goes straight to the subtitle layer.
            subtitleLayout.setCues(cues);
        }
    };

    private PlayerCore.Id3MetadataListener metadataListener = new PlayerCore.Id3MetadataListener() {
        @Override
        public void onId3Metadata(Map<String, Object> metadata) {
            // Each value is cast by its ID3 frame key: TXXX, PRIV and GEOB map to their metadata
            // types. A value of another type under one of those keys throws ClassCastException.
            for (Map.Entry<String, Object> entry : metadata.entrySet()) {
                if ("TXXX".equals(entry.getKey())) {
                    TxxxMetadata txxxMetadata = (TxxxMetadata) entry.getValue();
                    String.format("ID3 TimedMetadata %s: description=%s, value=%s",
                            "TXXX", txxxMetadata.description, txxxMetadata.value);
                } else if ("PRIV".equals(entry.getKey())) {
                    PrivMetadata privMetadata = (PrivMetadata) entry.getValue();
                    String.format("ID3 TimedMetadata %s: owner=%s",
                            "PRIV", privMetadata.owner);
                } else if ("GEOB".equals(entry.getKey())) {
                    GeobMetadata geobMetadata = (GeobMetadata) entry.getValue();
                    String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                            "GEOB", geobMetadata.mimeType, geobMetadata.filename, geobMetadata.description);
                } else {
                    String.format("ID3 TimedMetadata %s", entry.getKey());
                }
            }
        }
    };

    // SurfaceHolder.Callback

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        // Records the new size, then forwards the call to the listener from setSurfaceListener.
        // Each callback here forwards only after doing its own work.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            logger.info("surfaceChanged");
            surfaceWidth = width;
            surfaceHeight = height;
            if (surfaceListener != null) {
                surfaceListener.surfaceChanged(holder, format, width, height);
            }
        }

        // A player that survived gets the new surface at once. preparePlayer then builds a player
        // if none exists, for example after surfaceDestroyed, and that player resumes from
        // savedPosition.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            logger.info("surfaceCreated");
            surfaceHolder = holder;
            if (player != null) {
                player.setSurface(holder.getSurface());
            }
            preparePlayer();
            if (surfaceListener != null) {
                surfaceListener.surfaceCreated(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            logger.info("surfaceDestroyed");
            surfaceHolder = null;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (player != null) {
                // The going surface is detached from the player before anything else, so the
                // engine is no longer handed a surface that is being torn down.
                player.surface = null;
                player.pushSurface(true);
            }
            if (player != null) {
                // The position must be read before release ends the player; preparePlayer seeks
                // the next player to it.
                savedPosition = player.getCurrentPosition();
                player.release();
                player = null;
            }
            if (surfaceListener != null) {
                surfaceListener.surfaceDestroyed(holder);
            }
        }

    };


    private int videoWidth;
    private int videoHeight;
    /**
     * Consumes every touch. The touch is passed to the controller only while a player is past idle
     * and playback has not ended.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        logger.debug("onTouchEvent1");
        if (isPlayerReady() && mediaController != null && !isPlaybackEnded()) {
            mediaController.onTouchEvent(event);
        }
        return true;
    }

    @TargetApi(11)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.debug("onKeyDown");
        // Volume, menu and call keys are never handled here and fall through to the default
        // handling.
        boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_VOLUME_MUTE &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isPlayerReady() && isKeyCodeSupported &&
                mediaController != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 屏幕鎖定時攔截返回鍵
                if (mediaController.isLocked) {
                    mediaController.show();
                    DisplayUtils.showToast(getContext(), "\u5c4f\u5e55\u88ab\u9501\u5b9a\u4e86\u5462", Toast.LENGTH_LONG);
                    return true;
                }
                // When the screen is not locked, back is left to the default handling.
                return super.onKeyDown(keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!isPlaying()) {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (isPlaying()) {
                    pause();
                    mediaController.show();
                }
                return true;
            } else {
                // Any other supported key toggles the controller and is still passed on to the
                // default handling.
                toggleController();
                return super.onKeyDown(keyCode, event);
            }
        }
       // With no ready player, an excluded key or no controller, an open controller is hidden
       // before the default handling runs.
       if(mediaController != null && mediaController.isShowing){
           mediaController.hide();
       }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles the controller under the same conditions as touch, but returns false so the event is
     * not consumed.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        logger.debug("onTrackballEvent");
        if (isPlayerReady() && mediaController != null && !isPlaybackEnded()) {
            toggleController();
        }
        return false;
    }

    private void toggleController() {
        if (mediaController.isShowing) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    //implements MediaController.MediaPlayerControl
    @Override
    public void start() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
            // 退出後台狀態時還原之前選中的視頻軌道
            if (player.backgrounded) {
                player.backgrounded = false;
                int videoTrack = player.videoTrackToRestore;
                if (player.selectedTracks[PlayerCore.TYPE_VIDEO] != videoTrack) {
                    player.selectedTracks[PlayerCore.TYPE_VIDEO] = videoTrack;
                    player.pushTrackSelection(PlayerCore.TYPE_VIDEO);
                }
            }
        }
    }

    @Override
    public int getDuration() {
        // Returns -1 while no player is past idle, and getCurrentPosition returns 0 in that case.
        return isPlayerReady() ? (int) player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isPlayerReady() ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        logger.debug("seek. msec={}", msec);
        if (isPlayerReady()) {
            // Clamps to the range 0 to duration. For example, 90000 on a 60000 ms clip seeks to
            // 60000, and -5 seeks to 0. An unknown duration of -1 always seeks to 0.
            long seekPosition = player.getDuration() == -1 ? 0 : Math.min(Math.max(0, msec), getDuration());
            player.exoPlayer.seekTo(seekPosition);
            this.seekPosition = 0;
        } else {
            // When the player is not ready, the request is kept in seekPosition and made once the
            // player is ready. setVideoURI resets it.
            this.seekPosition = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        // Reports the wish to play, not actual progress: this is true while buffering if
        // play-when-ready is set.
        return player != null && player.exoPlayer.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? player.exoPlayer.getBufferedPercentage() : 0;
    }

    private boolean isPlayerReady() {
        // Any state but idle counts as ready, including preparing, buffering and ended.
        return player != null && player.getPlaybackState() != ExoPlayer.STATE_IDLE;
    }

    private boolean isPlaybackEnded() {
        return player != null && player.getPlaybackState() == ExoPlayer.STATE_ENDED;
    }

    /**
     * Ends playback for good: the player is released and the next setVideoURI builds a new one.
     */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setVideoHardwareAccelerated(boolean isAccelerated) {

    }

}
