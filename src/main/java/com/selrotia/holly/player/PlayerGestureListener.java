/*
 * Classifies one touch stream, from down to up or cancel, as a tap, a seek drag, a volume drag or
 * a brightness drag. Down records the start point. The first move beyond touch slop fixes the kind
 * by the larger axis, and startGesture captures the starting value. Each later move recomputes the
 * value from the total offset since down, not from the previous move, and up commits a seek or
 * acts on a tap. The gesture field carries the state between these steps and is reset on down, up
 * and cancel.
 */
package com.selrotia.holly.player;

import android.app.Activity;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.selrotia.holly.R;
import com.selrotia.holly.widget.PlayerController;
import com.selrotia.holly.widget.VideoGestureSeekWidget;
import com.selrotia.holly.widget.VoiceLightWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the touches the full-screen controller receives into gestures. A tap shows the panels, or
 * hides them when it lands outside them. A horizontal drag seeks, the whole controller width
 * spanning the whole duration, shown in the controller's VideoGestureSeekWidget. A vertical drag
 * changes the volume on the right half and the window brightness on the left half, shown in its
 * VoiceLightWidget. While the controller is locked only taps count.
 */
public class PlayerGestureListener {

    private static final Logger logger = LoggerFactory.getLogger(PlayerGestureListener.class);

    /**
     * Kind of drag in progress: NONE until the finger passes touch slop, and never changed within
     * one touch after that.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_SEEK = 1;
    private static final int GESTURE_VOLUME = 2;
    private static final int GESTURE_BRIGHTNESS = 3;

    private final Activity activity;
    private final PlayerController controller;
    private final PlayerController.MediaPlayerControl player;
    /**
     * A touch that moves less than this many pixels on both axes stays a tap.
     */
    private final int touchSlop;

    private int gesture = GESTURE_NONE;
    private float downX;
    private float downY;
    /**
     * Playback position when the seek drag began, and the position the drag now points at, both in
     * the player's units; seekTo receives seekPosition only on up.
     */
    private int startPosition;
    private int seekPosition;

