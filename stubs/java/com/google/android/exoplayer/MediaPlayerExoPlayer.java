/*
 * Stand-in for the player behind ExoPlayer r1's ExoPlayer.Factory; not the real library. One
 * android.media.MediaPlayer plays the media named by the first renderer; every renderer gets its
 * surface and events. Callbacks arrive on the main looper.
 */
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.text.Cue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

final class MediaPlayerExoPlayer implements ExoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnTimedTextListener {

    /**
     * All events and sendMessage run on the main looper here, whereas ExoPlayer sends listener
     * events to the looper of the thread that created the player and messages to its own playback
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
    private final int rendererCount;
    private TrackRenderer[] renderers = new TrackRenderer[0];
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int bufferedPercentage;
    private long pendingSeekMs = UNKNOWN_TIME;

    MediaPlayerExoPlayer(int rendererCount) {
        this.rendererCount = rendererCount;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        releaseMediaPlayer();
        this.renderers = Arrays.copyOf(renderers, rendererCount);
        TrackRenderer source = this.renderers[0];
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnTimedTextListener(this);
        try {
            for (TrackRenderer renderer : this.renderers) {
                if (renderer != null) {
                    renderer.attach(mediaPlayer);
                }
            }
            mediaPlayer.setDataSource(source.context, source.uri, source.headers);
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException(e));
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                // Starting after the end plays again from the beginning.
                mediaPlayer.start();
                // ExoPlayer stays ended when play is resumed after the end, until a seek; this
                // stub replays from the start and reports ready through the notify below.
                if (playbackState == STATE_ENDED) {
                    playbackState = STATE_READY;
                }
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(long positionMs) {
        if (!prepared) {
            // Applied once the media is prepared.
            pendingSeekMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (playbackState == STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            }
            setState(STATE_READY);
        }
    }

    @Override
    public void stop() {
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                blockingSendMessage(target, messageType, message);
            }
        });
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            // ExoPlayer hands the message to its playback thread and waits for it; here the
            // target's handleMessage runs on the calling thread.
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            fail(e);
        }
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        if (prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingSeekMs == UNKNOWN_TIME ? 0 : pendingSeekMs;
    }

    @Override
    public int getBufferedPercentage() {
        if (!prepared) {
            return 0;
        }
        return playbackState == STATE_ENDED ? 100 : bufferedPercentage;
    }

    // MediaPlayer callbacks

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                renderer.codecCounters.codecInitCount++;
            }
        }
        if (pendingSeekMs != UNKNOWN_TIME) {
            mp.seekTo((int) pendingSeekMs);
            pendingSeekMs = UNKNOWN_TIME;
        }
        if (playWhenReady) {
            mp.start();
        }
        setState(STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(new ExoPlaybackException("MediaPlayer error. what = " + what + ", extra = " + extra));
        // Handled here, so MediaPlayer does not report a completion as well.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && playbackState == STATE_READY) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && playbackState == STATE_BUFFERING) {
            setState(STATE_READY);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferedPercentage = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (TrackRenderer renderer : renderers) {
            if (renderer != null && renderer.eventListener != null) {
                // MediaPlayer scales non-square pixels itself, so the size it reports is square.
                renderer.eventListener.onVideoSizeChanged(width, height, 1f);
            }
        }
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        List<Cue> cues = text == null || text.getText() == null ? Collections.<Cue>emptyList()
                : Collections.singletonList(new Cue(text.getText()));
        for (TrackRenderer renderer : renderers) {
            if (renderer != null && renderer.eventListener != null) {
                renderer.eventListener.onCues(cues);
            }
        }
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                renderer.attach(null);
                if (prepared) {
                    renderer.codecCounters.codecReleaseCount++;
                }
            }
        }
        mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
        bufferedPercentage = 0;
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
