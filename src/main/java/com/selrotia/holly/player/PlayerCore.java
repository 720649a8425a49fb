/*
 * Wraps a one-renderer ExoPlayer and fans its events out to listeners. The owner constructs it
 * with a RendererBuilder and starts the build; the builder calls back onRenderers, which pushes
 * the surface and prepares the player. ExoPlayer state changes and renderer events then return
 * through the listener methods here. Nothing in this class sets RENDERER_BUILDING_STATE_BUILDING,
 * so the owner must set it for getPlaybackState to report preparing. release comes last, since it
 * cancels the build and frees the ExoPlayer.
 */
package com.selrotia.holly.player;

import android.view.Surface;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.text.Cue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The player behind VideoView: an ExoPlayer fed by a RendererBuilder. The owner builds the
 * renderers (rendererBuildingState 2 while building, 3 once built) and sets the surface; state
 * changes, errors and the video size reach the listeners.
 */
public class PlayerCore implements ExoPlayer.Listener, TrackRenderer.EventListener {

    private static final Logger logger = LoggerFactory.getLogger(PlayerCore.class);

    /**
     * Builds the renderers for one media and hands them to onRenderers. cancel drops a build that
     * has not been delivered yet.
     */
    public interface RendererBuilder {
        void buildRenderers(PlayerCore player);

        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    public interface InfoListener {
        void onVideoFormatEnabled(Format format, long mediaTimeMs);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    /**
     * The ExoPlayer is created with this many renderers, and selectedTracks has one slot per
     * renderer, so the two change together.
     */
    public static final int RENDERER_COUNT = 1;
    /** The video track; the stand-in player renders sound with it. */
    public static final int TYPE_VIDEO = 0;
    /**
     * Stored in selectedTracks to mark a track as off; pushSurface then sends a null surface.
     */
    public static final int DISABLED_TRACK = -1;

    /**
     * Only BUILDING changes what getPlaybackState reports; IDLE and BUILT both defer to the
     * ExoPlayer.
     */
    public static final int RENDERER_BUILDING_STATE_IDLE = 1;
    public static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    public static final int RENDERER_BUILDING_STATE_BUILT = 3;

    public final ExoPlayer exoPlayer;
    public final RendererBuilder rendererBuilder;
    /**
     * Copy-on-write, so a listener can add or remove itself during a notification loop without a
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public int rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    public TrackRenderer videoRenderer;
    public Format videoFormat;
    public CodecCounters codecCounters;
    public Surface surface;

    /**
     * While backgrounded the video track is disabled (no surface); videoTrackToRestore is the
     * track to select again afterwards.
     */
    public boolean backgrounded;
    public int videoTrackToRestore;
    /**
     * Starts as all zeros, so the video track counts as selected until DISABLED_TRACK is stored
     * and pushTrackSelection is called.
     */
    public final int[] selectedTracks = new int[RENDERER_COUNT];

    public InfoListener infoListener;
    public CaptionListener captionListener;
    public Id3MetadataListener id3MetadataListener;

    /**
     * Start as false and STATE_IDLE, so the first maybeReportPlayerState call notifies only if the
     * player is no longer idle and paused.
     */
    private boolean lastReportedPlayWhenReady;
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;

    public PlayerCore(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        // Registering this object routes ExoPlayer state changes and errors through
        // onPlayerStateChanged and onPlayerError below.
        exoPlayer.addListener(this);
    }

    /**
     * Called by the renderer builder. The renderer gets the current surface before the media is
     * prepared.
     */
    public final void onRenderers(TrackRenderer renderer) {
        // Stored before pushSurface, which returns early while videoRenderer is null; a surface
        // set before the build arrives is therefore delivered here.
        videoRenderer = renderer;
        codecCounters = renderer.codecCounters;
        pushSurface(false);
        exoPlayer.prepare(renderer);
        // Marked built before reporting, so getPlaybackState stops forcing STATE_PREPARING and
        // listeners see the ExoPlayer's own state.
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
        maybeReportPlayerState();
    }

    public final void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    /**
     * Sends the surface to the video renderer, or no surface while the video track is disabled.
     * Blocking delivers it before returning, as needed before the surface goes away.
     */
    public final void pushSurface(boolean blockForSurfacePush) {
        if (videoRenderer == null) {
            return;
        }
        // For example, selectedTracks[0] == -1 gives a null target even when surface is set.
        Surface target = selectedTracks[TYPE_VIDEO] == DISABLED_TRACK ? null : surface;
        if (blockForSurfacePush) {
            // blockingSendMessage waits until the playback thread has handled the message, while
            // sendMessage only queues it.
            exoPlayer.blockingSendMessage(videoRenderer, TrackRenderer.MSG_SET_SURFACE, target);
        } else {
            exoPlayer.sendMessage(videoRenderer, TrackRenderer.MSG_SET_SURFACE, target);
        }
    }

    /**
     * Applies selectedTracks[type]. Only the video track can be switched: disabling it takes the
     * surface away while sound goes on.
     */
    public final void pushTrackSelection(int type) {
        // Any other type value does nothing, since TYPE_VIDEO is the only renderer.
        if (type == TYPE_VIDEO) {
            pushSurface(false);
        }
    }

    public final void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    /**
     * STATE_PREPARING while the renderers are being built, else the ExoPlayer's state.
     */
    public final int getPlaybackState() {
        // The ExoPlayer stays idle until onRenderers calls prepare. Without this override,
        // listeners would see idle between the start of the build and its delivery.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        return exoPlayer.getPlaybackState();
    }

    public final long getDuration() {
        return exoPlayer.getDuration();
    }

    public final long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public final void release() {
        // Cancelling first stops a queued build from calling onRenderers and preparing an
        // ExoPlayer that is about to be released.
        rendererBuilder.cancel();
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        surface = null;
        exoPlayer.release();
    }

    /**
     * Tells the listeners when playWhenReady or the playback state differs from what they were
     * last told.
     */
    public final void maybeReportPlayerState() {
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        int playbackState = getPlaybackState();
        // Compares against the last values sent, so repeated callbacks with the same pair produce
        // one notification; for example, (true, STATE_READY) twice notifies once.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    // ExoPlayer.Listener

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The arguments are ignored. maybeReportPlayerState reads both values again, and
        // getPlaybackState may replace the state with STATE_PREPARING.
        maybeReportPlayerState();
    }

    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        // Back to IDLE, so getPlaybackState no longer forces STATE_PREPARING after a failure.
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onError(error);
        }
    }

    // TrackRenderer.EventListener

    @Override
    public final void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // The format is labelled with the renderer's URI string and carries only the new width and
        // height.
        videoFormat = new Format(videoRenderer.uri.toString(), width, height);
        // The single optional listeners are null-checked, while everything in the listeners list
        // always gets the event.
        if (infoListener != null) {
            infoListener.onVideoFormatEnabled(videoFormat, getCurrentPosition());
        }
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }
    }

    @Override
    public final void onCues(List<Cue> cues) {
        if (captionListener != null) {
            captionListener.onCues(cues);
        }
    }
}