    public PlayerGestureListener(Activity activity, PlayerController controller, PlayerController.MediaPlayerControl player) {
        this.activity = activity;
        this.controller = controller;
        this.player = player;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public final void handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Reset here as well, so a touch whose up was never seen does not leak into the
                // next one.
                gesture = GESTURE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // While locked, moves are ignored, so gesture stays NONE and the up is handled as
                // a tap.
                if (controller.isLocked) {
                    break;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (gesture == GESTURE_NONE) {
                    if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        break;
                    }
                    // A tie between |dx| and |dy| counts as vertical. Once set, the kind holds
                    // until up or cancel, so a seek that later turns vertical keeps seeking.
                    startGesture(Math.abs(dx) > Math.abs(dy));
                }
                if (gesture == GESTURE_SEEK) {
                    updateSeek(dx);
                } else if (gesture == GESTURE_VOLUME) {
                    updateVolume(dy);
                } else {
                    updateBrightness(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (gesture == GESTURE_NONE) {
                    // A tap outside the panels while they show hides them; any other tap,
                    // including one inside the panels, calls show.
                    if (controller.isShowing && !controller.isTouchInPanels(event)) {
                        controller.hide();
                    } else {
                        controller.show();
                    }
                } else if (gesture == GESTURE_SEEK) {
                    logger.debug("gesture seek. position = {}", seekPosition);
                    // Only a seek is committed on up, because volume and brightness were already
                    // applied on each move.
                    player.seekTo(seekPosition);
                    hideSeekWidget();
                }
                gesture = GESTURE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled seek hides the widget without calling seekTo, so the playback
                // position is unchanged.
                if (gesture == GESTURE_SEEK) {
                    hideSeekWidget();
                }
                gesture = GESTURE_NONE;
                break;
            default:
                break;
        }
    }

    /**
     * Records where the gesture starts from: the playback position, or the volume or brightness in
     * the VoiceLightWidget.
     */
    private void startGesture(boolean horizontal) {
        if (horizontal) {
            gesture = GESTURE_SEEK;
            // Later moves are offset from this snapshot, so the seek is relative to where playback
            // was when the drag began.
            startPosition = player.getCurrentPosition();
            seekPosition = startPosition;
            return;
        }
        VoiceLightWidget widget = findVoiceLightWidget();
        // The split uses the down point and integer half of the width. For example, on a
        // 1080-pixel controller, a touch at x 541 controls volume and one at x 540 controls
        // brightness.
        if (downX > controller.getWidth() / 2) {
            gesture = GESTURE_VOLUME;
            if (widget != null) {
                // Read once here, because updateVolume adds the drag offset to this starting value
                // on every move.
                widget.currentVolume = widget.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        } else {
            gesture = GESTURE_BRIGHTNESS;
            if (widget != null) {
                float brightness = activity.getWindow().getAttributes().screenBrightness;
                // A negative window value means the system setting applies.
                widget.brightnessLevel = brightness < 0 ? VoiceLightWidget.getScreenBrightness(activity) : brightness;
            }
        }
    }

    private void updateSeek(float dx) {
        int duration = player.getDuration();
        // With an unknown or zero duration, or an unmeasured controller, seekPosition stays at
        // startPosition, so up seeks to where playback already is.
        if (duration <= 0 || controller.getWidth() == 0) {
            return;
        }
        // Scales the drag so the full controller width spans the full duration, in long arithmetic
        // so the product cannot overflow int; (long) dx drops the fraction first. For example,
        // duration 600000 and dx 270 on a 1080-pixel controller gives a delta of 150000.
        int delta = (int) ((long) duration * (long) dx / controller.getWidth());
        // Clamped to 0 through duration, so dragging past either edge stops at the start or the
        // end.
        seekPosition = Math.min(Math.max(0, startPosition + delta), duration);
        VideoGestureSeekWidget widget = findSeekWidget();
        if (widget != null) {
            // Measured after clamping, so the shown offset stops growing at the edges.
            int shown = seekPosition - startPosition;
            widget.progressText.setText(widget.formatTime(seekPosition) + "/" + widget.formatTime(duration));
            widget.deltaProgressText.setText((shown < 0 ? "-" : "+") + widget.formatTime(Math.abs(shown)));
            // A queued message 0, the one hideSeekWidget sends, is removed before message 1 is
            // queued on every move.
            widget.handler.removeMessages(0);
            widget.handler.sendEmptyMessage(1);
        }
    }

    /**
     * Dragging up by volumeStep pixels raises the volume one level.
     */
    private void updateVolume(float dy) {
        VoiceLightWidget widget = findVoiceLightWidget();
        if (widget == null || widget.maxVolume <= 0 || widget.volumeStep <= 0) {
            return;
        }
        // Dragging up gives a negative dy, hence the sign flip, and the cast truncates toward
        // zero. For example, currentVolume 5, volumeStep 40 and dy -130 give 5 + 3 = 8.
        int volume = widget.currentVolume + (int) (-dy / widget.volumeStep);
        volume = Math.min(Math.max(0, volume), widget.maxVolume);
        // Writes only when the level changes, and with flags 0, so no system volume UI is
        // requested.
        if (widget.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != volume) {
            widget.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        // Percent of maxVolume in integer arithmetic; for example, 8 of 15 shows 53.
        widget.showLevel(android.R.drawable.ic_lock_silent_mode_off, volume * 100 / widget.maxVolume);
    }

    /**
     * Dragging up by brightnessStep pixels raises the brightness one percent. The window keeps at
     * least 1%, so the screen never goes fully dark.
     */
    private void updateBrightness(float dy) {
        VoiceLightWidget widget = findVoiceLightWidget();
        if (widget == null || widget.brightnessStep <= 0) {
            return;
        }
        // For example, a start of 0.5, brightnessStep 10 and dy -200 give 0.5 + 0.2 = 0.7.
        float level = widget.brightnessLevel + (-dy / widget.brightnessStep) / 100f;
        level = Math.min(Math.max(0.01f, level), 1f);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = level;
        // The edited attributes take effect only once they are set back on the window.
        activity.getWindow().setAttributes(lp);
        widget.showLevel(android.R.drawable.ic_menu_day, (int) (level * 100));
    }

    private void hideSeekWidget() {
        VideoGestureSeekWidget widget = findSeekWidget();
        if (widget != null) {
            widget.handler.sendEmptyMessage(0);
        }
    }

    /**
     * The widgets are looked up on every use, because the controller inflates its layout anew each
     * time it is anchored.
     */
    private VideoGestureSeekWidget findSeekWidget() {
        // Null before the controller has a view, and every caller treats a null widget as nothing
        // to update.
        View root = controller.controllerView;
        return root == null ? null : (VideoGestureSeekWidget) root.findViewById(R.id.gesture_seek_widget);
    }

    private VoiceLightWidget findVoiceLightWidget() {
        View root = controller.controllerView;
        return root == null ? null : (VoiceLightWidget) root.findViewById(R.id.voice_light_widget);
    }
}
