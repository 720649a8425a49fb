/*
 * Acts as the MediaPlayerControl for a PlayerController and tracks whether playback has reached
 * its end. Loading a source through setVideoPath or setDataSource(fd) clears the completed flag
 * and installs the completion listener that sets it again. A seek after completion restarts
 * playback. Touches reach the controller only while the video is playing or has completed.
 * Position and duration read as 0 unless the video is playing. The MediaPlayer holds one
 * completion listener, so whichever of setOnCompletionListener and a source load runs last decides
 * which listener is active.
 */
package com.selrotia.holly.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.FileDescriptor;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomScalableVideoView extends ScalableVideoView implements PlayerController.MediaPlayerControl{

    private static final Logger LOG = LoggerFactory.getLogger(CustomScalableVideoView.class);

    private PlayerController mediaController;
    /**
     * True from the end of playback until the next source load or a seek. It is read only through
     * isPlayCompleted, which also requires a player.
     */
    private boolean playCompleted;

    public CustomScalableVideoView(Context context) {
        this(context, null);
    }

    public CustomScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScalableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoHardwareAccelerated(boolean videoHardwareAccelerated) {

    }

    /**
     * Hides the previous controller before replacing it. Passing null leaves no controller, and
     * touches are then ignored.
     */
    public void setMediaController(PlayerController controller){

        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;

        // set view for mediaController
        if (mediaController != null) {
            mediaController.setMediaPlayer(this);
            // The anchor is the direct parent when that parent is a View, otherwise null.
            View anchorView = this.getParent() instanceof View ?
                    (View)this.getParent() : null;
            mediaController.setAnchorView((ViewGroup)anchorView);
            mediaController.setEnabled(true);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
        mMediaPlayer.setOnCompletionListener(listener);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener){
        mMediaPlayer.setOnInfoListener(listener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener){
        mMediaPlayer.setOnErrorListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The method returns true in every case, so this view keeps receiving the rest of each
        // gesture even when nothing is forwarded.
        if (mediaController != null && ((mMediaPlayer != null && mMediaPlayer.isPlaying()) || isPlayCompleted())) {
            mediaController.onTouchEvent(event);
        }
        return true;
    }

    /**
     * An IOException is only logged here. The flag and listener then keep their previous values.
     */
    public void setVideoPath(String url) {
        try {
            super.setDataSource(url);
            playCompleted = false;
            // Set after the load, replacing any listener given earlier through
            // setOnCompletionListener.
            mMediaPlayer.setOnCompletionListener(completionListener);
        } catch (IOException e) {
            LOG.warn("set data source failed.");
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException{
        super.setDataSource(fd);
        playCompleted = false;
        mMediaPlayer.setOnCompletionListener(completionListener);
    }

    @Override
    public void seekTo(int msec) {
        // A completed player sits stopped at the end, so a seek alone would not resume it. The
        // flag is captured first so that start can restart playback from the new position, and the
        // flag is then cleared.
        boolean isPlayComplete = isPlayCompleted();
        super.seekTo(msec);
        LOG.debug("seek. msec = {}, isPlayComplete = {}", msec, isPlayComplete);
        if (isPlayComplete) {
            mMediaPlayer.start();
            playCompleted = false;
        }
    }

    @Override
    public int getCurrentPosition() {
        // A paused video reports 0 here and in getDuration, not its real position or length.
        return mMediaPlayer == null || !isPlaying() ? 0 : super.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer == null || !isPlaying() ? 0 : super.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && super.isPlaying();
    }

    @Override
    public void start() {
        if (mMediaPlayer != null) {
            super.start();
        }
    }

    @Override
    public void stop(){
        if (mMediaPlayer != null) {
            super.stop();
        }
    }

    @Override
    public void release() {
        if (mMediaPlayer != null) {
            super.release();
        }
    }

    @Override
    public int getBufferPercentage() {
        // The buffer percentage is always reported as 0.
        return 0;
    }

    private boolean isPlayCompleted() {
        return mMediaPlayer != null && playCompleted;
    }

    /**
     * This listener sets the flag read by onTouchEvent and seekTo. It is reinstalled on every
     * source load.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(MediaPlayer mp) {
            LOG.debug("onCompletion");
            playCompleted = true;
        }
    };
}
