/*
 * Shows seek progress text during a gesture and fades out in response to messages sent to its
 * public handler. Message 0 restarts a 300 ms fade from full to half opacity, and when it ends the
 * listener hides the widget. Message 1 cancels any fade and shows the widget again. formatTime
 * turns milliseconds into progress text, reusing one builder and Formatter. The handler is bound
 * to the looper of the thread that constructs the view.
 */
package com.selrotia.holly.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.holly.R;

import java.util.Formatter;
import java.util.Locale;

public class VideoGestureSeekWidget extends LinearLayout
{
    public TextView progressText;
    public TextView deltaProgressText;
    Animation fadeAnimation;

    public VideoGestureSeekWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context, R.layout.gesture_seek_widget, this);
        // The fade stops at half opacity, so the widget disappears only because onAnimationEnd
        // sets GONE.
        fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        fadeAnimation.setDuration(300);
        fadeAnimation.setAnimationListener(new HideAnimationListener());
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    @Override
    protected void onFinishInflate()
    {
        // progressText and deltaProgressText stay null until this runs.
        progressText = (TextView) findViewById(R.id.progress);
        deltaProgressText = (TextView) findViewById(R.id.delta_progress);
    }

    public final String formatTime(int position)
    {
        // For example, 3,725,000 ms gives 3725 s, which is 1 h 2 min 5 s, so the text is
        // "01:02:05". 65,000 ms has no hours, so it gives "01:05".
        int totalSeconds = position / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The shared builder must be emptied first, or the new text would be appended to the
        // previous result. Because the builder is shared, one widget's formatTime is not for
        // concurrent calls.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString() :
                formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler()
    {
        @Override
        public final void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // Clearing first restarts a fade that is already running, so the 300 ms timer
                    // begins again.
                    clearAnimation();
                    startAnimation(fadeAnimation);
                    break;
                case 1:
                    // A fade still running would hide the widget again when it ends.
                    clearAnimation();
                    setVisibility(VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    private StringBuilder formatBuilder;
    private Formatter formatter;

    /**
     * Used only by fadeAnimation, so GONE is set after each fade that is not cleared first.
     */
    public final class HideAnimationListener implements Animation.AnimationListener
    {

        @Override
        public final void onAnimationStart(Animation animation)
        {
        }

        @Override
        public final void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public final void onAnimationEnd(Animation animation)
        {
            setVisibility(GONE);
        }
    }
}
