/*
 * Stand-in for ExoPlayer r1's TrackRenderer; not the real library. Here a renderer names the
 * media it renders (URI and request headers), takes the Surface to draw on through
 * MSG_SET_SURFACE, and reports the video size and the text cues to its EventListener. The
 * stand-in player hands the media to android.media.MediaPlayer, which renders picture and sound
 * together.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer.text.Cue;

import java.util.List;
import java.util.Map;

/**
 * One class holds here what ExoPlayer r1 splits over TrackRenderer and
 * MediaCodecVideoTrackRenderer, which defines MSG_SET_SURFACE, and MediaCodecTrackRenderer, which
 * holds codecCounters.
 */
public class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    /** The message that sets the Surface (or null) the video is drawn on. */
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onCues(List<Cue> cues);
    }

    public final CodecCounters codecCounters = new CodecCounters();

    final Context context;
    public final Uri uri;
    final Map<String, String> headers;
    final EventListener eventListener;

    private Surface surface;
    private MediaPlayer mediaPlayer;

    public TrackRenderer(Context context, Uri uri, Map<String, String> headers, EventListener eventListener) {
        this.context = context;
        this.uri = uri;
        this.headers = headers;
        this.eventListener = eventListener;
    }

    /**
     * Binds this renderer to the player's MediaPlayer (null unbinds it); the surface set so far
     * goes to it at once.
     */
    final void attach(MediaPlayer player) {
        mediaPlayer = player;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.setSurface(surface);
                } catch (IllegalStateException e) {
                    throw new ExoPlaybackException(e);
                }
            }
        }
    }
}
