/*
 * Stand-in for ExoPlayer r1's ExoPlayer; not the real library. It keeps the r1 state constants and
 * the calls the app makes; the player that Factory makes plays the media its renderers name
 * through android.media.MediaPlayer.
 */
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** Returned by getDuration while the duration is not known. */
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    /** A target of sendMessage and blockingSendMessage. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    final class Factory {

        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            // ExoPlayer's factory also has a newInstance that takes minimum buffer and rebuffer
            // durations; this stub has only the one-argument form.
            return new MediaPlayerExoPlayer(rendererCount);
        }
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    void stop();

    void release();

    /** Delivers the message on the player's looper, after the current call returns. */
    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    /** Delivers the message before returning. */
    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
